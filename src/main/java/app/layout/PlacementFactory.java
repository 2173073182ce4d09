/*
 * Creates port candidates for an edge end, either from offsets and a model number, by index, or as
 * a default.
 */
package app.layout;

import app.graph.Edge;

public interface PlacementFactory {
	PortCandidate createPlacement(Edge edge, boolean atSource, double offsetX, double offsetY,
								  int model);

	PortCandidate createPlacementByIndex(Edge edge, boolean atSource, int index);

	PortCandidate createDefaultPlacement();
}
