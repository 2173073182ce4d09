package app.layout;

import java.util.HashMap;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.NodeCollection;
import app.graph.Node2;
import app.geom.Point2D2;
import app.graph.EdgeCursor;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.ItemList;

/**
 * Replaces the bends of edges by small bend nodes that are connected by
 * partitioning edges, so that the core layouter treats every bend like a node.
 * If more than one bend is used, multiple intermediate nodes are introduced.
 * The layout information is temporarily stored in the newly generated bendNodes.
 * Finally such bendNodes are removed when the core layout has finished and the
 * original edges are routed through their centers.
 */
public class BendConverter  implements LayoutStage {
    /**
     * Key of an optional edge data provider. When it is registered, only edges whose boolean value
     * is true get bend nodes. When it is absent, every edge with bends does.
     */
    public final static Object SCOPE_DPKEY = "y.layout.BendConverter#SCOPE_DPKEY";
	private Keys coreLayouter;
	private double nodeSize;
	private NodeMap sourceNodeDP;
	private NodeMap targetNodeDP;
	private NodeMap portDP;
	private NodeMap edgeDP;
	private NodeMap bendDP;
	private HashMap edgeOwners;
	private HashMap edgePaths;
	private EdgeGroup edgeOrder;
	private boolean restoreEnabled;
	private boolean fixedRoute;
	private boolean overlapAllowed;
	Object bendsKey;

	public BendConverter() {
		this(1.0);
	}

	public BendConverter(Keys innerStage) {
		this(1.0);
		coreLayouter = innerStage;
	}

	/**
	 * Size is the width and height of every bend node. Negative sizes are rejected and zero is
	 * accepted.
	 */
	public BendConverter(double size) {
		if (size<0) {
			throw new IllegalArgumentException("Size must be non-negative");
		}
		nodeSize = size;
		restoreEnabled = true;
		fixedRoute = true;
		overlapAllowed = true;
		bendsKey = Keys.EDGE_BENDS_KEY;
	}

	public boolean canLayout( AbstractGraphLayout layout) {
		return coreLayouter==null || coreLayouter.canLayout(layout);
	}

	/**
	 * Without a core layouter the graph is left unchanged. restoreLayout reads the state that
	 * prepareLayout builds and then clears it, so the two calls must always bracket the core run.
	 */
	public void doLayout( AbstractGraphLayout layout) {
		if (coreLayouter!=null) {
			prepareLayout(layout);
			coreLayouter.doLayout(layout);
			restoreLayout(layout);
		}
	}

	protected void prepareLayout(AbstractGraphLayout layout) {
		Object k;
		edgePaths = new HashMap();
		edgeOwners = new HashMap();
		edgeOrder =   new EdgeGroup();
		NodeMap lp = layout.getDataProvider(SCOPE_DPKEY);
		EdgeCursor ec = layout.getEdgeCursor();
		while (ec.valid()) {
			Edge edge = ec.edge();
			if ((lp==null) || lp.getBool(edge)) {
				EdgeBends epath = layout.getEdgeLayout(edge);
				// Edges without bends stay as they are and are never restored.
				if (epath.getBendCount()>0) {
					NodeCollection bendNodes =  new NodeCollection();
					edgePaths.put(edge,bendNodes);
					edgeOrder.add(edge);
					Node2 last = edge.source();
					for (int ii = 0; ii <epath.getBendCount() ; ii++ ) {
						Point2D2 pt =   epath.getBend(ii);
						Node2 bendNode = layout.createNode();
						NodeLayout bounds = layout.getNodeBounds(bendNode);
						bendNodes.add(bendNode);
						bounds.setSize(nodeSize,nodeSize);
						// Centers the bend node on the bend. With size 4, a bend at (10,20) gives
						// 4x4 bounds at (8,18).
						bounds.setLocation(pt.x-0.5*nodeSize, pt.y-0.5*nodeSize);
						Edge newE = layout.createEdge(last,bendNode);
						// Each partition edge maps back to its original edge. The lookups use this
						// map to tell partition edges from ordinary edges.
						edgeOwners.put(newE,edge);
						last = bendNode;
					}
					Edge newE = layout.createEdge(last,edge.target());
					edgeOwners.put(newE,edge);
					// The original end points move onto the first and last partition edges, so
					// they outlive the removal of the edge.
					layout.getEdgeLayout(newE).setTargetPoint(epath.getTargetPoint());
					layout.getEdgeLayout(bendNodes.firstNode().firstInEdge()).setSourcePoint(epath.getSourcePoint());
					// The hook runs while the original edge is still in the graph.
					layoutEdgeBends(layout,edge,bendNodes);
					layout.remove(edge);
				}
			}
			ec.next();
		}
		// Each provider is saved for restoreLayout, but it is wrapped only when the matching
		// switch is on.
		sourceNodeDP = layout.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
		if (sourceNodeDP!=null && isFixedRoute()) {
			k = PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY;
			layout.setDataProvider(k,new SourceFallbackProvider(this));
		}
		targetNodeDP = layout.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
		if (targetNodeDP!=null && isFixedRoute()) {
			k = PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY;
			layout.setDataProvider(k,new SecondaryFallbackProvider(this));
		}

		portDP = layout.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
		if (portDP!=null && isOverlapAllowed()) {
			k = PortConstraintKeys.SOURCE_GROUP_KEY;
			layout.setDataProvider(k,new CombinedLookup(this));
		}

		edgeDP = layout.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
		if (edgeDP!=null && isOverlapAllowed()) {
			k = PortConstraintKeys.TARGET_GROUP_KEY;
			layout.setDataProvider(k,new TargetGroupLookup(this));
		}

		k = getBendsKey();
		bendDP = layout.getDataProvider(k);
		if (bendDP!=null && isRestoreEnabled()) {
			layout.setDataProvider(getBendsKey(), new BendsLookup(this));
		}
	}

	protected void restoreLayout(AbstractGraphLayout layout) {
		Edge edge;
		Node2 n;
		EdgeBends bends;
		NodeCollection as;
		EdgeCursor ec = edgeOrder.edgeCursor();
		while (ec.valid()) {
			edge = ec.edge();
			layout.reInsertEdge(edge);
			layout.clearEdgeBends(edge);
			bends = layout.getEdgeLayout(edge);
			as = (NodeCollection) edgePaths.get(edge);
			ItemList lp = new ItemList();
			Node2 first = as.firstNode();
			Node2 last = as.lastNode();
			// Both end points must be read before the loop removes the bend nodes that the
			// partition edges hang on.
			Edge fe = first.firstInEdge();
			Point2D2 pt = layout.getEdgeLayout(last.firstOutEdge()).getTargetPoint();
			Point2D2 pl = layout.getEdgeLayout(first.firstInEdge()).getSourcePoint();
			// The path is built in order. With two bend nodes it is path(e0), center1, path(e1),
			// center2, path(e2).
			lp.addAll(layout.getEdgeBendsWithEnds(fe));
			for (NodeCursor nc2 = as.nodeCursor(); nc2.valid(); nc2.next()) {
				n = nc2.node();
				
//				aquire bounds ...
				NodeLayout bn = layout.getNodeBounds(n);
				
//				..make up path segment
				lp.add(new Point2D2(bn.getX()+0.5*bn.getWidth(),bn.getY()+0.5*bn.getHeight()));
				
//				path of the outgoing segment
				Edge le  = n.firstOutEdge();
				lp.addAll(layout.getEdgeBendsWithEnds(le));
				// The node is removed only after the path of its outgoing edge has been copied.
				layout.removeNode(n);
			}
			bends.setSourcePoint(pl);
			bends.setTargetPoint(pt);
			layout.setEdgeBends(edge,lp);
			ec.next();
		}
		Object k = getBendsKey();
		// The wrapper is removed and any saved provider is reinstated. The saved fields are then
		// nulled so the next run starts fresh.
		layout.removeDataProvider(k);
		if (bendDP!=null) {
			layout.setDataProvider(k,bendDP);
		}
		bendDP = null;
		k = PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY;
		layout.removeDataProvider(k);
		if (sourceNodeDP!=null) {
			layout.setDataProvider(k,sourceNodeDP);
		}
		sourceNodeDP=null;
		k = PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY;
		layout.removeDataProvider(k);
		if (targetNodeDP!=null) {
			layout.setDataProvider(k,targetNodeDP);
		}
		targetNodeDP=null;
		k = PortConstraintKeys.SOURCE_GROUP_KEY;
		layout.removeDataProvider(k);
		if (portDP != null) {
			k = PortConstraintKeys.SOURCE_GROUP_KEY;
			layout.setDataProvider(k,portDP);
		}
		portDP = null;
		k = PortConstraintKeys.TARGET_GROUP_KEY;
		layout.removeDataProvider(k);
		if (edgeDP != null) {
			k = PortConstraintKeys.TARGET_GROUP_KEY;
			layout.setDataProvider(k,edgeDP);
		}
		edgeDP = null;
		edgeOwners = null;
		edgePaths = null;
		edgeOrder = null;
	}

	/**
	 * Returns false only when the source has in-degree 1 and its in-edge is recorded in edgeMap,
	 * that is, when the source is a bend node.
	 */
	private boolean isEligibleSource(Edge edge,HashMap edgeMap) {
		Node2 sn = edge.source();
		if (sn.inDegree()==1) {
			Edge pe = sn.firstInEdge();
			Object val = edgeMap.get(pe);
			if (val!=null)  return false;
		}
		return true;
	}

	/**
	 * Returns false only when the target has out-degree 1 and its out-edge is recorded in edgeMap,
	 * that is, when the target is a bend node.
	 */
	private boolean isEligibleTarget(Edge edge,HashMap edgeMap) {
		Node2 tn = edge.target();
		if (tn.outDegree()==1) {
			Edge pe = tn.firstOutEdge();
			Object val = edgeMap.get(pe);
			if (val!=null)  return false;
		}
		return true;
	}

	public Keys getCoreLayouter() {
		return coreLayouter;
	}

	public void setCoreLayouter(Keys coreLayouter) {
		this.coreLayouter = coreLayouter;
	}

	public Keys getDelegate() {
		return getCoreLayouter();
	}

	public void setDelegate(Keys delegate) {
		setCoreLayouter(delegate);
	}

	public boolean isOverlapAllowed() {
		return overlapAllowed;
	}

	public void setOverlapAllowed(boolean overlapAllowed) {
		this.overlapAllowed = overlapAllowed;
	}

	public boolean isFixedRoute() {
		return fixedRoute;
	}

	public void setFixedRoute(boolean retainFixedRoute) {
		this.fixedRoute = retainFixedRoute;
	}

	public boolean isRestoreEnabled() {
		return restoreEnabled;
	}

	/**
	 * Specifies whether the data provider registered under the bends key
	 * is replaced by a lookup while the core layouter runs.
	 * 
	 * @param restoreBends If set to <code>true</code> the lookup is
	 *            installed, otherwise not.
	 */
	public void setRestoreEnabled(boolean restoreBends) {
		this.restoreEnabled = restoreBends;
	}

	/**
	 * Hook for subclasses, called after the bends of an edge were replaced
	 * by bend nodes and before the original edge is removed.
	 */
	protected void layoutEdgeBends( AbstractGraphLayout layout, Edge e, NodeCollection as) {
	}

	public Object getBendsKey() {
		return bendsKey;
	}

	/**
	 * A key is always needed, because it is used to fetch and later reinstate the bends provider.
	 */
	public void setBendsKey(Object key) {
		if (key==null) {
			throw new IllegalArgumentException("null");
		}
		this.bendsKey = key;
	}

	/**
	 * These accessors give the lookups access to private state. The values are set only between
	 * prepareLayout and restoreLayout.
	 */
	static HashMap getEdgeOwners(BendConverter bc) {
		return bc.edgeOwners;
	}

	static NodeMap getSourceNodeDP(BendConverter bc) {
		return bc.sourceNodeDP;
	}

	static boolean checkSource(BendConverter bc,Edge edge,HashMap edgeMap) {
		return bc.isEligibleSource(edge,edgeMap);
	}

	static NodeMap getTargetNodeDP(BendConverter bc) {
		return bc.targetNodeDP;
	}

	static boolean checkTarget(BendConverter bc,Edge edge,HashMap edgeMap) {
		return bc.isEligibleTarget(edge,edgeMap);
	}

	static NodeMap getPortDP(BendConverter bc) {
		return bc.portDP;
	}

	static NodeMap getEdgeDP(BendConverter bc) {
		return bc.edgeDP;
	}

	static NodeMap getBendDP(BendConverter bc) {
		return bc.bendDP;
	}
}
