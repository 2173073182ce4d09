package app.layout;

import app.geom.Geometry;
import app.graph.Edge;
import app.graph.Node2;

/**
 * Creates and removes the label records of a layout graph. Node labels get a Generator model and
 * edge labels a LayoutDataFactory model; the model parameter is resolved from the given box.
 */
public interface RecordEditor {
	AbstractGraphLayout getLayoutGraph();

	NodeLabelLayout createEdge(Node2 node, Geometry geometry);

	NodeLabelLayout createEdgeWith(Node2 node, Geometry geometry, Generator model);

	void detachEdge(Node2 node, NodeLabelLayout label);

	BlockRecord createBlockOf(Edge edge, Geometry geometry);

	BlockRecord createBlockWith(Edge edge, Geometry geometry, LayoutDataFactory model, BlockListener placement);

	void detachBlock(Edge edge, BlockRecord label);
}
