package app.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;
import app.util.GraphCopyFactory;

/**
 * The layout graph users create: it keeps a node box for every node, the bends and end offsets of
 * every edge, and the labels of both. A node without a stored box gets a 30 x 30 box at the
 * origin, and an edge without stored bends gets a straight path between the node centers.
 */
public class DefaultGraphLayout extends AbstractGraphLayout {
	private static final NodeLabelLayout[] NO_NODE_LABELS = new NodeLabelLayout[0];
	private static final BlockRecord[] NO_EDGE_LABELS = new BlockRecord[0];

	/**
	 * Label records by owner, and the owner of every label record. The label factory keeps them
	 * in step.
	 */
	public final Map nodeEdges = new HashMap();
	public final Map edgeBlocks = new HashMap();
	public final Map nodeLabelLayouts = new HashMap();
	public final Map edgeLabelLayouts = new HashMap();

	private final Map nodeLayouts = new HashMap();
	private final Map edgeLayouts = new HashMap();

	public DefaultGraphLayout() {
	}

	/**
	 * The box is created on first use, and the same instance is returned afterwards.
	 */
	public NodeLayout getNodeLayout(Node2 node) {
		NodeLayout layout = (NodeLayout) this.nodeLayouts.get(node);
		if (layout == null) {
			layout = new DefaultNodeStyle();
			this.nodeLayouts.put(node, layout);
		}
		return layout;
	}

	public EdgeBends getEdgeLayout(Edge edge) {
		EdgeBends layout = (EdgeBends) this.edgeLayouts.get(edge);
		if (layout == null) {
			layout = new PointPath();
			this.edgeLayouts.put(edge, layout);
		}
		return layout;
	}

	public NodeLabelLayout[] getNodePorts(Node2 node) {
		NodeLabelLayout[] labels = (NodeLabelLayout[]) this.nodeEdges.get(node);
		return labels == null ? NO_NODE_LABELS : labels;
	}

	public BlockRecord[] getIncidentEdges(Edge edge) {
		BlockRecord[] labels = (BlockRecord[]) this.edgeBlocks.get(edge);
		return labels == null ? NO_EDGE_LABELS : labels;
	}

	public Node2 getPortNode(NodeLabelLayout label) {
		return (Node2) this.nodeLabelLayouts.get(label);
	}

	public Edge getEdgeOwner(BlockRecord label) {
		return (Edge) this.edgeLabelLayouts.get(label);
	}

	protected RecordEditor createLayoutCache() {
		return new LabelLayoutAdder(this, null);
	}

	/**
	 * Copies are DefaultGraphLayouts; each copied node and edge takes over the box or the path of
	 * its original.
	 */
	protected GraphCopyFactory createRealizerFactory() {
		return new LayoutCopyFactory();
	}

	/**
	 * A factory whose copies are DefaultGraphLayouts holding the boxes and paths of the originals.
	 */
	public static GraphCopyFactory copyFactory() {
		return new LayoutCopyFactory();
	}

	/**
	 * Creates the copied elements and, when both graphs are layout graphs, copies node boxes and
	 * edge paths once all elements are mapped.
	 */
	static class LayoutCopyFactory implements GraphCopyFactory {
		public Node2 mapNode(Graph targetGraph, Node2 sourceNode) {
			return targetGraph.createNode();
		}

		public Edge mapEdge(Graph targetGraph, Node2 newSource, Node2 newTarget, Edge sourceEdge) {
			return targetGraph.createEdge(newSource, newTarget);
		}

		public Graph createGraph() {
			return new DefaultGraphLayout();
		}

		/**
		 * The maps go from each original element to its copy.
		 */
		public void onElementsMapped(Graph sourceGraph, Graph targetGraph, Map nodeMap, Map edgeMap) {
			if (!(sourceGraph instanceof AbstractGraphLayout) || !(targetGraph instanceof AbstractGraphLayout)) {
				return;
			}
			AbstractGraphLayout source = (AbstractGraphLayout) sourceGraph;
			AbstractGraphLayout target = (AbstractGraphLayout) targetGraph;
			for (Iterator it = nodeMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				NodeLayout from = source.getNodeLayout((Node2) entry.getKey());
				NodeLayout to = target.getNodeLayout((Node2) entry.getValue());
				to.setSize(from.getWidth(), from.getHeight());
				to.setLocation(from.getX(), from.getY());
			}
			for (Iterator it = edgeMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				EdgeBends from = source.getEdgeLayout((Edge) entry.getKey());
				EdgeBends to = target.getEdgeLayout((Edge) entry.getValue());
				to.clearBends();
				for (int i = 0; i < from.getBendCount(); i++) {
					Point2D2 bend = from.getBend(i);
					to.addCoordinates(bend.getX(), bend.getY());
				}
				to.addFirstBend(from.getFirstBend());
				to.addBend(from.getLastBend());
			}
		}

		/**
		 * The layout data is copied in onElementsMapped, so nothing is left to do here.
		 */
		public void onGraphCopied(Graph sourceGraph, Graph targetGraph) {
		}
	}
}
