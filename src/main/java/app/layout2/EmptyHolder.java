/*
 * Declares an empty package-private class with no members.
 */
package app.layout2;

class EmptyHolder
{
}
