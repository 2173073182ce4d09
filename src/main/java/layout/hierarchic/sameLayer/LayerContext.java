package layout.hierarchic.sameLayer;

/**
 * The ordering of one layer that the node comparators of the layer belong to.
 */
final class LayerContext {
}
