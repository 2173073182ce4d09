package app.layout.core;

import java.util.List;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Gives the points of the outline of a node, as {@link app.geom.Point2D2}s.
 */
public interface ShapePointProvider {
    List getShapePoints(AbstractGraphLayout graph, Node2 node);
}
