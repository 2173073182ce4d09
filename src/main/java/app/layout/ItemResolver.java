package app.layout;

import java.util.ArrayList;
import java.util.List;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.GeometryItem;
import app.geom.Insets;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;

/**
 * Turns a graph into the frame of an orientation, lets the core layout run there, and turns the
 * result back. The orientation counts clockwise quarter turns: 0 keeps the graph as it is, 1 turns
 * the top side to the right, 2 turns it to the bottom and 3 to the left. A mirrored orientation
 * also flips x after the turn; the mirror mask holds one bit per orientation.
 */
public class ItemResolver extends DelegatingLayoutStage {
	private byte orientation;
	private int mirrorMask;

	/**
	 * Providers replaced by the wrappers while a graph is bound, by key.
	 */
	private NodeMap sourceConstraints;
	private NodeMap targetConstraints;
	private NodeMap halos;

	public ItemResolver(byte orientation) {
		this.orientation = orientation;
	}

	public ItemResolver(Keys core) {
		super(core);
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return canLayoutDelegate(graph);
	}

	public void doLayout(AbstractGraphLayout graph) {
		bind(graph);
		doCoreLayout(graph);
		unbind(graph);
	}

	/**
	 * Runs the delegate on the bound graph.
	 */
	protected void doCoreLayout(AbstractGraphLayout graph) {
		doLayoutDelegate(graph);
	}

	public byte currentMode() {
		return this.orientation;
	}

	public byte getOrientation() {
		return currentMode();
	}

	public boolean isMirrored(byte orientation) {
		return isSupported(orientation);
	}

	public int getMirrorMask() {
		return this.mirrorMask;
	}

	public void setMirrorMask(int mirrorMask) {
		this.mirrorMask = mirrorMask;
	}

	/**
	 * True when the given orientation is mirrored by this resolver.
	 */
	public boolean isSupported(byte orientation) {
		return isMirrored(orientation, this.mirrorMask);
	}

	/**
	 * Moves every node box and edge point into the frame of the orientation, and wraps the port
	 * constraint and halo providers so that they answer in that frame.
	 */
	public void bind(AbstractGraphLayout graph) {
		transform(graph, true);
		this.sourceConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
		if (this.sourceConstraints != null) {
			graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new PortRotator(this, this.sourceConstraints));
		}
		this.targetConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
		if (this.targetConstraints != null) {
			graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, new PortRotator(this, this.targetConstraints));
		}
		this.halos = graph.getDataProvider(ItemKey.NODE_KEY);
		if (this.halos != null) {
			graph.setDataProvider(ItemKey.NODE_KEY, new ConvertingMapper(this, this.halos));
		}
	}

	/**
	 * Puts the wrapped providers back and moves the geometry back into the graph's own frame.
	 */
	public void unbind(AbstractGraphLayout graph) {
		if (this.sourceConstraints != null) {
			graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, this.sourceConstraints);
		}
		if (this.targetConstraints != null) {
			graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, this.targetConstraints);
		}
		if (this.halos != null) {
			graph.setDataProvider(ItemKey.NODE_KEY, this.halos);
		}
		this.sourceConstraints = null;
		this.targetConstraints = null;
		this.halos = null;
		transform(graph, false);
	}

	/**
	 * Node centers, bends and the end offsets of the edges are mapped point by point; a quarter
	 * turn also swaps the width and height of every node.
	 */
	private void transform(AbstractGraphLayout graph, boolean forward) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			Point2D2 center = map(graph.getCenter(node), forward);
			graph.setSizeOf(node, resolve(graph.getSize(node)));
			graph.setCenter(node, center);
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			EdgeBends bends = graph.getEdgeLayout(edge);
			for (int i = 0; i < bends.getBendCount(); i++) {
				Point2D2 bend = map(bends.getBend(i), forward);
				bends.setBend(i, bend.getX(), bend.getY());
			}
			graph.setSourcePoint(edge, map(graph.getSourcePoint(edge), forward));
			graph.setTargetPoint(edge, map(graph.getTargetPoint(edge), forward));
		}
	}

	private Point2D2 map(Point2D2 point, boolean forward) {
		return forward ? resolveForward(point) : resolveBackward(point);
	}

	public Point2D2 resolveForward(Point2D2 point) {
		boolean mirrored = isSupported(this.orientation);
		return new Point2D2(forwardX(this.orientation, mirrored, point.getX(), point.getY()),
			forwardY(this.orientation, mirrored, point.getX(), point.getY()));
	}

	/**
	 * The inverse of resolveForward: the mirror is undone first, then the turn.
	 */
	public Point2D2 resolveBackward(Point2D2 point) {
		double x = isSupported(this.orientation) ? -point.getX() : point.getX();
		double y = point.getY();
		byte back = (byte) ((4 - this.orientation) % 4);
		return new Point2D2(forwardX(back, false, x, y), forwardY(back, false, x, y));
	}

	/**
	 * A quarter turn swaps width and height.
	 */
	public Bounds resolve(Bounds size) {
		return (this.orientation & 1) == 1 ? new Bounds(size.getHeight(), size.getWidth()) : size;
	}

	/**
	 * Each margin of the halo moves to the side its old side turns to.
	 */
	public ItemKey resolve(ItemKey halo) {
		double[] margins = new double[9];
		boolean mirrored = isSupported(this.orientation);
		margins[forwardSide(this.orientation, mirrored, (byte) 1)] = halo.top;
		margins[forwardSide(this.orientation, mirrored, (byte) 2)] = halo.bottom;
		margins[forwardSide(this.orientation, mirrored, (byte) 4)] = halo.right;
		margins[forwardSide(this.orientation, mirrored, (byte) 8)] = halo.left;
		return new ItemKey(margins[1], margins[8], margins[2], margins[4]);
	}

	/**
	 * The value of the item in the frame of the orientation: points and point lists are mapped,
	 * a rectangle becomes the rectangle covering its mapped corners, a size and insets turn with
	 * the sides, and a box keeps its center and turns its up vector.
	 */
	public Object resolve(GeometryItem item) {
		Object value = item.getValue();
		if (value instanceof Point2D2) {
			return resolveForward((Point2D2) value);
		}
		if (value instanceof Bounds) {
			return resolve((Bounds) value);
		}
		if (value instanceof DoubleRect) {
			DoubleRect rect = (DoubleRect) value;
			Point2D2 a = resolveForward(new Point2D2(rect.x, rect.y));
			Point2D2 b = resolveForward(new Point2D2(rect.x + rect.width, rect.y + rect.height));
			return new DoubleRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
		}
		if (value instanceof Insets) {
			Insets insets = (Insets) value;
			ItemKey turned = resolve(new ItemKey(insets.top, insets.left, insets.bottom, insets.right));
			return new Insets(turned.top, turned.left, turned.bottom, turned.right);
		}
		if (value instanceof Geometry) {
			Geometry box = (Geometry) value;
			Point2D2 center = resolveForward(box.getCenter());
			Point2D2 up = resolveForward(new Point2D2(box.getUpX(), box.getUpY()));
			Geometry result = new Geometry(0, 0, box.getWidth(), box.getHeight(), up.x, up.y);
			result.setCenter(center);
			return result;
		}
		PointList points = (PointList) value;
		Point2D2[] array = points.toArray();
		List mapped = new ArrayList(array.length);
		for (int i = 0; i < array.length; i++) {
			mapped.add(resolveForward(array[i]));
		}
		return new PointList(mapped);
	}

	public static boolean isMirrored(byte orientation, int mirrorMask) {
		return (mirrorMask & (1 << orientation)) != 0;
	}

	/**
	 * The x of the point turned by the orientation, then flipped when mirrored. For example,
	 * orientation 1 turns (0, -1) into (1, 0).
	 */
	static double forwardX(byte orientation, boolean mirrored, double x, double y) {
		double turned;
		switch (orientation & 3) {
			case 1:
				turned = -y;
				break;
			case 2:
				turned = -x;
				break;
			case 3:
				turned = y;
				break;
			default:
				turned = x;
		}
		return mirrored ? -turned : turned;
	}

	static double forwardY(byte orientation, boolean mirrored, double x, double y) {
		switch (orientation & 3) {
			case 1:
				return x;
			case 2:
				return -y;
			case 3:
				return -x;
			default:
				return y;
		}
	}

	/**
	 * Each side bit is turned as its direction vector; 0 (any side) stays 0.
	 */
	static byte forwardSide(byte orientation, boolean mirrored, byte side) {
		byte result = 0;
		if ((side & 1) != 0) result |= sideOf(forwardX(orientation, mirrored, 0, -1), forwardY(orientation, mirrored, 0, -1));
		if ((side & 2) != 0) result |= sideOf(forwardX(orientation, mirrored, 0, 1), forwardY(orientation, mirrored, 0, 1));
		if ((side & 4) != 0) result |= sideOf(forwardX(orientation, mirrored, 1, 0), forwardY(orientation, mirrored, 1, 0));
		if ((side & 8) != 0) result |= sideOf(forwardX(orientation, mirrored, -1, 0), forwardY(orientation, mirrored, -1, 0));
		return (byte) (result | (side & ~15));
	}

	private static byte sideOf(double x, double y) {
		if (y < 0) return 1;
		if (y > 0) return 2;
		return x > 0 ? (byte) 4 : (byte) 8;
	}
}
