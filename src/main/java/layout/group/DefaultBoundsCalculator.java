package layout.group;

import java.awt.geom.Rectangle2D;

import app.geom.Insets;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;

/**
 * A group box is the union of its children's boxes grown by the group's insets
 * (GroupingDataKeys.NODE_INSETS, 5 on each side when there is none). The union is gathered with
 * reset and include; a group without children keeps its own box. With a grid spacing, the box
 * reaches out to the grid lines around it, so a group moved with its corner onto the grid moves
 * its content by whole grid steps.
 */
public class DefaultBoundsCalculator implements BoundsCalculator {
	private static final Insets DEFAULT_INSETS = new Insets(5.0, 5.0, 5.0, 5.0);

	/**
	 * The union gathered so far; a negative width means nothing is gathered yet.
	 */
	private final Rectangle2D.Double area = new Rectangle2D.Double(0, 0, -1, -1);

	/**
	 * The grid spacing; 0 or less means no grid.
	 */
	private double gridSpacing;

	public void setGridSpacing(double gridSpacing) {
		this.gridSpacing = gridSpacing;
	}

	/**
	 * Starts a new union with the given box; a null or empty box leaves the union empty.
	 */
	public void reset(Rectangle2D start) {
		this.area.setRect(0, 0, -1, -1);
		include(start);
	}

	/**
	 * Adds the box to the union; a null or empty box changes nothing.
	 */
	public void include(Rectangle2D box) {
		if (box == null || box.getWidth() < 0 || box.getHeight() < 0) {
			return;
		}
		if (this.area.width < 0) {
			this.area.setRect(box);
		} else {
			this.area.add(box);
		}
	}

	public Rectangle2D calculateBounds(AbstractGraphLayout graph, Node2 group, NodeCollection children) {
		reset(null);
		for (NodeCursor nc = children.cursor(); nc.ok(); nc.next()) {
			include(boxOf(graph, nc.node()));
		}
		if (this.area.width < 0) {
			return boxOf(graph, group);
		}
		return adjustBounds(graph, group, children, this.area);
	}

	/**
	 * Grows the box of a group's content by the group's insets.
	 */
	public Rectangle2D adjustBounds(AbstractGraphLayout graph, Node2 group, NodeCollection children, Rectangle2D content) {
		NodeMap insetsMap = graph.getDataProvider(GroupingDataKeys.NODE_INSETS);
		Insets insets = insetsMap == null ? null : Insets.from(insetsMap.get(group));
		if (insets == null) {
			insets = DEFAULT_INSETS;
		}
		Rectangle2D box = new Rectangle2D.Double(content.getX() - insets.left, content.getY() - insets.top,
			content.getWidth() + insets.left + insets.right, content.getHeight() + insets.top + insets.bottom);
		if (this.gridSpacing > 0) {
			box.setFrameFromDiagonal(Math.floor(box.getX() / this.gridSpacing) * this.gridSpacing,
				Math.floor(box.getY() / this.gridSpacing) * this.gridSpacing,
				Math.ceil(box.getMaxX() / this.gridSpacing) * this.gridSpacing,
				Math.ceil(box.getMaxY() / this.gridSpacing) * this.gridSpacing);
		}
		return box;
	}

	public Rectangle2D boundsOf(AbstractGraphLayout graph, Node2 group, NodeCollection children) {
		return calculateBounds(graph, group, children);
	}

	private static Rectangle2D boxOf(AbstractGraphLayout graph, Node2 node) {
		NodeLayout layout = graph.getNodeLayout(node);
		return new Rectangle2D.Double(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
	}
}
