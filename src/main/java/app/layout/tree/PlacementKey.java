/*
 * Pairs a byte type with an int index; only the class itself can construct it.
 */
package app.layout.tree;

class PlacementKey
{
    final byte type;
    final int index;

    private PlacementKey( byte type, int index )
    {
        this.type = type;
        this.index = index;
    }
}
