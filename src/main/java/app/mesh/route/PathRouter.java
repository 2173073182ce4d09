package app.mesh.route;

import java.util.ArrayList;
import java.util.Arrays;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Routes edges of a drawing through the owners of its mesh. An edge takes the cheapest way through
 * the network of owners and becomes a path of new mesh edges from its source through a new
 * crossing on each mesh edge it crosses to its target. Both ends must be in the drawing.
 */
class PathRouter {
	/**
	 * What an edge adds to an estimate when no way joins its ends.
	 */
	private static final int UNREACHABLE = 1000000;

	private final Traversal mesh;
	private final AbstractGraphLayout layout;
	private long deadline = Long.MAX_VALUE;

	PathRouter(Traversal mesh) {
		this.mesh = mesh;
		this.layout = (AbstractGraphLayout)mesh.getGraph();
	}

	/**
	 * Edges left when the time from now on has passed are not routed.
	 */
	void setTimeLimit(long timeMillis) {
		long now = System.currentTimeMillis();
		deadline = timeMillis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + timeMillis;
	}

	/**
	 * Returns what routing the edges would cost, without routing them.
	 */
	int estimate(EdgeGroup edges) {
		long sum = 0;
		for(EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
			if(!routable(ec.edge()))
				continue;
			Network network = new Network(mesh, ec.edge());
			EdgeGroup way = cheapestWay(network);
			if(way == null) {
				sum += UNREACHABLE;
				continue;
			}
			for(EdgeCursor wc = way.edges(); wc.ok(); wc.next())
				sum += network.costs.edgeCost(wc.edge());
		}
		return (int)Math.min(sum, Integer.MAX_VALUE - 1);
	}

	void route(EdgeGroup edges) {
		for(EdgeCursor ec = edges.edges(); ec.ok() && System.currentTimeMillis() <= deadline; ec.next()) {
			if(!routable(ec.edge()))
				continue;
			Network network = new Network(mesh, ec.edge());
			EdgeGroup way = cheapestWay(network);
			if(way != null)
				insert(ec.edge(), way, network);
		}
	}

	/**
	 * True for an edge that is no self-loop and whose ends are both in the drawing.
	 */
	private boolean routable(Edge edge) {
		return edge.source() != edge.target() && edge.source().getGraph() == layout
				&& edge.target().getGraph() == layout;
	}

	private static EdgeGroup cheapestWay(Network network) {
		ShortestPathSolver solver = new ShortestPathSolver();
		solver.init(network.graph);
		EdgeGroup way = solver.findPath(network.source, network.target, new PathCost(network));
		solver.dispose();
		return way;
	}

	/**
	 * Splits the mesh edges the way crosses and joins the edge's ends through the crossings with
	 * new twins. At each end the new edge goes into the owner the way starts or ends in.
	 */
	private void insert(Edge edge, EdgeGroup way, Network network) {
		ArrayList crossed = new ArrayList();
		ArrayList fromOwner = new ArrayList();
		Edge sourceSide = null;
		Edge targetSide = null;
		Node2 current = network.source;
		for(EdgeCursor wc = way.edges(); wc.ok(); wc.next()) {
			Edge x = network.crossedEdge(wc.edge());
			if(x != null) {
				crossed.add(x);
				// Whether the way comes from the owner of the crossed edge or from that of its twin
				fromOwner.add(Boolean.valueOf(network.nodeOf(mesh.getOwner(x)) == current));
			} else if(current == network.source)
				sourceSide = network.endEdge(wc.edge());
			else
				targetSide = network.endEdge(wc.edge());
			current = wc.edge().opposite(current);
		}

		Node2[] stops = new Node2[crossed.size() + 2];
		stops[0] = edge.source();
		stops[stops.length - 1] = edge.target();
		for(int i = 0; i < crossed.size(); i++)
			stops[i + 1] = mesh.split((Edge)crossed.get(i));

		Edge[] path = new Edge[stops.length - 1];
		Edge[] back = new Edge[path.length];
		for(int i = 0; i < path.length; i++) {
			if(i == 0 && sourceSide != null)
				path[i] = layout.createEdge(stops[i], sourceSide, stops[i + 1], null, Graph.BEFORE, Graph.AFTER);
			else
				path[i] = layout.createEdge(stops[i], stops[i + 1]);
			if(i == path.length - 1 && targetSide != null)
				back[i] = layout.createEdge(stops[i + 1], targetSide, stops[i], null, Graph.BEFORE, Graph.AFTER);
			else
				back[i] = layout.createEdge(stops[i + 1], stops[i]);
			mesh.mapEdge(path[i], back[i]);
		}

		// Around a crossing the out-edges run along the crossed edge, into the owner of its twin,
		// back along the twin and into the owner of the crossed edge.
		EdgeMap rank = layout.createEdgeMap();
		for(int i = 0; i < crossed.size(); i++) {
			Node2 crossing = stops[i + 1];
			boolean fromX = ((Boolean)fromOwner.get(i)).booleanValue();
			rank.setInt(crossing.firstOutEdge(), 0);
			rank.setInt(crossing.firstOutEdge().nextOutEdge(), 2);
			rank.setInt(back[i], fromX ? 3 : 1);
			rank.setInt(path[i + 1], fromX ? 1 : 3);
			crossing.sortOutEdges(new EdgeOrder(rank));
		}
		layout.disposeEdgeMap(rank);
		mesh.setPath(edge, path);
		mesh.setPathOffset(edge, new EdgeGroup(Arrays.asList(path)), 0);
	}
}
