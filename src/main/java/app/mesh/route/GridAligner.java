package app.mesh.route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.geom.Point2D2;
import app.geom.PointList;
import app.geom.grid.Grid;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Moves the bends of the edges of a drawing onto the points of a grid whose cells are unit wide:
 * each bend goes to the point of its cell. align finds the new bends and apply sets them.
 */
class GridAligner {
	private final AbstractGraphLayout layout;
	private final Grid grid;
	private final double unit;

	/**
	 * Edges whose bends stay where they are; null for none.
	 */
	private final NodeMap fixed;

	private final Map aligned = new HashMap();

	GridAligner(AbstractGraphLayout layout, Grid grid, double unit, NodeMap fixed) {
		this.layout = layout;
		this.grid = grid;
		this.unit = unit;
		this.fixed = fixed;
	}

	void align() {
		for(EdgeCursor ec = layout.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if(fixed != null && fixed.getBool(edge))
				continue;
			Point2D2[] points = layout.getEdgePathWithEnds(edge).toArray();
			ArrayList path = new ArrayList();
			path.add(points[0]);
			for(int i = 1; i < points.length - 1; i++) {
				Point2D2 cell = grid.toPoint(grid.cellAt(points[i].x / unit, points[i].y / unit));
				path.add(new Point2D2(cell.x * unit, cell.y * unit));
			}
			path.add(points[points.length - 1]);
			aligned.put(edge, new PointList(path));
		}
	}

	void apply() {
		for(Iterator it = aligned.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			layout.setEdgePath((Edge)entry.getKey(), (PointList)entry.getValue());
		}
		aligned.clear();
	}
}
