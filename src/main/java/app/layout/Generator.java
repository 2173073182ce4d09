package app.layout;

import app.geom.Bounds;
import app.geom.Geometry;
import app.graph.ItemList;

/**
 * The model of a node label: it turns a model parameter into the label box relative to the node,
 * and a box back into the parameter closest to it.
 */
public interface Generator {
	Object getDefaultParameter();

	/**
	 * The box of a label of the given size placed by the parameter on the node.
	 */
	Geometry getLabelBounds(Bounds size, NodeLayout owner, Object parameter);

	/**
	 * The positions the model allows for the label on the node, as Shape candidates.
	 */
	ItemList getLabelCandidates(NodeLabelLayout label, NodeLayout owner);

	/**
	 * The parameter whose box is the given one, or the nearest the model allows.
	 */
	Object createParameter(Geometry bounds, NodeLayout owner);
}
