package app.mesh.route;

import java.util.ArrayList;

import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Removes the bends that make no turn from the edges of a mesh's drawing, one edge after the
 * other until the time limit has passed.
 */
class RouteCompactor {
	private Traversal traversal;

	private long timeLimit = Long.MAX_VALUE;

	void setTraversal(Traversal traversal) {
		this.traversal = traversal;
	}

	void setTimeLimit(long timeMillis) {
		timeLimit = timeMillis;
	}

	void run() {
		long start = System.currentTimeMillis();
		AbstractGraphLayout layout = (AbstractGraphLayout)traversal.getGraph();
		for(EdgeCursor ec = layout.edges(); ec.ok() && System.currentTimeMillis() - start <= timeLimit; ec.next())
			compact(layout, ec.edge());
	}

	/**
	 * Drops each bend that repeats the point before it or lies on the line between its neighbours.
	 */
	static void compact(AbstractGraphLayout layout, Edge edge) {
		Point2D2[] points = layout.getEdgePathWithEnds(edge).toArray();
		ArrayList kept = new ArrayList();
		kept.add(points[0]);
		for(int i = 1; i < points.length - 1; i++) {
			Point2D2 last = (Point2D2)kept.get(kept.size() - 1);
			if(!points[i].equals(last) && !liesBetween(points[i], last, points[i + 1]))
				kept.add(points[i]);
		}
		kept.add(points[points.length - 1]);
		layout.setEdgePath(edge, new PointList(kept));
	}

	private static boolean liesBetween(Point2D2 p, Point2D2 a, Point2D2 b) {
		return GeometryUtil.isCollinear(a, p, b)
				&& (p.x - a.x) * (b.x - p.x) >= 0 && (p.y - a.y) * (b.y - p.y) >= 0;
	}
}
