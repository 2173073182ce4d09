/*
 * Assigns layer indices to the nodes of a layout graph while honouring per-node layer constraints
 * read from the graph's data providers. assignLayers copies the input into a private working graph
 * and gives each original node a working copy. Constraints become edges with minimum lengths and
 * weights, and nodes that must share a layer are merged into one copy whose group lists its
 * originals. When no constraint is found and no edge weights are supplied, each connected
 * component is layered by the inner layerer alone. Otherwise the inner layerer gives an initial
 * layering, original edges are modelled through dummy nodes, a weighted rank solver places each
 * component, and the ranks flow back to the originals through copyMap and groupMap.
 */
package app.layout2;

import java.util.HashMap;

import layout.hierarchic.sameLayer.NodeAction;
import layout.hierarchic.sameLayer.ConstraintFactory;
import layout.hierarchic.sameLayer.LayoutDataStore;
import layout.hierarchic.sameLayer.LayerList;
import layout.hierarchic.sameLayer.LayeredPlacer;
import app.layout.DefaultGraphLayout;
import app.layout.Keys;
import app.layout.AbstractGraphLayout;
import app.algo.SightCache;
import app.algo.TopologicalSort;
import app.algo.GraphConnectivity;
import app.algo.RankSolver;
import app.algo.GraphChecker;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.graph.IntMap;
import app.graph.EdgeMap;
import app.graph.EdgeGroup;
import app.graph.Edge;
import app.graph.NodeCursor;
import app.graph.EdgeCursor;
import app.graph.PointIterator;
import app.graph.ItemList;
import app.graph.Graph;
import app.util.GraphHider;
import app.util.SubgraphHider;

public class ConstraintLayering implements Layerer, NodeAction {
	/**
	 * Working-graph node that unconstrained nodes are tied after; prepareGraph gives it layer -1.
	 * Null when no kind-2 constraint was found.
	 */
	private Node2 startNode;
	/**
	 * Counterpart of startNode at the far end; prepareGraph sets its layer to the inner layering's
	 * count plus one.
	 */
	private Node2 endNode;
	/**
	 * Helper nodes made by createDummyNode; buildWeightedEdges reads their two successors and then
	 * deletes them.
	 */
	private NodeCollection dummyNodes;
	private Layerer layerer = new DefaultLayerer();
	/**
	 * Map from node key to the ItemList of constraint items for that node, or null when the input
	 * has no memento provider.
	 */
	private NodeMap layerConstraints;
	/**
	 * Maps each node's ID from NODE_ID_KEY, or the node itself when no ID provider exists, back to
	 * the original node, so constraint payloads can be resolved.
	 */
	private HashMap nodesByKey;
	private AbstractGraphLayout graph;
	private boolean shouldAdd = true;
	
	/**
	 * Per working-edge weight and minimum length fed to RankSolver; both maps are created fresh in
	 * applyConstraints on each run.
	 */
	private EdgeMap edgeWeights;
	private EdgeMap minLengths;
	/**
	 * For each working node, the NodeCollection of originals it stands for; it holds several after
	 * same-layer merges, and dummy nodes have none.
	 */
	private IntMap groupMap;
	/**
	 * Initial layers of working nodes from the inner layerer, used by routeEdge to orient edges.
	 */
	private IntMap layerIndex;
	/**
	 * On the input graph: original node to its current working copy; re-pointed when copies are
	 * merged.
	 */
	private IntMap copyMap;
	/**
	 * Key of an optional provider giving each input edge an integer weight; without it each edge
	 * is weighted 1 in routeEdge and createDummyNode.
	 */
	public static final String EDGE_WEIGHTS_DP_KEY = "y.layout.hierarchic.ConstraintLayerer.EDGE_WEIGHTS_DPKEY";
	
	private NodeMap edgeWeightMap;
	/**
	 * Weight of the edges tying a dummy to its endpoints; reset to 0 per run, raised by one per
	 * distance constraint and by the node count plus 10 in prepareEdges.
	 */
	private int spacing;
	/**
	 * Input edges split by prepareGraph according to whether their endpoint copies lay in
	 * different components.
	 */
	private EdgeGroup crossComponentEdges;
	private EdgeGroup sameComponentEdges;
	/**
	 * When true, assignLayers keeps the first solver result and skips the buildWeightedEdges pass.
	 */
	private boolean compactMode;
	public Layerer getInnerLayerer() {
		return this.layerer;
	}
	
	public void setInnerLayerer( Layerer layerer ) {
		this.layerer = layerer;
	}
	
	public ConstraintLayering( Layerer layerer ) {
		this.layerer = layerer;
	}
	
	public ConstraintLayering() {
		this(new DefaultLayerer());
		((DefaultLayerer)layerer).setMode((byte)2);
	}
	
	public boolean isCompactMode() {
		return this.compactMode;
	}
	
	public void setCompactMode( boolean mode ) {
		this.compactMode = mode;
	}
	
	/**
	 * Writes each input node's layer into layerMap and returns the layer count of whichever path
	 * runs; throws IllegalArgumentException when the constraints form a cycle.
	 */
	public int assignLayers( AbstractGraphLayout sp, IntMap layerMap, EdgeGroup backloopEdges ) {
		this.graph = new DefaultGraphLayout();
		SightCache.copy(sp, this.graph);
		NodeMap layerMap0 = sp.getDataProvider(ConstraintFactory.MEMENTO_KEY);
		if (layerMap0 != null) {
			layerConstraints = (NodeMap) layerMap0.get(ConstraintFactory.MEMENTO_KEY);
		} else {
			layerConstraints = null;
		}
		NodeMap correspondingNodes = sp.getDataProvider(Keys.NODE_ID_KEY);
		nodesByKey = new HashMap();
		
		edgeWeightMap = sp.getDataProvider(EDGE_WEIGHTS_DP_KEY);
		copyMap = sp.createNodeMap();
		groupMap = this.graph.createNodeMap();
		// Reset before applyConstraints, which may raise it.
		spacing = 0;
		if (correspondingNodes != null) {
			NodeCursor nc = sp.nodes();
			while (nc.ok()) {
				Node2 node = nc.node();
				Object key = correspondingNodes.get(node);
				nodesByKey.put(key, node);
				nc.next();
				if ((Flags.mode != 0)) {
					break;
				}
			}
		} else {
			NodeCursor nc = sp.nodes();
			while (nc.ok()) {
				Node2 node = nc.node();
				nodesByKey.put(node, node);
				nc.next();
				if ((Flags.mode != 0)) {
					break;
				}
			}
		}
		// Must run before the branch below: it creates the working copies, fills copyMap and
		// clears shouldAdd when any node carries constraints.
		applyConstraints(sp);
		if (shouldAdd ) {
			if (edgeWeightMap == null) {
				sp.disposeNodeMap(copyMap);
				// No constraints and no edge weights: each connected component of the input is
				// layered by the inner layerer alone.
				return layerComponents(sp, layerMap, backloopEdges);
			}
		}
		checkNoCircularConstraints();
		prepareGraph((Graph) sp);
		prepareEdges(sp);
		
		int layers = layerSubgraphs(sp, layerMap);
		
		if (!compactMode ) {
			// Second pass replaces dummies with direct edges whose lengths come from the first
			// result, then solves again.
			buildWeightedEdges(sp, layerMap);
			layers = layerSubgraphs(sp, layerMap);
		}
		
		addLayerEdges(sp, layerMap, backloopEdges);
		
		sp.disposeNodeMap(copyMap);
		nodesByKey.clear();
		return layers;
	}
	
	
	private void buildWeightedEdges( AbstractGraphLayout sp, IntMap layerMap ) {
		NodeCursor nc;
		Node2 dummy;
		IntMap iMap;
		int i;
		NodeCollection sameLayerDummies = new NodeCollection();
		int count = 0;
		HashMap hashMap = new HashMap();
		HashMap hashMap2 = new HashMap();
		// The first and second successors are the two working nodes the dummy joined; they are
		// recorded before the dummies are deleted.
		for (nc = dummyNodes.nodeCursor(); nc.ok(); nc.next()) {
			dummy = nc.node();
			NodeCursor cursor2 = dummy.successors();
			Node2 node2 = cursor2.node();
			cursor2.next();
			Node2 node3 = cursor2.node();
			hashMap.put(dummy, node2);
			hashMap2.put(dummy, node3);
		}
		
		for (nc = dummyNodes.nodeCursor(); nc.ok(); nc.next()) {
			dummy = nc.node();
			graph.removeNode(dummy);
		}
		
		for (nc = dummyNodes.nodeCursor(); nc.ok(); nc.next()) {
			dummy = nc.node();
			Node2 node2 = (Node2) hashMap.get(dummy);
			Node2 node3 = (Node2) hashMap2.get(dummy);
			// Each endpoint's layer is read from the first original in its group.
			int d2 = layerMap.getInt(((NodeCollection) groupMap.get(node2)).firstNode());
			int d3 = layerMap.getInt(((NodeCollection) groupMap.get(node3)).firstNode());
			if (node2 == node3) {
				continue;
			}
			// Example: layers 3 and 5 give an edge from the layer-3 node to the layer-5 node with
			// minimum length 2 and weight 1; equal layers wait for the ordering pass below.
			if (d2 == d3) {
				sameLayerDummies.add(dummy);
			} else {
				if (d2 < d3) {
					if (node2.getEdgeTo(node3) == null) {
						Edge e = graph.createEdge(node2 ,node3);
						minLengths.setInt(e, d3 - d2);
						edgeWeights.setInt(e, 1);
						count++;
					}
				} else if (node2.getEdgeFrom(node3) == null) {
					Edge e = graph.createEdge(node3 ,node2);
					minLengths.setInt(e, d2 - d3);
					edgeWeights.setInt(e, 1);
					count++;
				}
			}
		}
		
		// Topological ranks of the dummy-free graph orient each waiting same-layer pair from lower
		// to higher rank, as an edge with minimum length 1 and weight 100.
		iMap = graph.createNodeMap();
		TopologicalSort.toRanks(TopologicalSort.compute(graph), iMap);
		for (nc = sameLayerDummies.nodeCursor(); nc.ok(); nc.next()) {
			dummy = nc.node();
			Node2 node2 = (Node2) hashMap.get(dummy);
			i = iMap.getInt(node2);
			Node2 node3 = (Node2) hashMap2.get(dummy);
			int d3 = iMap.getInt(node3);
			if ((Flags.mode != 0)) {
				return;
			}
			
			if (i <= d3) {
				if (node2.getEdgeTo(node3) == null) {
					Edge e = graph.createEdge(node2 ,node3);
					minLengths.setInt(e, 1);
					edgeWeights.setInt(e, 100);
					count++;
				}
			} else if (node2.getEdgeFrom(node3) == null) {
				Edge e = graph.createEdge(node3 ,node2);
				minLengths.setInt(e, 1);
				edgeWeights.setInt(e, 100);
				count++;
			}
		}
		graph.disposeNodeMap(iMap);
	}

	private void addLayerEdges( AbstractGraphLayout sp, IntMap layerMap, EdgeGroup backloopEdges ) {
		// Adds the input edges that OrderedKey.reversedEdges reports for the final layerMap.
		backloopEdges.addAll(OrderedKey.reversedEdges(sp, layerMap));
	}

	private void prepareEdges( AbstractGraphLayout sp ) {
		dummyNodes = new NodeCollection();
		// Since spacing is at least the node count plus 10, dummy ties outweigh the default edge
		// weight of 1.
		spacing += (sp.nodeCount() + 10);
		EdgeCursor ec;
		Edge e;
		// Same-component edges are routed before cross-component ones; the flag passed to
		// routeEdge marks which group an edge came from.
		for (ec = sameComponentEdges.edgeCursor(); ec.ok(); ec.next()) {
			e = ec.edge();
			Node2 node1 = (Node2) copyMap.get(e.source());
			Node2 node2 = (Node2) copyMap.get(e.target());
			routeEdge(node1, node2, e, false);
			if ((Flags.mode != 0)) {
				break;
			}
		}
		
		for (ec = crossComponentEdges.edgeCursor(); ec.ok(); ec.next()) {
			e = ec.edge();
			Node2 node1 = (Node2) copyMap.get(e.source());
			Node2 node2 = (Node2) copyMap.get(e.target());
			routeEdge(node1, node2, e, true);
			if ((Flags.mode != 0)) {
				break;
			}
		}
	}

	private void routeEdge( Node2 source, Node2 target, Edge e, boolean forward ) {
		int sl = layerIndex.getInt(source);
		int tl = layerIndex.getInt(target);
		Edge edge = source.getEdge(target);
		// An edge already joins the copies: only its weight is raised to the larger of this edge's
		// weight and the stored one, so a repeated edge adds no dummy.
		if (edge != null) {
			int v = Math.max(edgeWeightMap == null ? 1 : edgeWeightMap.getInt(e), edgeWeights.getInt(edge));
			edgeWeights.setInt(edge, v);
		} else {
			if (source == target) {
				return;
			} else if (sl < tl) {
				createDummyNode(source, target, e, false, false);
			} else if (sl == tl) {
				// Same initial layer: both ties get weight spacing and length 0.
				createDummyNode(source, target, e, true, true);
			} else {
				createDummyNode(target, source, e, false, true);
			}
		}
	}

	// adds a dummy node with an edge to each of the two given nodes
	private void createDummyNode( Node2 source, Node2 target, Edge e, boolean isFrontNode, boolean reverse ) {
		Node2 backloopNode = graph.createNode();
		dummyNodes.add(backloopNode);
		Edge e1 = graph.createEdge(backloopNode ,source);
		int w = edgeWeightMap == null ? 1 : edgeWeightMap.getInt(e);
		edgeWeights.setInt(e1, spacing);
		minLengths.setInt(e1, 0);
		// The second tie takes the original edge's weight and length 1, except for a front node,
		// where it matches the first tie.
		Edge e2 = graph.createEdge(backloopNode ,target);
		edgeWeights.setInt(e2, isFrontNode ? spacing : w);
		minLengths.setInt(e2, isFrontNode ? 0 : 1);
	}

	/**
	 * Computes an initial layering of the working graph into layerIndex, from which routeEdge
	 * orients edges.
	 */
	private void prepareGraph( Graph sp ) {
		layerIndex = graph.createNodeMap();
		crossComponentEdges = new EdgeGroup();
		sameComponentEdges = new EdgeGroup();
		
		EdgeGroup backloopEdges = new EdgeGroup();
		EdgeGroup temoraryEdges = new EdgeGroup();
		GraphHider contractor = new GraphHider(graph);
		// Anchor edges added in applyConstraints are hidden so component detection and the inner
		// layerer ignore them; unhideAll restores them.
		if (startNode != null) {
			contractor.hide(startNode.adjacentEdges());
		}
		if (endNode != null) {
			contractor.hide(endNode.adjacentEdges());
		}
		
		IntMap intMap = graph.createNodeMap();
		// Components are computed before the temporary edges below are added, so each input edge
		// is classed by the constraint edges alone.
		GraphConnectivity.connectedComponents(graph, intMap);
		for (EdgeCursor ec = sp.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			Node2 source = (Node2) copyMap.get(e.source());
			Node2 target = (Node2) copyMap.get(e.target());
			if ((Flags.mode != 0)) {
				break;
			}
			if (source == target) {
				continue;
			}
			int s1 = intMap.getInt(source);
			int t1 = intMap.getInt(target);
			// Temporary copy of each non-loop input edge so the inner layerer sees the input's
			// structure; removed again below.
			Edge e1 = graph.createEdge(source ,target);
			temoraryEdges.add(e1);
			if (s1 != t1) {
				crossComponentEdges.add(e);
			} else {
				sameComponentEdges.add(e);
			}
		}
		
		// Edges added by makeConnected are temporary too.
		temoraryEdges.addAll(GraphConnectivity.makeConnected(graph));
		int layers = layerer.assignLayers(graph, layerIndex, backloopEdges);
		// undo the reversals made by the inner layerer
		for (EdgeCursor ec = backloopEdges.edgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			graph.reverseEdge(e);
			if ((Flags.mode != 0)) {
				break;
			}
		}
		for (EdgeCursor ec = temoraryEdges.edgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			graph.removeEdge(e);
			if ((Flags.mode != 0)) {
				break;
			}
		}
		contractor.unhideAll();
		// Anchors sit outside the inner layering: start at -1, end one past its reported count.
		if (startNode != null) {
			layerIndex.setInt(startNode ,-1);
		}
		
		if (endNode != null) {
			layerIndex.setInt(endNode ,layers + 1);
		}
		graph.disposeNodeMap(intMap);
	}

	private int layerSubgraphs( AbstractGraphLayout source, IntMap k ) {
		IntMap componenIndex = this.graph.createNodeMap();
		IntMap tmpK = source.createNodeMap();
		IntMap intMap3;
		int components = GraphConnectivity.connectedComponents(this.graph, intMap3 = this.graph.createNodeMap());
		SubgraphHider sliceManager =
				new SubgraphHider(this.graph, intMap3);
		for (int component = 0; component < components; component++) {
			// Selecting one component lets RankSolver place each component on its own.
			sliceManager.select(new Integer(component));
			RankSolver.assign(this.graph, componenIndex, edgeWeights, minLengths);
			for (NodeCursor nc = this.graph.nodes(); nc.ok(); nc.next()) {
				Node2 n1 = nc.node();
				int layer = componenIndex.getInt(n1);
				// Dummy nodes have no group and are skipped; a merged node passes its rank to
				// every original it stands for.
				NodeCollection coGroup = (NodeCollection)groupMap.get(n1);
				if ((Flags.mode != 0)) {
					break;
				}
				if (coGroup != null) {
					for (NodeCursor nc2 = coGroup.nodeCursor(); nc2.ok(); nc2.next()) {
						Node2 n2 = nc2.node();
						tmpK.setInt(n2, layer);
						if ((Flags.mode != 0)) {
							break;
						}
					}
				}
			}
		}
		// LayerNormalizer turns the raw ranks into the values written to k and returns the depth
		// that assignLayers reports.
		int deepest = new LayerNormalizer().normalize(source, tmpK, k);
		source.disposeNodeMap(tmpK);
		this.graph.disposeNodeMap(componenIndex);
		this.graph.disposeNodeMap(intMap3);
		sliceManager.restore();
		return deepest;
	}

	/**
	 * Returns the largest value any component's inner layering reports.
	 */
	private int layerComponents( AbstractGraphLayout source, IntMap k, EdgeGroup backloopEdges ) {
		IntMap componentIndex = source.createNodeMap();
		int components = GraphConnectivity.connectedComponents(source, componentIndex);
		SubgraphHider sliceManager = new SubgraphHider(source, componentIndex);
		int deepest = 0;
		for (int component = 0; component < components; component++) {
			sliceManager.select(new Integer(component));
			deepest = Math.max(deepest, layerer.assignLayers(source, k, backloopEdges));
			if ((Flags.mode != 0)) {
				return deepest;
			}
		}
		sliceManager.restore();
		source.disposeNodeMap(componentIndex);
		return deepest;
	}

	/**
	 * Called after applyConstraints, when the working graph holds the constraint and anchor edges;
	 * a cycle among them cannot be satisfied.
	 */
	protected void checkNoCircularConstraints() {
		if (!GraphChecker.isAcyclic(this.graph)) {
			throw new IllegalArgumentException("Circular constraints detected");
		}
	}

	private void applyConstraints( AbstractGraphLayout s ) {
		EdgeMap constraints = this.graph.createEdgeMap();
		edgeWeights = this.graph.createEdgeMap();
		minLengths = this.graph.createEdgeMap();
		NodeMap assignmentMap = s.getDataProvider(Keys.NODE_ID_KEY);
		EdgeGroup newEdges = new EdgeGroup();
		IntMap backNodes = this.graph.createNodeMap();
		IntMap frontNodes = this.graph.createNodeMap();
		IntMap fixedNodes = this.graph.createNodeMap();
		startNode = null;
		endNode = null;
		shouldAdd = true;
	
		for (NodeCursor nc = s.nodes(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			Node2 nodeCopy = getCopyNode(node);
			if ((Flags.mode != 0)) {
				break;
			}
			if (layerConstraints == null) {
				continue;
			}
			// Constraints are keyed by node ID when an ID provider exists, else by the node,
			// matching how nodesByKey was built.
			Object key = assignmentMap != null ? assignmentMap.get(node) : node;
			ItemList constraintList = (ItemList) layerConstraints.get(key);
			if (constraintList == null) {
				continue;
			}
			// A node with constraints disables the plain per-component fallback.
			shouldAdd = false;
			for (PointIterator constraintCursor = constraintList.cursor(); constraintCursor.ok(); constraintCursor.next()) {
				Object mo = constraintCursor.current();
				if (mo instanceof TypedValue) {
					TypedValue key0 = (TypedValue) mo;
					Object constrainedNodeKey = key0.getPayload();
					Node2 constrainedNode = getCopyNode((Node2) this.nodesByKey.get(constrainedNodeKey));
					switch (key0.getKind()) {
						case 0:
							// both nodes are merged into one below
							if ((nodeCopy != null) && (constrainedNode != null)) {
								Edge e = this.graph.createEdge(nodeCopy ,constrainedNode);
								newEdges.add(e);
								constraints.setBool(e, true);
							}
							break;
						// Edge from this node to the constrained node with minimum length getIndex
						// and weight 0; case 1 builds the reverse edge and takes its weight from
						// getExtra.
						case -1:
							if ((nodeCopy != null) && (constrainedNode != null)) {
								int d = key0.getIndex();
								Edge e = this.graph.createEdge(nodeCopy ,constrainedNode);
								minLengths.setInt(e, d);
								edgeWeights.setInt(e, 0);
								spacing++;
							}
							break;
						case 1:
							if ((nodeCopy != null) && (constrainedNode != null)) {
								int d = key0.getIndex();
								Edge e = this.graph.createEdge(constrainedNode ,nodeCopy);
								minLengths.setInt(e, d);
								edgeWeights.setInt(e, key0.getExtra());
								spacing++;
							}
							break;
						// The first node asking for the front becomes startNode; later ones get
						// merge edges to it, so all end up in its copy. Case -2 does the same for
						// endNode.
						case 2:
							if (nodeCopy != null) {
								if (startNode == null) {
									startNode = nodeCopy;
								} else {
									Edge e = this.graph.createEdge(nodeCopy ,startNode);
									newEdges.add(e);
									constraints.setBool(e, true);
								}
								frontNodes.setBool(nodeCopy, true);
							}
							break;
						case -2:
							if (nodeCopy != null) {
								if (endNode == null) {
									endNode = nodeCopy;
								} else {
									Edge e = this.graph.createEdge(nodeCopy ,endNode);
									newEdges.add(e);
									constraints.setBool(e, true);
								}
								backNodes.setBool(nodeCopy, true);
							}
							break;
					}
				}
			}
		}
		

		// Each node not marked as front gets an edge from startNode with minimum length 1 and
		// weight 0.
		if (startNode != null) {
			for (NodeCursor nc = this.graph.nodes(); nc.ok(); nc.next()) {
				Node2 currentNode = nc.node();
				if (!frontNodes.getBool(currentNode) && !fixedNodes.getBool(currentNode)) {
					Edge e = graph.createEdge(startNode ,currentNode);
					minLengths.setInt(e, 1);
					edgeWeights.setInt(e, 0);
				}
				if ((Flags.mode != 0)) {
					break;
				}
			}
		}
		
		if (endNode != null) {
			for (NodeCursor nc = this.graph.nodes(); nc.ok(); nc.next()) {
				Node2 currentNode = nc.node();
				if (!backNodes.getBool(currentNode) && !fixedNodes.getBool(currentNode)) {
					Edge e = graph.createEdge(currentNode ,endNode);
					minLengths.setInt(e, 1);
					edgeWeights.setInt(e, 0);
				}
				if ((Flags.mode != 0)) {
					break;
				}
			}
		}
		
		// Example: merge edges A to B and B to C first merge B into A, turning B to C into A to C,
		// which then merges C; A's group ends with all three originals.
		for (EdgeCursor ec = newEdges.edgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			Node2 source = e.source();
			Node2 target = e.target();
			// Removed before redirecting so it is not itself moved onto source; later merge edges
			// are read with their possibly redirected endpoints.
			graph.removeEdge(e);
			if ((Flags.mode != 0)) {
				return;
			}
			
			// merge the target into the source unless the edge has become a self-loop
			if (source != target || !constraints.getBool(e)) {
				EdgeGroup outEdges = new EdgeGroup(target.outEdges());
				EdgeCursor ec2 = outEdges.edgeCursor();
				
				while (ec2.ok()) {
					Edge ee = ec2.edge();
					graph.changeEdge(ee, source, ee.target());
					ec2.next();
					if ((Flags.mode != 0)) {
						break;
					}
					
				}
				outEdges = new EdgeGroup(target.inEdges());
				for (EdgeCursor ec2_ = outEdges.edgeCursor(); ec2_.ok(); ec2_.next()) {
					Edge ee = ec2_.edge();
					graph.changeEdge(ee, ee.source(), source);
					if ((Flags.mode != 0)) {
						break;
					}
					
				}
				// Originals of the absorbed copy join source's group and are re-pointed in
				// copyMap, so later lookups reach the surviving node.
				NodeCollection copies0 = (NodeCollection) groupMap.get(target);
				NodeCollection copies1 = (NodeCollection) groupMap.get(source);
				
				if (copies0 != null) {
					for (NodeCursor nc = copies0.nodeCursor(); nc.ok(); nc.next()) {
						Node2 n2 = nc.node();
						copies1.add(n2);
						copyMap.set(n2, source);
						if ((Flags.mode != 0)) {
							break;
						}
						
					}
				}
				// Anchors follow the merge so they never refer to a removed node.
				if (target == this.endNode) {
					this.endNode = source;
				}
				
				if (target == startNode) {
					startNode = source;
				}
				
				graph.removeNode(target);
			}
			
		}
		
		graph.disposeEdgeMap(constraints);
		graph.disposeNodeMap(backNodes);
		graph.disposeNodeMap(fixedNodes);
		graph.disposeNodeMap(frontNodes);
	}

	/**
	 * Returns the working copy of an original, creating it on first use with a one-member group;
	 * null gives null, which the constraint cases check.
	 */
	private Node2 getCopyNode(Node2 node0) {
		if (node0 == null) {
			return null;
		}
		Node2 node = (Node2) copyMap.get(node0);
		if (node == null) {
			node = graph.createNode();
			copyMap.set(node0, node);
			NodeCollection collection = new NodeCollection();
			collection.add(node0);
			groupMap.set(node, collection);
		}
		return node;
	}
	
	/**
	 * Node action entry point: a LayeredPlacer built around this layerer does the work.
	 */
	public void apply( AbstractGraphLayout layout, LayerList model, LayoutDataStore factory ) {
		LayeredPlacer placer = new LayeredPlacer(this);
		placer.apply(layout, model, factory);
	}
	
	public static ConstraintFactory createKey( Graph graph ) {
		return new DefaultLayerConstraintFactory(graph);
	}
}
