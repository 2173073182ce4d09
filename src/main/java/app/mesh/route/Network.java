package app.mesh.route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * The network of a mesh's owners for routing one edge: a node for each owner, an edge across each
 * pair of twins between the owners on its two sides, and a source and a target node joined to the
 * owners where the edge's ends lie. The outer owners, whose border runs round them the other way,
 * share one node, the outside.
 */
class Network {
	/**
	 * What crossing a mesh edge costs on top of its distance from the line between the ends.
	 */
	static final int CROSSING_COST = 1000;

	final Graph graph = new Graph();
	final Costs costs = new Costs();
	final Node2 source;
	final Node2 target;

	private final Traversal mesh;
	private final AbstractGraphLayout layout;
	private final Node2 outside;
	private final Map ownerNodes = new HashMap();

	/**
	 * The border points of each inner owner.
	 */
	private final Map borders = new HashMap();

	/**
	 * The mesh edge a network edge crosses, and the out-edge of an end whose owner a network edge
	 * reaches.
	 */
	private final EdgeMap crossed;
	private final EdgeMap endEdges;

	private final Point2D2 from;
	private final Point2D2 to;

	Network(Traversal mesh, Edge edge) {
		this.mesh = mesh;
		this.layout = (AbstractGraphLayout)mesh.getGraph();
		this.crossed = graph.createEdgeMap();
		this.endEdges = graph.createEdgeMap();
		this.outside = graph.createNode();
		for(Iterator it = mesh.getOwners().iterator(); it.hasNext();) {
			Owner owner = (Owner)it.next();
			Point2D2[] border = border(owner);
			if(area(border) < 0) {
				borders.put(owner, border);
				ownerNodes.put(owner, graph.createNode());
			} else
				ownerNodes.put(owner, outside);
		}
		for(EdgeCursor ec = layout.edges(); ec.ok(); ec.next()) {
			Edge x = ec.edge();
			Edge twin = mesh.getTwin(x);
			if(twin != null && !mesh.isBusEdge(x))
				crossed.set(graph.createEdge(nodeOf(mesh.getOwner(x)), nodeOf(mesh.getOwner(twin))), x);
		}
		this.source = attach(edge.source());
		this.target = attach(edge.target());
		this.from = layout.getCenter(edge.source());
		this.to = layout.getCenter(edge.target());
	}

	Node2 nodeOf(Owner owner) {
		Node2 node = (Node2)ownerNodes.get(owner);
		return node == null ? outside : node;
	}

	/**
	 * Returns the mesh edge that the network edge crosses, or null for an edge at an end.
	 */
	Edge crossedEdge(Edge edge) {
		return (Edge)crossed.get(edge);
	}

	/**
	 * Returns the out-edge of an end whose owner the network edge reaches, or null.
	 */
	Edge endEdge(Edge edge) {
		return (Edge)endEdges.get(edge);
	}

	/**
	 * A node joined to the owners of the node's mesh edges, or to the owner its center lies in.
	 */
	private Node2 attach(Node2 node) {
		Node2 end = graph.createNode();
		for(EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
			if(mesh.getTwin(ec.edge()) != null)
				endEdges.set(graph.createEdge(end, nodeOf(mesh.getOwner(ec.edge()))), ec.edge());
		}
		if(end.degree() == 0)
			graph.createEdge(end, locate(layout.getCenter(node)));
		return end;
	}

	/**
	 * The smallest inner owner whose border encloses the point, or the outside.
	 */
	private Node2 locate(Point2D2 p) {
		Owner best = null;
		double bestArea = 0;
		for(Iterator it = borders.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			Point2D2[] border = (Point2D2[])entry.getValue();
			double area = -area(border);
			if(encloses(border, p) && (best == null || area < bestArea)) {
				best = (Owner)entry.getKey();
				bestArea = area;
			}
		}
		return nodeOf(best);
	}

	/**
	 * The points along the border of the owner, each edge's points without its last.
	 */
	private Point2D2[] border(Owner owner) {
		ArrayList points = new ArrayList();
		for(EdgeCursor ec = owner.edges(); ec.ok(); ec.next()) {
			Point2D2[] part = layout.getEdgePathWithEnds(ec.edge()).toArray();
			for(int i = 0; i < part.length - 1; i++)
				points.add(part[i]);
		}
		return (Point2D2[])points.toArray(new Point2D2[0]);
	}

	/**
	 * The area the points enclose: negative where they run round it the way inner owners do.
	 */
	private static double area(Point2D2[] border) {
		double twice = 0;
		for(int i = 0; i < border.length; i++) {
			Point2D2 p = border[i];
			Point2D2 q = border[(i + 1) % border.length];
			twice += p.x * q.y - q.x * p.y;
		}
		return twice / 2;
	}

	/**
	 * True if a ray from the point crosses the border an odd number of times.
	 */
	private static boolean encloses(Point2D2[] border, Point2D2 p) {
		boolean inside = false;
		for(int i = 0, j = border.length - 1; i < border.length; j = i++) {
			Point2D2 a = border[i];
			Point2D2 b = border[j];
			if((a.y > p.y) != (b.y > p.y) && p.x < a.x + (p.y - a.y) * (b.x - a.x) / (b.y - a.y))
				inside = !inside;
		}
		return inside;
	}

	/**
	 * The costs of the network edges.
	 */
	class Costs {
		/**
		 * An edge at an end costs nothing; crossing a mesh edge costs CROSSING_COST plus the
		 * distance of the crossing from the line between the ends.
		 */
		int edgeCost(Edge edge) {
			Edge x = crossedEdge(edge);
			if(x == null)
				return 0;
			Point2D2 p = mesh.crossingPoint(x);
			return CROSSING_COST + (int)Math.round(GeometryUtil.distance(p.x, p.y, from.x, from.y, to.x, to.y));
		}
	}
}
