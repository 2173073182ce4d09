package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import app.algo.GraphConnectivity;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.util.GraphHider;
import app.util.Maps;
import layout.group.BoundsCalculator;
import layout.group.DefaultBoundsCalculator;
import layout.group.GroupingLayouter;

/**
 * Lays out each connected component of a graph on its own with the core layouter, then arranges
 * the components in rows. The rows are filled so that the whole drawing approaches the ratio;
 * components keep minDistance apart, including their node halos (HALO_KEY), and with a grid
 * spacing each component corner snaps to the grid. Mode 0 leaves the components where the core put
 * them, mode 5 places the largest component first, and any other mode keeps the component order.
 */
public class Layouter extends AbstractLayouter {
	/**
	 * Key of the node halos, which count as part of a component's box.
	 */
	public static final Object HALO_KEY = ItemKey.NODE_KEY;

	private Keys coreLayouter;
	private byte mode = 1;
	private double minDistance = 10.0;
	private double gridSpacing;
	private Bounds ratio = new Bounds(1.0, 1.0);

	/**
	 * The area the components were last arranged in; empty before the first run.
	 */
	private Rectangle2D.Double arranged = new Rectangle2D.Double(0, 0, -1, -1);

	/**
	 * Without a core layouter the components keep their inner layout and are only arranged.
	 */
	public Layouter() {
	}

	public Layouter(Keys coreLayouter) {
		this.coreLayouter = coreLayouter;
	}

	public Keys getCoreLayouter() {
		return this.coreLayouter;
	}

	public void setCoreLayouter(Keys coreLayouter) {
		this.coreLayouter = coreLayouter;
	}

	public byte getMode() {
		return this.mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public double getMinDistance() {
		return this.minDistance;
	}

	public void setMinDistance(double minDistance) {
		this.minDistance = minDistance;
	}

	/**
	 * The group boxes that the stage fits reach out to the same grid.
	 */
	public void setGridSpacing(double gridSpacing) {
		this.gridSpacing = gridSpacing;
		BoundsCalculator groupBounds = ((GroupingLayouter) getStage()).getBoundsCalculator();
		if (groupBounds instanceof DefaultBoundsCalculator) {
			((DefaultBoundsCalculator) groupBounds).setGridSpacing(gridSpacing);
		}
	}

	/**
	 * The grid spacing; 0 or less means no grid.
	 */
	public double gridSize() {
		return this.gridSpacing;
	}

	/**
	 * The preferred width to height of the drawing, as a size.
	 */
	public void setRatio(Bounds ratio) {
		this.ratio = ratio;
	}

	public Rectangle2D bounds() {
		return (Rectangle2D) this.arranged.clone();
	}

	public boolean isApplicable(AbstractGraphLayout graph) {
		return this.coreLayouter == null || this.coreLayouter.canLayout(graph);
	}

	public void place(AbstractGraphLayout graph) {
		IntMap components = graph.createNodeMap();
		int count = doLayoutStep(graph, components);
		if (this.mode != 0 && count > 1) {
			arrange(graph, components, count);
		}
		graph.disposeNodeMap(components);
		Rectangle2D area = BusRouteGeometry.getBounds(graph, graph.nodes());
		this.arranged = new Rectangle2D.Double(area.getX(), area.getY(), area.getWidth(), area.getHeight());
	}

	/**
	 * Stores the component index of every node in the map and lays out each component alone, with
	 * all other nodes hidden. Returns the number of components.
	 */
	protected int doLayoutStep(AbstractGraphLayout graph, IntMap components) {
		int count = GraphConnectivity.connectedComponents(graph, components);
		if (this.coreLayouter != null) {
			for (int i = 0; i < count; i++) {
				GraphHider hider = new GraphHider(graph);
				for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
					if (components.getInt(nc.node()) != i) {
						hider.hide(nc.node());
					}
				}
				this.coreLayouter.doLayout(graph);
				hider.unhideAll();
			}
		}
		return count;
	}

	/**
	 * Moves the given nodes, and the bends of the given edges, by the offset that takes the corner
	 * of from to the anchor.
	 */
	public void placeLayer(AbstractGraphLayout graph, NodeCollection nodes, EdgeGroup edges, Point2D2 anchor, DoubleRect from) {
		double dx = anchor.getX() - from.getX();
		double dy = anchor.getY() - from.getY();
		for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {
			graph.moveNode(nc.node(), dx, dy);
		}
		for (EdgeCursor ec = edges.cursor(); ec.ok(); ec.next()) {
			moveBends(graph, ec.edge(), dx, dy);
		}
	}

	/**
	 * Fills rows from the top-left corner of the drawing. A row ends before the component that
	 * would make it wider than the square root of the total area scaled by the ratio.
	 */
	private void arrange(AbstractGraphLayout graph, IntMap components, int count) {
		NodeCollection[] members = new NodeCollection[count];
		Rectangle2D.Double[] boxes = new Rectangle2D.Double[count];
		for (int i = 0; i < count; i++) {
			members[i] = new NodeCollection();
		}
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			members[components.getInt(nc.node())].add(nc.node());
		}
		Rectangle2D.Double all = null;
		double area = 0.0;
		double widest = 0.0;
		Consumer sizes = Maps.create();
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++) {
			boxes[i] = haloBounds(graph, members[i]);
			all = all == null ? (Rectangle2D.Double) boxes[i].clone() : union(all, boxes[i]);
			area += (boxes[i].width + this.minDistance) * (boxes[i].height + this.minDistance);
			widest = Math.max(widest, boxes[i].width);
			order[i] = Integer.valueOf(i);
			sizes.setInt(order[i], (int) Math.min(Integer.MAX_VALUE, boxes[i].width * boxes[i].height));
		}
		if (this.mode == 5) {
			Arrays.sort(order, new SizeComparator(this, sizes));
		}
		double rowLimit = Math.max(widest, Math.sqrt(area * this.ratio.getWidth() / this.ratio.getHeight()));
		double x = all.x;
		double y = all.y;
		double rowHeight = 0.0;
		for (int k = 0; k < count; k++) {
			int i = order[k].intValue();
			Rectangle2D.Double box = boxes[i];
			if (x > all.x && x + box.width > all.x + rowLimit) {
				x = all.x;
				y += rowHeight + this.minDistance;
				rowHeight = 0.0;
			}
			double slotX = snap(x);
			double slotY = snap(y);
			double dx = slotX - box.x;
			double dy = slotY - box.y;
			for (NodeCursor nc = members[i].cursor(); nc.ok(); nc.next()) {
				Node2 node = nc.node();
				graph.moveNode(node, dx, dy);
				for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
					moveBends(graph, ec.edge(), dx, dy);
				}
			}
			x = slotX + box.width + this.minDistance;
			rowHeight = Math.max(rowHeight, slotY - y + box.height);
		}
	}

	/**
	 * The smallest grid coordinate at or after the value; the value itself without a grid.
	 */
	private double snap(double value) {
		return this.gridSpacing > 0 ? Math.ceil(value / this.gridSpacing) * this.gridSpacing : value;
	}

	private static Rectangle2D.Double haloBounds(AbstractGraphLayout graph, NodeCollection nodes) {
		Rectangle2D.Double box = null;
		for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {
			DoubleRect halo = ItemKey.getBox(graph, nc.node());
			Rectangle2D.Double nodeBox = new Rectangle2D.Double(halo.x, halo.y, halo.width, halo.height);
			box = box == null ? nodeBox : union(box, nodeBox);
		}
		return box;
	}

	private static Rectangle2D.Double union(Rectangle2D.Double a, Rectangle2D.Double b) {
		Rectangle2D.Double result = new Rectangle2D.Double();
		Rectangle2D.union(a, b, result);
		return result;
	}

	private static void moveBends(AbstractGraphLayout graph, Edge edge, double dx, double dy) {
		EdgeBends bends = graph.getEdgeLayout(edge);
		for (int i = 0; i < bends.getBendCount(); i++) {
			Point2D2 bend = bends.getBend(i);
			bends.setBend(i, bend.getX() + dx, bend.getY() + dy);
		}
	}
}
