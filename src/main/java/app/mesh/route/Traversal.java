package app.mesh.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * A planar mesh over a drawing. Its nodes are the hubs (the nodes of the drawing), joints (the
 * connectors at bends, which resolveConnector turns back into bends) and crossings; its edges come
 * in twins and bound the owners (faces) of the mesh. An edge of the drawing that runs through joints and crossings has the mesh edges along it
 * as its path. Owners are found again when they are asked for after the mesh has changed.
 * <p>
 * visit hands the mesh to a listener; reset then gives the drawing back its own nodes and edges,
 * each edge with a path running along it.
 */
public class Traversal extends Flags2 {
	private final AbstractGraphLayout layout;

	/**
	 * The nodes and edges of the drawing when the mesh was made.
	 */
	private final Node2[] nodes;
	private final Edge[] edges;
	private final IntMap ownNodes;
	private final EdgeMap ownEdges;

	private final IntMap joints;
	private final IntMap crossings;

	/**
	 * The path of an edge, the edge whose path holds a mesh edge and the mesh edge's position in
	 * that path.
	 */
	private final EdgeMap paths;
	private final EdgeMap pathOwners;
	private final EdgeMap pathIndices;

	private boolean stale = true;

	public Traversal(AbstractGraphLayout layout) {
		super(layout);
		this.layout = layout;
		this.nodes = layout.getNodeArray();
		this.edges = layout.getEdgeArray();
		this.ownNodes = layout.createNodeMap();
		this.ownEdges = layout.createEdgeMap();
		this.joints = layout.createNodeMap();
		this.crossings = layout.createNodeMap();
		this.paths = layout.createEdgeMap();
		this.pathOwners = layout.createEdgeMap();
		this.pathIndices = layout.createEdgeMap();
		for(int i = 0; i < nodes.length; i++)
			ownNodes.setBool(nodes[i], true);
		for(int i = 0; i < edges.length; i++)
			ownEdges.setBool(edges[i], true);
	}

	/**
	 * Hands the mesh to the listener, then lets it begin and end its work.
	 */
	public void visit(Listener listener) {
		listener.onVisit(this);
		listener.onBegin();
		listener.onEnd();
	}

	boolean isHub(Node2 node) {
		return !isConnector(node) && !crossings.getBool(node);
	}

	boolean isConnector(Node2 node) {
		return joints.getBool(node);
	}

	void addJoint(Node2 node) {
		joints.setBool(node, true);
		stale = true;
	}

	void addCrossing(Node2 node) {
		crossings.setBool(node, true);
		stale = true;
	}

	/**
	 * Makes the two edges twins of each other.
	 */
	void mapEdge(Edge edge, Edge twin) {
		setTwin(edge, twin);
		setTwin(twin, edge);
		stale = true;
	}

	Owner getOwner(Edge edge) {
		refresh();
		return super.getOwner(edge);
	}

	Collection getOwners() {
		refresh();
		return ownerList();
	}

	Owner getRoot() {
		refresh();
		return super.getRoot();
	}

	boolean hasRoot() {
		return getRoot() != null;
	}

	void clearRoot() {
		setRoot(null);
	}

	/**
	 * Finds the owners again.
	 */
	void rebuild() {
		stale = false;
		buildOwners();
	}

	private void refresh() {
		if(stale)
			rebuild();
	}

	/**
	 * Puts the edge, which leaves the target of at, into the owner of at right after at, and gives
	 * it a twin: the one given, or a new one when that is null.
	 */
	void connect(Edge edge, Edge at, Edge twin) {
		layout.changeEdge(edge, getTwin(at), null, Graph.AFTER, Graph.AFTER);
		if(twin == null)
			twin = layout.createEdge(edge.target(), edge.source());
		mapEdge(edge, twin);
	}

	/**
	 * Hides the edge and its twin.
	 */
	void disconnect(Edge edge) {
		layout.hideEdge(edge);
		layout.hideEdge(getTwin(edge));
		stale = true;
	}

	/**
	 * Removes the joint and joins the two pairs of twins at it into one pair, whose paths run
	 * through the joint's place. Returns the new edge that starts where the first out-edge of the
	 * joint ends.
	 */
	Edge resolveConnector(Node2 joint) {
		Edge a = joint.firstOutEdge();
		Edge b = a.nextOutEdge();
		Edge intoA = getTwin(a);
		Edge intoB = getTwin(b);
		Edge first = layout.createEdge(intoA.source(), intoA, b.target(), null, Graph.AFTER, Graph.AFTER);
		Edge second = layout.createEdge(intoB.source(), intoB, a.target(), null, Graph.AFTER, Graph.AFTER);
		layout.setEdgePath(first, join(new Edge[] {intoA, b}));
		layout.setEdgePath(second, join(new Edge[] {intoB, a}));
		if(isBusEdge(intoA))
			markInserted(first);
		mapEdge(first, second);
		replace(intoA, 2, new Edge[] {first});
		replace(intoB, 2, new Edge[] {second});
		layout.removeNode(joint);
		joints.setBool(joint, false);
		return first;
	}

	/**
	 * Returns the point where a crossing splits the edge: the middle of its middle segment.
	 */
	Point2D2 crossingPoint(Edge edge) {
		Point2D2[] points = layout.getEdgePathWithEnds(edge).toArray();
		int k = (points.length - 2) / 2;
		return new Point2D2((points[k].x + points[k + 1].x) / 2, (points[k].y + points[k + 1].y) / 2);
	}

	/**
	 * Splits the edge and its twin at a new crossing at crossingPoint. The crossing's first
	 * out-edge goes on along the edge, its second along the twin. Each half keeps its part of the
	 * edge's bends; the halves take the place of the edge in its path, or become the path of an
	 * edge of the drawing, which is then hidden.
	 */
	Node2 split(Edge edge) {
		Edge twin = getTwin(edge);
		Point2D2[] points = layout.getEdgePathWithEnds(edge).toArray();
		int k = (points.length - 2) / 2;
		Node2 crossing = layout.createNode();
		layout.setSize(crossing, 0, 0);
		layout.setCenter(crossing, crossingPoint(edge));
		addCrossing(crossing);
		Node2 u = edge.source();
		Node2 v = edge.target();
		Edge head = layout.createEdge(u, edge, crossing, null, Graph.AFTER, Graph.AFTER);
		Edge tail = layout.createEdge(crossing, v);
		Edge twinHead = layout.createEdge(v, twin, crossing, null, Graph.AFTER, Graph.AFTER);
		Edge twinTail = layout.createEdge(crossing, u);
		ArrayList before = new ArrayList(Arrays.asList(points).subList(0, k + 1));
		before.add(layout.getCenter(crossing));
		ArrayList after = new ArrayList(Arrays.asList(points).subList(k + 1, points.length));
		after.add(0, layout.getCenter(crossing));
		layout.setEdgePath(head, new PointList(before));
		layout.setEdgePath(tail, new PointList(after));
		layout.setEdgePath(twinHead, new PointList(after).reverseCopy());
		layout.setEdgePath(twinTail, new PointList(before).reverseCopy());
		if(isBusEdge(edge)) {
			markInserted(head);
			markInserted(tail);
		}
		mapEdge(head, twinTail);
		mapEdge(tail, twinHead);
		divide(edge, head, tail);
		divide(twin, twinHead, twinTail);
		return crossing;
	}

	private void divide(Edge edge, Edge head, Edge tail) {
		Edge[] halves = new Edge[] {head, tail};
		if(pathOwners.get(edge) == null && ownEdges.getBool(edge)) {
			setPath(edge, halves);
			setPathOffset(edge, new EdgeGroup(Arrays.asList(halves)), 0);
			layout.hideEdge(edge);
		} else {
			replace(edge, 1, halves);
			layout.removeEdge(edge);
		}
	}

	/**
	 * Puts the replacement where count edges of a path start with the given one, if a path holds
	 * it.
	 */
	private void replace(Edge first, int count, Edge[] replacement) {
		Edge owner = (Edge)pathOwners.get(first);
		if(owner == null)
			return;
		EdgeGroup path = (EdgeGroup)paths.get(owner);
		int index = pathIndices.getInt(first);
		for(int i = 0; i < count; i++)
			path.remove(index);
		path.addAll(index, Arrays.asList(replacement));
		setPathOffset(owner, path, 0);
	}

	/**
	 * Sets the mesh edges along which the edge runs, from its source to its target.
	 */
	void setPath(Edge edge, Edge[] path) {
		paths.set(edge, new EdgeGroup(Arrays.asList(path)));
	}

	/**
	 * Records that the edges of part lie on the path of the edge, the first at position offset.
	 */
	void setPathOffset(Edge edge, EdgeGroup part, int offset) {
		int index = offset;
		for(EdgeCursor ec = part.edges(); ec.ok(); ec.next()) {
			pathOwners.set(ec.edge(), edge);
			pathIndices.setInt(ec.edge(), index++);
		}
	}

	/**
	 * Returns the mesh edges along which the edge runs; none if the edge has no path.
	 */
	EdgeCursor pathEdges(Edge edge) {
		EdgeGroup path = (EdgeGroup)paths.get(edge);
		return path == null ? new EdgeGroup().edges() : path.edges();
	}

	/**
	 * The points along the edges, where each edge starts at the end of the one before.
	 */
	private PointList join(Edge[] path) {
		ArrayList points = new ArrayList();
		for(int i = 0; i < path.length; i++) {
			Point2D2[] part = layout.getEdgePathWithEnds(path[i]).toArray();
			points.addAll(Arrays.asList(part).subList(i == 0 ? 0 : 1, part.length));
		}
		return new PointList(points);
	}

	/**
	 * Gives the drawing back its own nodes and edges and removes the others. An edge with a path
	 * takes the points along it, without bends that make no turn.
	 */
	void reset() {
		Map routes = new HashMap();
		for(int i = 0; i < edges.length; i++) {
			EdgeGroup path = (EdgeGroup)paths.get(edges[i]);
			if(path != null && !path.isEmpty())
				routes.put(edges[i], join(path.toEdgeArray()));
		}
		for(NodeCursor nc = layout.nodes(); nc.ok(); nc.next()) {
			if(!ownNodes.getBool(nc.node()))
				layout.removeNode(nc.node());
		}
		for(EdgeCursor ec = layout.edges(); ec.ok(); ec.next()) {
			if(!ownEdges.getBool(ec.edge()))
				layout.removeEdge(ec.edge());
		}
		for(int i = 0; i < nodes.length; i++) {
			if(nodes[i].getGraph() == null)
				layout.unhideNode(nodes[i]);
		}
		for(int i = 0; i < edges.length; i++) {
			if(edges[i].isHidden())
				layout.unhideEdge(edges[i]);
		}
		for(Iterator it = routes.entrySet().iterator(); it.hasNext();) {
			Map.Entry route = (Map.Entry)it.next();
			layout.setEdgePath((Edge)route.getKey(), (PointList)route.getValue());
			RouteCompactor.compact(layout, (Edge)route.getKey());
		}
		stale = true;
	}

	void dispose() {
		super.dispose();
		layout.disposeNodeMap(ownNodes);
		layout.disposeEdgeMap(ownEdges);
		layout.disposeNodeMap(joints);
		layout.disposeNodeMap(crossings);
		layout.disposeEdgeMap(paths);
		layout.disposeEdgeMap(pathOwners);
		layout.disposeEdgeMap(pathIndices);
	}
}
