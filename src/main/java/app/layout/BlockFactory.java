package app.layout;

import java.util.ArrayList;
import java.util.List;

import app.geom.Bounds;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.geom.Vector2;
import app.graph.ItemList;

/**
 * The edge label model: a label is an upright box whose center lies at a point of the edge path
 * plus an offset. Its parameter is a TimedItem: the id is the segment index, the start is the
 * ratio along that segment, the location is the offset, the kind tells the side (0 on the path, 3
 * left of it, 4 right of it) and the duration is the ratio of the point along the whole path. In
 * mode 0 the model offers places on the path only, in mode 1 also beside it on both sides.
 */
public class BlockFactory implements LayoutDataFactory {
	/**
	 * Distance between a label placed beside the path and the path.
	 */
	private static final double DISTANCE = 2.0;
	private static final double EPSILON = 1.0E-6;

	private final byte mode;

	public BlockFactory() {
		this((byte) 0);
	}

	public BlockFactory(byte mode) {
		this.mode = mode;
	}

	/**
	 * The default parameter: the middle of the first segment, on the path.
	 */
	public Object getKey() {
		return new TimedItem(0, 0.5, new Vector2(0.0, 0.0), (byte) 0, 0.5);
	}

	public Geometry createEdgeRoute(Bounds size, EdgeBends route, NodeLayout source, NodeLayout target, Object key) {
		TimedItem parameter = (TimedItem) key;
		List path = pathOf(route, source, target);
		int segment = Math.max(0, Math.min(path.size() - 2, parameter.getId()));
		Point2D2 point = pointOn((Point2D2) path.get(segment), (Point2D2) path.get(segment + 1), parameter.getStart());
		return boxAt(point.getX() + parameter.getLocation().getX(), point.getY() + parameter.getLocation().getY(), size);
	}

	/**
	 * The parameter of the path point nearest to the center of the box, with the box center's
	 * offset from it. In mode 0 the offset is dropped, since labels stay on the path.
	 */
	public Object resolveRoute(Geometry key, EdgeBends route, NodeLayout source, NodeLayout target) {
		List path = pathOf(route, source, target);
		Point2D2 center = key.getCenter();
		int best = 0;
		double bestRatio = 0.0;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i + 1 < path.size(); i++) {
			Point2D2 from = (Point2D2) path.get(i);
			Point2D2 to = (Point2D2) path.get(i + 1);
			double ratio = projection(from, to, center);
			double distance = Point2D2.distance(center, pointOn(from, to, ratio));
			if (distance < bestDistance) {
				best = i;
				bestRatio = ratio;
				bestDistance = distance;
			}
		}
		Point2D2 from = (Point2D2) path.get(best);
		Point2D2 to = (Point2D2) path.get(best + 1);
		Point2D2 point = pointOn(from, to, bestRatio);
		Vector2 offset = this.mode == 0 ? new Vector2(0.0, 0.0) : new Vector2(point, center);
		return new TimedItem(best, bestRatio, offset, sideOf(from, to, offset), pathRatio(path, best, bestRatio));
	}

	/**
	 * One place in the middle of every segment, and in mode 1 one more on each side of it.
	 */
	public ItemList createPortEdges(BlockRecord ids, EdgeBends route, NodeLayout source, NodeLayout target) {
		ItemList candidates = new ItemList();
		Geometry labelBox = ids.getGeometry();
		Bounds size = labelBox == null ? new Bounds(0.0, 0.0) : labelBox.getSize();
		List path = pathOf(route, source, target);
		for (int i = 0; i + 1 < path.size(); i++) {
			Point2D2 from = (Point2D2) path.get(i);
			Point2D2 to = (Point2D2) path.get(i + 1);
			Point2D2 middle = pointOn(from, to, 0.5);
			double along = pathRatio(path, i, 0.5);
			addCandidate(candidates, ids, middle, new Vector2(0.0, 0.0), (byte) 0, i, along, size);
			double length = Point2D2.distance(from, to);
			if (this.mode != 0 && length > EPSILON) {
				// The left normal of the segment, with y growing downwards.
				double nx = (to.getY() - from.getY()) / length;
				double ny = -(to.getX() - from.getX()) / length;
				double clearance = Math.abs(nx) * size.getWidth() / 2 + Math.abs(ny) * size.getHeight() / 2 + DISTANCE;
				addCandidate(candidates, ids, middle, new Vector2(nx * clearance, ny * clearance), (byte) 3, i, along, size);
				addCandidate(candidates, ids, middle, new Vector2(-nx * clearance, -ny * clearance), (byte) 4, i, along, size);
			}
		}
		return candidates;
	}

	private static void addCandidate(ItemList candidates, BlockRecord label, Point2D2 point, Vector2 offset, byte kind,
		int segment, double along, Bounds size) {
		TimedItem parameter = new TimedItem(segment, 0.5, offset, kind, along);
		Geometry box = boxAt(point.getX() + offset.getX(), point.getY() + offset.getY(), size);
		candidates.add(new SegmentShape(new Point2D2(box.getX(), box.getY()), size, parameter, label, true));
	}

	/**
	 * The absolute path: source port, bends, target port.
	 */
	static List pathOf(EdgeBends route, NodeLayout source, NodeLayout target) {
		List path = new ArrayList();
		path.add(port(source, route.getFirstBend()));
		for (int i = 0; i < route.getBendCount(); i++) {
			path.add(route.getBend(i));
		}
		path.add(port(target, route.getLastBend()));
		return path;
	}

	private static Point2D2 port(NodeLayout node, Point2D2 offset) {
		double x = node.getX() + node.getWidth() / 2;
		double y = node.getY() + node.getHeight() / 2;
		return offset == null ? new Point2D2(x, y) : new Point2D2(x + offset.getX(), y + offset.getY());
	}

	private static Geometry boxAt(double centerX, double centerY, Bounds size) {
		return new Geometry(centerX - size.getWidth() / 2, centerY + size.getHeight() / 2, size.getWidth(), size.getHeight());
	}

	private static Point2D2 pointOn(Point2D2 from, Point2D2 to, double ratio) {
		return new Point2D2(from.getX() + ratio * (to.getX() - from.getX()), from.getY() + ratio * (to.getY() - from.getY()));
	}

	/**
	 * The ratio of the point of the segment nearest to p, between 0 and 1.
	 */
	private static double projection(Point2D2 from, Point2D2 to, Point2D2 p) {
		double dx = to.getX() - from.getX();
		double dy = to.getY() - from.getY();
		double lengthSquared = dx * dx + dy * dy;
		if (lengthSquared == 0.0) {
			return 0.0;
		}
		double ratio = ((p.getX() - from.getX()) * dx + (p.getY() - from.getY()) * dy) / lengthSquared;
		return Math.max(0.0, Math.min(1.0, ratio));
	}

	/**
	 * 3 for an offset to the left of the segment, 4 to the right, 0 for none.
	 */
	private static byte sideOf(Point2D2 from, Point2D2 to, Vector2 offset) {
		double cross = (to.getX() - from.getX()) * offset.getY() - (to.getY() - from.getY()) * offset.getX();
		if (Math.abs(cross) < EPSILON) {
			return 0;
		}
		return cross < 0 ? (byte) 3 : (byte) 4;
	}

	/**
	 * How far along the whole path the point at the ratio of the segment lies, between 0 and 1.
	 */
	private static double pathRatio(List path, int segment, double ratio) {
		double total = 0.0;
		double before = 0.0;
		for (int i = 0; i + 1 < path.size(); i++) {
			double length = Point2D2.distance((Point2D2) path.get(i), (Point2D2) path.get(i + 1));
			if (i < segment) {
				before += length;
			} else if (i == segment) {
				before += ratio * length;
			}
			total += length;
		}
		return total == 0.0 ? 0.0 : before / total;
	}
}
