package app.layout.core;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;

/**
 * Pairs a rectangle with an index.
 */
class IndexedBounds implements BoundsProvider {
    /**
     * The index.
     */
    int index;

    /**
     * The bounds.
     */
    DoubleRect bounds;

    /**
     * Creates a new IndexedBounds-instance.
     */
    IndexedBounds(final int index, final DoubleRect bounds) {
        // The rectangle is stored as given. Changes to it show through getBounds.
        this.index = index;
        this.bounds = bounds;
    }

    public DoubleRect getBounds() {
        return bounds;
    }
}
