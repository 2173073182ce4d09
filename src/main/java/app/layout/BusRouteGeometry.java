package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeCursor;

/**
 * Static helpers on the geometry of a layout graph: bounding boxes and plain edge routes.
 */
public final class BusRouteGeometry {
	private BusRouteGeometry() {
	}

	/**
	 * The graph whose label records createBlock and setBlock make and attach, for an instance made
	 * by BusRouteGeometryFactory.
	 */
	private AbstractGraphLayout graph;

	BusRouteGeometry(AbstractGraphLayout graph) {
		this.graph = graph;
	}

	/**
	 * A new label record of the edge with the given box, model and preferred placement, not yet
	 * attached to the edge.
	 */
	public BlockRecord createBlock(Edge edge, Geometry box, LayoutDataFactory model, BlockListener placement) {
		return this.graph.getLayoutCache().createBlockWith(edge, box, model, placement);
	}

	/**
	 * Attaches the label record to the edge, after its other labels.
	 */
	public void setBlock(Edge edge, BlockRecord block) {
		BlockRecord[] blocks = this.graph.getBlockRecords(edge);
		BlockRecord[] more = new BlockRecord[blocks.length + 1];
		System.arraycopy(blocks, 0, more, 0, blocks.length);
		more[blocks.length] = block;
		((AbstractRecordEditor) this.graph.getLayoutCache()).setBlocks(this.graph, edge, more);
	}

	/**
	 * Gives every edge a straight path between the centers of its nodes, so that a layout that
	 * only moves nodes leaves no stale bends behind.
	 */
	public static void prepare(AbstractGraphLayout graph) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			resetPath(graph, ec.edge(), false);
		}
	}

	/**
	 * Removes the bends of the edge. Unless the offsets are kept, both ends go back to the node
	 * centers.
	 */
	public static void resetPath(AbstractGraphLayout graph, Edge edge, boolean keepOffsets) {
		EdgeBends bends = graph.getEdgeLayout(edge);
		bends.clearBends();
		if (!keepOffsets) {
			bends.addFirstBend(Point2D2.ORIGIN);
			bends.addBend(Point2D2.ORIGIN);
		}
	}

	/**
	 * Turns the path around, for an edge whose source and target are swapped: the bends come in
	 * reverse order, and the source port and the target port change places.
	 */
	public static void release(EdgeBends path) {
		int count = path.getBendCount();
		Point2D2[] bends = new Point2D2[count];
		for (int i = 0; i < count; i++) {
			bends[i] = path.getBend(i);
		}
		for (int i = 0; i < count; i++) {
			path.setBend(i, bends[count - 1 - i].getX(), bends[count - 1 - i].getY());
		}
		Point2D2 source = path.getFirstBend();
		path.addFirstBend(path.getLastBend());
		path.addBend(source);
	}

	/**
	 * Gives the edge a straight path. Unless the offsets are kept, its ends move to the points
	 * where the line between the node centers leaves the source box and enters the target box.
	 */
	public static void route(AbstractGraphLayout graph, Edge edge, boolean keepOffsets) {
		resetPath(graph, edge, keepOffsets);
		if (!keepOffsets) {
			Point2D2 source = graph.getCenter(edge.source());
			Point2D2 target = graph.getCenter(edge.target());
			Point2D2 exit = borderPoint(graph.getNodeLayout(edge.source()), source, target);
			Point2D2 entry = borderPoint(graph.getNodeLayout(edge.target()), target, source);
			graph.setAbsoluteSourcePoint(edge, exit);
			graph.setAbsoluteTargetPoint(edge, entry);
		}
	}

	/**
	 * The absolute path of an edge from its bends and the boxes of its end nodes, cut at the
	 * borders: the first point is where the path leaves the source box and the last where it
	 * enters the target box. The result is empty when the path never gets out of the source box
	 * before it reaches the target box.
	 */
	public static PointList computeRoute(EdgeBends bends, NodeLayout source, NodeLayout target) {
		List path = BlockFactory.pathOf(bends, source, target);

		// The first point outside the source box and the last point outside the target box bound
		// the part of the path that lies between the two boxes.
		int first = 1;
		while (first < path.size() && contains(source, (Point2D2) path.get(first))) {
			first++;
		}
		int last = path.size() - 2;
		while (last >= 0 && contains(target, (Point2D2) path.get(last))) {
			last--;
		}
		if (first >= path.size() || last < 0 || first - 1 > last + 1) {
			return new PointList(new ArrayList());
		}
		ArrayList route = new ArrayList();
		route.add(borderPoint(source, (Point2D2) path.get(first - 1), (Point2D2) path.get(first)));
		for (int i = first; i <= last; i++) {
			route.add(path.get(i));
		}
		route.add(borderPoint(target, (Point2D2) path.get(last + 1), (Point2D2) path.get(last)));
		return new PointList(route);
	}

	/**
	 * The box covering the nodes of the cursor, or an empty box at the origin when there is none.
	 */
	public static Rectangle2D getBounds(AbstractGraphLayout graph, NodeCursor nodes) {
		Rectangle2D.Double bounds = null;
		for (; nodes.ok(); nodes.next()) {
			NodeLayout layout = graph.getNodeLayout(nodes.node());
			Rectangle2D.Double box = new Rectangle2D.Double(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
			if (bounds == null) {
				bounds = box;
			} else {
				bounds.add(box);
			}
		}
		return bounds == null ? new Rectangle2D.Double(0, 0, -1, -1) : bounds;
	}

	public static Rectangle2D bounds(AbstractGraphLayout graph, NodeCursor nodes) {
		return getBounds(graph, nodes);
	}

	public static Rectangle2D boundsOf(AbstractGraphLayout graph, NodeCursor nodes) {
		return getBounds(graph, nodes);
	}

	/**
	 * Moves the nodes of the cursor, from its current position on, by (dx, dy).
	 */
	public static void moveNodes(AbstractGraphLayout graph, NodeCursor nodes, double dx, double dy) {
		for (; nodes.ok(); nodes.next()) {
			graph.moveNode(nodes.node(), dx, dy);
		}
	}

	public static void moveBy(AbstractGraphLayout graph, NodeCursor nodes, double dx, double dy) {
		moveNodes(graph, nodes, dx, dy);
	}

	public static void translate(AbstractGraphLayout graph, NodeCursor nodes, double dx, double dy) {
		moveNodes(graph, nodes, dx, dy);
	}

	public static void offsetCursor(AbstractGraphLayout graph, NodeCursor nodes, double dx, double dy) {
		moveNodes(graph, nodes, dx, dy);
	}

	public static void clearBends(EdgeBends bends) {
		bends.clearBends();
	}

	/**
	 * Gives the edge a straight path between the centers of its nodes.
	 */
	public static void routeEdge(AbstractGraphLayout graph, Edge edge) {
		resetPath(graph, edge, false);
	}

	public static void addToRoute(AbstractGraphLayout graph, Edge edge) {
		route(graph, edge, false);
	}

	public static void layoutDone(AbstractGraphLayout graph) {
		prepare(graph);
	}

	/**
	 * The box covering the nodes of the first cursor and, as the flags ask, their labels, the
	 * labels of the edges of the second cursor and the paths of those edges; an empty box at the
	 * origin when there is nothing.
	 */
	public static Rectangle2D getBoundingBox(AbstractGraphLayout graph, NodeCursor nodes, EdgeCursor edges,
			boolean nodeLabels, boolean edgeLabels, boolean paths) {
		Rectangle2D bounds = null;
		for (; nodes.ok(); nodes.next()) {
			bounds = include(bounds, graph.getNodeRect(nodes.node()));
			NodeLabelLayout[] labels = nodeLabels ? graph.getNodePorts(nodes.node()) : new NodeLabelLayout[0];
			for (int i = 0; i < labels.length; i++) {
				bounds = include(bounds, labels[i].getGeometry().getBoundingBox());
			}
		}
		for (; edges.ok(); edges.next()) {
			BlockRecord[] labels = edgeLabels ? graph.getIncidentEdges(edges.edge()) : new BlockRecord[0];
			for (int i = 0; i < labels.length; i++) {
				bounds = include(bounds, labels[i].getGeometry().getBoundingBox());
			}
			Point2D2[] points = paths ? graph.getEdgePathWithEnds(edges.edge()).toArray() : new Point2D2[0];
			for (int i = 0; i < points.length; i++) {
				bounds = include(bounds, new DoubleRect(points[i].getX(), points[i].getY(), 0, 0));
			}
		}
		return bounds == null ? new Rectangle2D.Double(0, 0, -1, -1) : bounds;
	}

	private static Rectangle2D include(Rectangle2D bounds, DoubleRect box) {
		Rectangle2D.Double added = new Rectangle2D.Double(box.x, box.y, box.width, box.height);
		if (bounds == null) {
			return added;
		}
		bounds.add(added);
		return bounds;
	}

	/**
	 * True when a segment of the edge path, ends included, meets the box, also when it lies inside.
	 */
	public static boolean crosses(AbstractGraphLayout graph, Edge edge, Rectangle2D box) {
		PointList path = graph.getEdgePathWithEnds(edge);
		for (int i = 0; i < path.segmentCount(); i++) {
			Point2D2 p = path.getSegment(i).getStart();
			Point2D2 q = path.getSegment(i).getEnd();
			if (box.intersectsLine(p.getX(), p.getY(), q.getX(), q.getY())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a coordinate is not a number or infinite, or a side is negative.
	 */
	public static boolean isInvalid(Geometry box) {
		return !Double.isFinite(box.getX()) || !Double.isFinite(box.getY()) || !Double.isFinite(box.getWidth())
			|| !Double.isFinite(box.getHeight())
			|| box.getWidth() < 0 || box.getHeight() < 0;
	}

	private static boolean contains(NodeLayout box, Point2D2 point) {
		return DoubleRect.contains(box.getX(), box.getY(), box.getWidth(), box.getHeight(), point.getX(), point.getY());
	}

	/**
	 * The point where the segment from inside to outside crosses the border of the box. When the
	 * inner point lies outside the box it is returned as it is.
	 */
	private static Point2D2 borderPoint(NodeLayout box, Point2D2 inside, Point2D2 outside) {
		return exit(inside, outside, new DoubleRect(box.getX(), box.getY(), box.getWidth(), box.getHeight()));
	}

	/**
	 * The path cut back to the borders of the two boxes: it starts where it last leaves the source
	 * box and ends where it first enters the target box after that. Points inside a box on the way
	 * in or out are dropped; a path that never leaves the source box is returned as it is.
	 */
	public static PointList clipBends(PointList path, DoubleRect source, DoubleRect target) {
		Point2D2[] points = path.toArray();
		int first = 0;
		while (first + 1 < points.length && source.contains(points[first + 1])) {
			first++;
		}
		int last = points.length - 1;
		while (last - 1 > first && target.contains(points[last - 1])) {
			last--;
		}
		if (first + 1 >= points.length || last <= first) {
			return path;
		}
		ArrayList clipped = new ArrayList();
		clipped.add(exit(points[first], points[first + 1], source));
		for (int i = first + 1; i < last; i++) {
			clipped.add(points[i]);
		}
		clipped.add(exit(points[last], points[last - 1], target));
		return new PointList(clipped);
	}

	/**
	 * The point where the segment from a to b leaves the box; a itself when a lies outside it.
	 */
	private static Point2D2 exit(Point2D2 a, Point2D2 b, DoubleRect box) {
		if (!box.contains(a)) {
			return a;
		}
		double t = 1.0;
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		if (dx > 0) {
			t = Math.min(t, (box.getMaxX() - a.x) / dx);
		} else if (dx < 0) {
			t = Math.min(t, (box.x - a.x) / dx);
		}
		if (dy > 0) {
			t = Math.min(t, (box.getMaxY() - a.y) / dy);
		} else if (dy < 0) {
			t = Math.min(t, (box.y - a.y) / dy);
		}
		return new Point2D2(a.x + t * dx, a.y + t * dy);
	}
}
