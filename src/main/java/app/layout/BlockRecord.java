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

	/**
	 * The model that gives the boxes of this label on other edges.
	 */
	default LayoutDataFactory getShaper() {
		return getBox();
	}

	/**
	 * The record whose box the layout reads: this record.
	 */
	default BlockRecord getRoute() {
		return this;
	}

	/**
	 * The extent of the label box along its up direction turned by a right angle: its width.
	 */
	default double getLength() {
		return getGeometry().getWidth();
	}

	default BlockListener getLayer() {
		return getStyle();
	}

	default void setShape(Geometry geometry) {
		setGeometry(geometry);
	}
}
