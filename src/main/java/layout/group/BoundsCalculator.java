package layout.group;

import java.awt.geom.Rectangle2D;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;

/**
 * Computes the box a group node needs around its children.
 */
public interface BoundsCalculator {
	Rectangle2D calculateBounds(AbstractGraphLayout graph, Node2 group, NodeCollection children);
}
