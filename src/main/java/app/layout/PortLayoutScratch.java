/*
 * Bundle of reusable buffers for port layout work, allocated once per instance so callers can fill
 * them repeatedly. clipBounds and currentNode are left null by the constructor, and enabled starts
 * true.
 */
package app.layout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import app.geom.DoubleRect;
import app.graph.EdgeGroup;
import app.graph.NodeCollection;

final class PortLayoutScratch
  {
    NodeCollection pathBuffer;
    EdgeGroup chainBuffer;
    Point2D.Double sourcePointBuffer;
    Rectangle2D.Double sourceBoundsBuffer;
    Point2D.Double targetPointBuffer;
    Rectangle2D.Double targetBoundsBuffer;
    Rectangle2D.Double clipBounds;
    DoubleRect currentNode;
    boolean enabled;

    PortLayoutScratch()
      {
        this.pathBuffer = new NodeCollection();
        this.chainBuffer = new EdgeGroup();
        this.sourcePointBuffer = new Point2D.Double();
        this.sourceBoundsBuffer = new Rectangle2D.Double();
        this.targetPointBuffer = new Point2D.Double();
        this.targetBoundsBuffer = new Rectangle2D.Double();
        this.enabled = true;
      }
  }
