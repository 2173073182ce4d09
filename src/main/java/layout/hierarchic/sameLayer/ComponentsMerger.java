package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;

/**
 * MergingLayerer calls merge once per component, passing the component's copy of the layers as the
 * source.
 */
public interface ComponentsMerger {

  /**
   * Merges the layers of an individually layered component into the target layers.
   *
   * @param graph The graph that contains the components to merge.
   * @param context  The {@link LayoutDataStore} of the layout.
   * @param sourceLayers The {@link LayerList} of the individual component.
   * @param targetLayers The {@link LayerList} instance to which the layers are merged.
   */
  void merge(AbstractGraphLayout graph, LayoutDataStore context, LayerList sourceLayers, LayerList
      targetLayers);
}
