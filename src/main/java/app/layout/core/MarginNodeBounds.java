package app.layout.core;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * This helper class wraps information about a single node, namely a bounding
 * box with some additional margin and whether the node is fixed or not.
 */
class MarginNodeBounds implements BoundsProvider
{
 /**
  * node that is enlarged.
  */
 private final Node2 node;
 /**
  * minimal node bounds + additional space.
  */
 private final DoubleRect bounds;
 /**
  * node fixed or not.
  */
 private final boolean fixed;
 /**
  * The stage is only read for its spacing during construction.
  */
 private final OverlapRemovalStage stage;

 /**
  * enlarges the nodes bounding box by half the spacing of the stage on each side.
  * @param node node to enlarge
  * @param graph input graph (positions of node)
  * @param fixed whether the node is fixed
  */
 MarginNodeBounds(OverlapRemovalStage stage, final Node2 node,
                  final AbstractGraphLayout graph, final boolean fixed) {
  this.stage = stage;
  this.node = node;
  // Computed once here, so later moves of the node are not reflected. With spacing 10, a 30x20
  // rectangle at (0,0) becomes (-5,-5,40,30).
  bounds = expandBounds(graph.getNodeRect(node), OverlapRemovalStage.spacingOf(stage) * 0.5);
  this.fixed = fixed;
 }

 public DoubleRect getBounds() {
  return bounds;
 }

 public boolean isFixed() {
  return fixed;
 }

 public Node2 getNode() {
  return node;
 }

 /**
  * Expand the specified bounds by spacing.
  * @param rectBounds bounds to expand
  * @param spacing expansion size
  */
 private DoubleRect expandBounds(final DoubleRect rectBounds, final double spacing) {
  final Point2D2 loc = rectBounds.getLocation();

  // A new rectangle is returned and rectBounds is not modified here.
  return new DoubleRect(loc.getX() - spacing, loc.getY() - spacing,
                            rectBounds.getWidth() + 2.0 * spacing,
                            rectBounds.getHeight() + 2.0 * spacing);
 }
}
