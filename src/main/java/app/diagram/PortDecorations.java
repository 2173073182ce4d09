package app.diagram;

import app.graph.Group;
import app.graph.NodeMap;

/**
 * Joins NodeMap and Group into one type and adds no members.
 */
interface PortDecorations extends NodeMap,
        Group {
}
