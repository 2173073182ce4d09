package app.layout.core;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import layout.group.DefaultBoundsCalculator;

/**
 * Group Bounds Provide for elliptical groups
 * which are created using calculated shape points.
 */
public class EllipticalGroupBounds extends DefaultBoundsCalculator
{
  /**
   * DataProvider key which may be used to access the NodeMap
   * that associates to each node the ShapePointProvider used
   * to glyph this node.
   */
  public static final Object SHAPE_POINT_PROVIDER_KEY =
    "y.layout.organic.EllipticalGroupBoundsCalculator#"
    + "SHAPE_POINT_PROVIDER_DPKEY";

  /**
   * Implementation of {@link layout.group.BoundsCalculator}.
   */
  public Rectangle2D calculateBounds(final AbstractGraphLayout graph,
                                     final Node2 v,
                                     final NodeCollection children)
  {
    // The map may be null. In that case every child contributes the corners of its node bounds.
    final NodeMap nodeMap = graph.getNodeMap(SHAPE_POINT_PROVIDER_KEY);

    final Rectangle2D r = super.calculateBounds(graph, v, children);

    // Ellipse2D takes the frame's top-left corner, so the 1x1 seed ellipse is moved by half its
    // size to be centred on r. Apart from that centre, r has no effect on the result.
    final Ellipse2D.Double ellipse = new Ellipse2D.Double(r.getCenterX() - 0.5,
                                                          r.getCenterY() - 0.5,
                                                          1, 1);

    // Each child adds either all of its shape points or, if there are none, the four corners of
    // its bounds.
    for (final NodeCursor params = children.cursor(); params.valid(); params.next()) {
      if(nodeMap != null) {
        final ShapePointProvider spp =
          (ShapePointProvider)nodeMap.get(params.current());
        if (spp != null) {
          final List shapePoints = spp.getShapePoints(graph, params.current());

          // without shape points the node bounds are used
          if (shapePoints != null && !shapePoints.isEmpty()) {
            for (int counter = 0; counter < shapePoints.size(); ++counter) {
              final Point2D2 node = (Point2D2) shapePoints.get(counter);
              expandToInclude(ellipse, node.x, node.y);
            }

            // Shape points replace the corners, so the corner code is skipped.
            continue;
          }
        }
      }
      final NodeLayout nodeRect = graph.getNodeBounds(params.current());

      expandToInclude(ellipse, nodeRect.getX(), nodeRect.getY());
      expandToInclude(ellipse, nodeRect.getX() + nodeRect.getWidth(),
                               nodeRect.getY());
      expandToInclude(ellipse, nodeRect.getX(),
                               nodeRect.getY() + nodeRect.getHeight());
      expandToInclude(ellipse, nodeRect.getX() + nodeRect.getWidth(),
                               nodeRect.getY() + nodeRect.getHeight());
    }
    // The ellipse's bounding box is what goes through adjustBounds, not the default bounds.
    return adjustBounds(graph, v, children, ellipse.getBounds2D());
  }

  /**
   * Scales the ellipse about its centre by the point's normalised distance t, keeping the aspect
   * ratio, so the point ends up on the outline.
   */
  void expandToInclude(final Ellipse2D.Double ellipse,
                       final double px, final double py) {
    // Points already inside leave the ellipse unchanged.
    if(!ellipse.contains(px, py)) {
      //locate the intersection of the ellipse and the line
      //between the center and the point
      final double w2 = ellipse.getWidth()/2.0;
      final double h2 = ellipse.getHeight()/2.0;

      final double cx = ellipse.getCenterX();
      final double cy = ellipse.getCenterY();

      final double dx = px - cx;
      final double dy = py - cy;
      final double x = dx / w2;
      final double y = dy / h2;
      final double t = Math.sqrt(x*x + y*y);
      // Width and height are multiplied by t. Example: 2x2 ellipse, point offset (3,4), t = 5,
      // giving a 10x10 ellipse of radius 5.
      final double x2 = t;
      final double y2 = t;

      final double dx2 = (x2 - 1.0) * w2;
      final double dy2 = (y2 - 1.0) * h2;

      ellipse.setFrame(ellipse.getX() - dx2,
                       ellipse.getY() - dy2,
                       ellipse.getWidth() + 2.0 * dx2,
                       ellipse.getHeight() + 2.0 * dy2);
    }
  }
}
