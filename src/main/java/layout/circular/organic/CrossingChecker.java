/*
 * Tests pairs of Connection segments for intersection. For a crossing between edges with no shared
 * end node, it sets changed and, for both edges, raises a cell of the caller's distance matrix and
 * stores the edge in edgeRoutes, indexed by the ints the supplied map gives the edge's ends.
 */
package layout.circular.organic;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.geom.GeometryUtil;
import app.geom.Listener;
import app.geom.Point2D2;

class CrossingChecker implements Listener {

	private double[][] distances;
	private EdgeGroup[][] edgeRoutes;
	private IntMap visited;
	/**
	 * Never cleared here, so it tells whether any pair crossed.
	 */
	private boolean changed;

	CrossingChecker(double[][] distances, EdgeGroup[][] edgeRoutes, IntMap indices) {
		this.distances = distances;
		this.edgeRoutes = edgeRoutes;
		visited = indices;
	} 
	
	boolean isChanged() {
		return changed;
	}
	
	public void accept(Object o1, Object o2) {
		Connection connection1 = (Connection) o1;
		Connection connection2 = (Connection) o2;
		Edge edge1 = connection1.getEdge();
		Edge edge2 = connection2.getEdge();

		// Edges sharing an end node are not counted as crossing.
		if (edge1.source() == edge2.source()
				|| edge1.source() == edge2.target()
				|| edge1.target() == edge2.target()
				|| edge1.target() == edge2.source()) {
				return;
		}
		Point2D2 p1 = connection1.getStart();
		Point2D2 p2 = connection1.getEnd();
		Point2D2 p3 = connection2.getStart();
		Point2D2 p4 = connection2.getEnd();
		
		if (GeometryUtil.segmentsIntersect(p1.getX(), p1.getY(), 
					p2.getX(), p2.getY(),
					p3.getX(), p3.getY(), 
					p4.getX(), p4.getY())) {
			
			changed = true;
			
			recordPair(edge1);
			recordPair(edge2);			
		}
	} 

	/**
	 * With Flags.ENABLED false only the cell with the smaller index first changes, so both orders
	 * of an edge share one cell.
	 */
	private void recordPair(Edge edge) {
		int i = visited.getInt(edge.source());
		int j = visited.getInt(edge.target());

		if (i < j) {
			storeRoute(edge, i, j);
			if (!Flags.ENABLED) return;
		}
		storeRoute(edge, j, i);
	}

	private void storeRoute(Edge edge, int i, int j) {
		// The first crossing starts from the negative relative ring distance.
		if (distances[i][j] == 0.0) {
			// Shorter way round a ring of distances.length slots: length 10, i=2, j=9 gives 3, so
			// the cell starts at -0.3 and reads 9.7 after one crossing, 19.7 after two.
			double routeLength = Math.min(j - i, distances.length - (j - i));
			distances[i][j] = -(routeLength / distances.length);
		} 
		distances[i][j] += 10.0D;
		edgeRoutes[i][j] = new EdgeGroup(edge);
	} 

	public void onPair(Object o1, Object o2) {
		accept(o1, o2);
	}
}
