package layout.hierarchic.sameLayer;

import app.layout.AbstractEdgeGeometry;

/**
 * The record of a node that keeps room above and below it for the routes of its layer.
 */
interface GeometryNodeData extends NodeData {
  AbstractEdgeGeometry getGeometry();
}
