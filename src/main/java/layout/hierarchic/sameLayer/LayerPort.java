package layout.hierarchic.sameLayer;

/**
 * The port context of a node record of a layered layout: where the edges of its node attach.
 */
public interface LayerPort {
}
