/*
 * Wraps a bounds cell with a parent link and an active flag, and reads the cell's minimum and
 * maximum coordinates under that flag. An item built with a null parent is a root, and
 * ItemComparator orders roots by low value and others by high value.
 */
package app.layout;

class SortItem
{
    private final AbstractBoundsCell source;
    private final SortItem parent;
    /**
     * Starts true and is passed to the cell's coordinate queries, so changing it can change what
     * getLowValue and getHighValue report.
     */
    private boolean active;
    private final boolean root;

    SortItem(AbstractBoundsCell source, SortItem parent) {
        this.active = true;
        this.source = source;
        // Root status is fixed at construction by a null parent.
        this.root = parent == null;
        this.parent = parent;
    }

    public double getLowValue() {
        return this.source.getMinCoordinate(this.active);
    }

    public double getHighValue() {
        return this.source.getMaxCoordinate(this.active);
    }

    static boolean isRoot(SortItem item) {
        return item.root;
    }

    static AbstractBoundsCell getSource(SortItem item) {
        return item.source;
    }

    /**
     * Returns the value just assigned.
     */
    static boolean setActive(SortItem item, boolean active) {
        return item.active = active;
    }

    static boolean isActive(SortItem item) {
        return item.active;
    }

    static SortItem getParent(SortItem item) {
        return item.parent;
    }
}
