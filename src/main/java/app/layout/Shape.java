package app.layout;

import app.geom.Geometry;

/**
 * A place a label model offers for a label: the box the label would get there.
 */
public interface Shape {
	Geometry getGeometry();
}
