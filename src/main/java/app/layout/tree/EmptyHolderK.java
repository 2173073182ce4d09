/*
 * Declares an empty package-private class with no members at all.
 */
package app.layout.tree;

class EmptyHolderK
{
}
