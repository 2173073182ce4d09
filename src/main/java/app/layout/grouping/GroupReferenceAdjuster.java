package app.layout.grouping;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

class GroupReferenceAdjuster extends StepAdapter
{
  private final NodeGroupLayout layout;

  GroupReferenceAdjuster(NodeGroupLayout layout)
  {
    this.layout = layout;
  }

  protected void prepareApply(AbstractGroupLayouter layouter, AbstractGraphLayout inputGraph, AbstractGraphLayout gis)
  {
    super.prepareApply(layouter, inputGraph, gis);
    // remove ref-points from the input graph
    if (inputGraph.getDataProvider(REF_KEY) != null) {
      inputGraph.removeDataProvider(REF_KEY);
    }
  }

  /**
   * Once assignProxyEdges has created the group node, it is appended to the layouter's nodes on
   * every call. This way the inner layout places it together with the reference points.
   */
  protected void prepareApply(AbstractGroupLayouter layouter, AbstractGraphLayout gis)
  {
    // add the group node to the nodes of the group layouter
    if (NodeGroupLayout.getGroupNode(layout) != null) {
      layout.nodes.add(NodeGroupLayout.getGroupNode(layout));
    }
    // set ref-points of the layouter
    NodeMap refMap = LayoutMath.referenceMap(layouter);
    if (refMap != null) {
      gis.setDataProvider(REF_KEY, refMap);
    }
    super.prepareApply(layouter, gis);
  }

}
