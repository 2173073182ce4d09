package app.layout;

import app.geom.Geometry;

/**
 * The layout record of a node label: its box, and its model with the model parameter that fixes
 * the box relative to the node.
 */
public interface NodeLabelLayout {
	Geometry getBounds();

	Object getOwner();

	Generator getModel();

	Object getModelParameter();

	void setModelParameter(Object parameter);

	void setGeometry(Geometry geometry);

	default Geometry getGeometry() {
		return getBounds();
	}
}
