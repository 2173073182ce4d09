/*
 * Declares a package-private class with no fields or methods.
 */
package app.layout.grouping;

class EmptyGroupHolder
{
}
