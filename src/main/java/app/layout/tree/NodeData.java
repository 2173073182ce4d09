package app.layout.tree;

/**
 * The per-node record the multi-parent helper reads under PlacementContext.DATA_KEY. It carries
 * no values yet, so every node gets the same treatment.
 */
class NodeData {
}
