package layout.hierarchic.sameLayer;

/**
 * The layered graph a node record of a layered layout belongs to.
 */
public interface LayerGraph {
}
