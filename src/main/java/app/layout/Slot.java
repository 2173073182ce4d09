/*
 * Mutable record of an owner object, its starting row and its row span.
 */
package app.layout;

final class Slot
{
	int startRow;
	Object owner;
	int rowSpan;
}
