/*
 * Moves reference points onto the working graph. The three-argument prepareApply runs the
 * superclass step and then removes REF_KEY from the input graph. The two-argument prepareApply
 * installs the layouter's reference map on gis under REF_KEY before the superclass step runs.
 */
package app.layout.grouping;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

class ReferenceNodeAdjuster extends StepAdapter
{
  protected void prepareApply(AbstractGroupLayouter layouter, AbstractGraphLayout inputGraph, AbstractGraphLayout gis)
  {
    super.prepareApply(layouter, inputGraph, gis);
    // remove ref-points from the input graph
    if (inputGraph.getDataProvider(REF_KEY) != null) {
      inputGraph.removeDataProvider(REF_KEY);
    }
  }

  protected void prepareApply(AbstractGroupLayouter layouter, AbstractGraphLayout gis)
  {
    // set ref-points of the layouter
    NodeMap refMap = LayoutMath.referenceMap(layouter);
    if (refMap != null) {
      // When the layouter has no reference map, gis keeps whatever REF_KEY provider it already
      // had.
      gis.setDataProvider(REF_KEY, refMap);
    }
    super.prepareApply(layouter, gis);
  }

}
