package layout.hierarchic.sameLayer;

/**
 * What a {@link NodeProcessor} step is given besides the graph and its layers.
 */
interface ProcessingContext {
}
