package layout.hierarchic.sameLayer;

/**
 * What an {@link EdgeLayoutSpec} was arranged from.
 */
interface LayoutInfo {
}
