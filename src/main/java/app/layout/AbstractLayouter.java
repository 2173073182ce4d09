package app.layout;

import app.geom.Bounds;
import app.geom.Geometry;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCursor;
import layout.group.GroupingLayouter;

/**
 * Base of the layouters that run their own placement, place, inside a stage that handles group
 * nodes. Before place runs, every node size is checked. Unless labels are ignored, every label box
 * is rebuilt from its model afterwards, so labels follow their moved nodes and edges.
 */
public abstract class AbstractLayouter implements Keys {
	private final LayoutStage stage;
	private boolean ignoreLabels;

	protected AbstractLayouter() {
		this.stage = new GroupingLayouter();
	}

	/**
	 * True when place can process the graph.
	 */
	public abstract boolean isApplicable(AbstractGraphLayout graph);

	/**
	 * Computes the layout of the graph.
	 */
	public abstract void place(AbstractGraphLayout graph);

	/**
	 * The stage that runs around place.
	 */
	public LayoutStage getStage() {
		return this.stage;
	}

	public boolean isIgnoreLabels() {
		return this.ignoreLabels;
	}

	public void setIgnoreLabels(boolean ignoreLabels) {
		this.ignoreLabels = ignoreLabels;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		this.stage.setDelegate(new NodeSizeCheckingLayouter(this));
		return this.stage.canLayout(graph);
	}

	public void doLayout(AbstractGraphLayout graph) {
		this.stage.setDelegate(new NodeSizeCheckingLayouter(this));
		this.stage.doLayout(graph);
		if (!this.ignoreLabels) {
			updateLabels(graph);
		}
	}

	void layoutCore(AbstractGraphLayout graph) {
		place(graph);
	}

	boolean canLayoutCore(AbstractGraphLayout graph) {
		return isApplicable(graph);
	}

	/**
	 * Rejects a graph with a node whose width or height is negative or not a number.
	 */
	static void checkNodeSizes(AbstractLayouter layouter, AbstractGraphLayout graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			NodeLayout box = graph.getNodeLayout(nc.node());
			if (!(box.getWidth() >= 0) || !(box.getHeight() >= 0)) {
				throw new IllegalArgumentException("Invalid node size " + box.getWidth() + " x " + box.getHeight() + " of " + nc.node());
			}
		}
	}

	/**
	 * Labels without a model, a parameter or a box are left as they are.
	 */
	private static void updateLabels(AbstractGraphLayout graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			NodeLabelLayout[] labels = graph.getNodePorts(node);
			for (int i = 0; i < labels.length; i++) {
				NodeLabelLayout label = labels[i];
				Geometry box = label.getGeometry();
				if (label.getModel() != null && label.getModelParameter() != null && box != null) {
					label.setGeometry(label.getModel().getLabelBounds(new Bounds(box.getWidth(), box.getHeight()),
						graph.getNodeLayout(node), label.getModelParameter()));
				}
			}
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			BlockRecord[] labels = graph.getIncidentEdges(edge);
			for (int i = 0; i < labels.length; i++) {
				BlockRecord label = labels[i];
				Geometry box = label.getGeometry();
				if (label.getBox() != null && label.getModelParameter() != null && box != null) {
					label.setGeometry(label.getBox().createEdgeRoute(new Bounds(box.getWidth(), box.getHeight()),
						graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()),
						label.getModelParameter()));
				}
			}
		}
	}
}
