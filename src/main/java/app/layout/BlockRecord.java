package app.layout;

import app.geom.Geometry;

/**
 * The layout record of an edge label: its box, its model with the model parameter that fixes the
 * box relative to the edge, and its preferred placement.
 */
public interface BlockRecord extends LabelHost {
	LayoutDataFactory getBox();

	Object getModelParameter();

	void setModelParameter(Object parameter);

	Geometry getGeometry();

	void setGeometry(Geometry geometry);

	BlockListener getStyle();

	byte getStyleByte();

	void setStyleByte(byte style);
}
