package layout.hierarchic.sameLayer;

/**
 * An element of the layered graph that receives items.
 */
interface LayoutElement {
}
