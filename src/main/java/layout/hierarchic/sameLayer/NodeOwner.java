package layout.hierarchic.sameLayer;

/**
 * A node that owns the object an {@link EdgeLayoutSpec} stands for.
 */
interface NodeOwner {
}
