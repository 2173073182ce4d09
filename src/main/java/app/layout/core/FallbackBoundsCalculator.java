/*
 * Wraps another bounds calculator and consults it only for groups that have descendants. For an
 * empty group it returns a copy of the node's own layout rectangle instead.
 */
package app.layout.core;

import java.awt.geom.Rectangle2D;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import layout.group.BoundsCalculator;

class FallbackBoundsCalculator implements BoundsCalculator {

    private final BoundsCalculator original;
    private final LayoutEngine engine;

    FallbackBoundsCalculator(LayoutEngine engine, 
                                    final BoundsCalculator original) {
        this.engine = engine;
        this.original = original;
    }

    /**
     * Implementation of {@link BoundsCalculator}.
     */
    public Rectangle2D calculateBounds(final AbstractGraphLayout graph, 
                                     final Node2 node,
                                     final NodeCollection descendants) {
        if(!descendants.isEmpty()) {
            return original.calculateBounds(graph, node, descendants);
        }
        else {
            // An empty group keeps its current position and size, and the wrapped calculator never
            // receives an empty collection.
            final NodeLayout bounds = graph.getNodeLayout(node);
            return new Rectangle2D.Double(bounds.getX(), bounds.getY(), 
                                          bounds.getWidth(), 
                                          bounds.getHeight());
        }
    }
}
