package app.mesh.route;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.ItemList;

/**
 * A graph whose edges come in twins running opposite ways, and the faces (owners) they bound.
 * Of the two edges of a twin pair, the one recorded second is the bus edge. The out-edges of each
 * node must be in the order of their directions, by ascending angle; an owner then runs along an
 * edge and goes on with the out-edge that follows the edge's twin at its target.
 */
class Flags2 implements app.geom.segment.SegmentGraph {
	private final Graph graph;

	/**
	 * Holds for each edge its twin, whether it is a bus edge and its owner.
	 */
	private final EdgeMap records;

	private ItemList owners = new ItemList();

	private Owner root;

	Flags2(Graph graph) {
		this.graph = graph;
		this.records = graph.createEdgeMap();
	}

	public Graph getGraph() {
		return graph;
	}

	public void setTwin(Edge edge, Edge twin) {
		record(edge).setEdge(twin);
		if(!isBusEdge(edge))
			record(twin).setFlag(true);
	}

	Edge getTwin(Edge edge) {
		FlaggedEdgeRecord record = (FlaggedEdgeRecord)records.get(edge);
		return record == null ? null : record.getEdge();
	}

	boolean isBusEdge(Edge edge) {
		FlaggedEdgeRecord record = (FlaggedEdgeRecord)records.get(edge);
		return record != null && record.getFlag();
	}

	/**
	 * Flags the edge as bus edge.
	 */
	void markInserted(Edge edge) {
		record(edge).setFlag(true);
	}

	/**
	 * Returns the owner of the edge as of the latest buildOwners, or null.
	 */
	Owner getOwner(Edge edge) {
		FlaggedEdgeRecord record = edge == null ? null : (FlaggedEdgeRecord)records.get(edge);
		return record == null ? null : record.getOwner();
	}

	/**
	 * Finds the owners of all edges in the graph that have a twin. The root becomes the new owner
	 * of an edge of the old root.
	 */
	void buildOwners() {
		Edge rootEdge = null;
		if(root != null) {
			for(EdgeCursor ec = root.edges(); rootEdge == null && ec.ok(); ec.next()) {
				if(!ec.edge().isHidden())
					rootEdge = ec.edge();
			}
		}
		owners = new ItemList();
		for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			FlaggedEdgeRecord record = (FlaggedEdgeRecord)records.get(ec.edge());
			if(record != null) {
				record.setVisited(false);
				record.setOwner(null);
			}
		}
		for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if(getTwin(edge) == null || record(edge).isVisited())
				continue;
			Owner owner = new Owner();
			owners.add(owner);
			while(!record(edge).isVisited()) {
				record(edge).setVisited(true);
				record(edge).setOwner(owner);
				owner.add(edge);
				edge = nextInOwner(edge);
			}
		}
		root = getOwner(rootEdge);
	}

	/**
	 * Returns the out-edge of the edge's target that follows the edge's twin, going round to the
	 * first out-edge and passing over edges without twin.
	 */
	private Edge nextInOwner(Edge edge) {
		Edge twin = getTwin(edge);
		Edge next = twin.nextOutEdge();
		while(next == null || getTwin(next) == null)
			next = next == null ? twin.source().firstOutEdge() : next.nextOutEdge();
		return next;
	}

	OwnerCursor owners() {
		return new OwnerCursor(owners);
	}

	ItemList ownerList() {
		return owners;
	}

	int ownerCount() {
		return owners.size();
	}

	Owner getRoot() {
		return root;
	}

	void setRoot(Owner root) {
		this.root = root;
	}

	void dispose() {
		graph.disposeEdgeMap(records);
		owners = new ItemList();
		root = null;
	}

	private FlaggedEdgeRecord record(Edge edge) {
		FlaggedEdgeRecord record = (FlaggedEdgeRecord)records.get(edge);
		if(record == null) {
			record = new FlaggedEdgeRecord();
			records.set(edge, record);
		}
		return record;
	}
}
