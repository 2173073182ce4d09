/*
 * Wraps a bounds calculator so that, for nodes flagged true in a boolean node map, the node's own
 * bounds act as a minimum. A leaf keeps its own rectangle and takes the delegate's size only where
 * its width or height is zero. A group with descendants gets the union of the delegate's result
 * and its own bounds. Unflagged nodes, or all nodes when there is no map, get the delegate's
 * result unchanged.
 */
package app.layout.core;

import java.awt.geom.Rectangle2D;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import layout.group.BoundsCalculator;

final class MinSizeBoundsCalculator implements BoundsCalculator
{
  private final BoundsCalculator delegate;
  private NodeMap cache = null;
  private Object key = null;

  /**
   * @param delegate BoundsCalculator to delegate to
   * @param key key for boolean NodeMap
   */
  public MinSizeBoundsCalculator(final BoundsCalculator delegate,
                          final Object key) {
    this.key = key;
    this.delegate = delegate;
  }

  /**
   * @param delegate BoundsCalculator to delegate to
   * @param cache BooleanNodeMap
   */
  public MinSizeBoundsCalculator(final BoundsCalculator delegate,
                          final NodeMap cache) {
    this.cache = cache;
    this.delegate = delegate;
  }

  /**
   * Implementation of {@link BoundsCalculator}.
   */
  public Rectangle2D calculateBounds(final AbstractGraphLayout graph,
                                     final Node2 node,
                                     final NodeCollection descendants) {
    // With a key, the map is looked up in the graph on every call; with the cache constructor, the
    // given map is used as it is.
    if (key != null) cache = graph.getNodeMap(key);
    if (cache != null && cache.getBool(node)) {
      //return Bounds
      if (descendants.isEmpty()) {
        final NodeLayout bounds = graph.getNodeBounds(node);
        // A zero width or height counts as having no size. Only then is the delegate asked, and
        // only its width and height are taken, so the node keeps its own position.
        if (bounds.getWidth() == 0 || bounds.getHeight() == 0) {
          final Rectangle2D r = delegate.calculateBounds(graph, node,
              descendants);
          //take the size from the delegate
          bounds.setSize(r.getWidth(), r.getHeight());
        }
        return new Rectangle2D.Double(bounds.getX(), bounds.getY(),
                                      bounds.getWidth(), bounds.getHeight());
      } else {
        //Bounds union with Bounds from delegate
        final Rectangle2D result = delegate.calculateBounds(graph, node,
            descendants);
        final NodeLayout bounds = graph.getNodeBounds(node);
        // Example: delegate (0,0,50,50) and node bounds (40,40,30,30) give (0,0,70,70).
        final double minX = Math.min(result.getX(), bounds.getX());
        final double minY = Math.min(result.getY(), bounds.getY());
        final double maxX = Math.max(result.getMaxX(), bounds.getX()
                                + bounds.getWidth());
        final double maxY = Math.max(result.getMaxY(), bounds.getY()
                                + bounds.getHeight());
        result.setFrame(minX, minY, maxX - minX, maxY - minY);
        return result;
      }
    }
    //return Bounds of delegate
    return delegate.calculateBounds(graph, node, descendants);
  }
}
