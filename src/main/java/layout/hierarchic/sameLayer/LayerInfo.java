package layout.hierarchic.sameLayer;

/**
 * The layer kind of a node as the grid sees it.
 */
interface LayerInfo {
  byte getLayer();
}
