/*
 * Orders edges by a float priority derived from each edge's source port. The priority is the
 * source point's coordinate scaled by 1/10000 plus the source node's offset; side flags of kind 4
 * and 8 use x instead of y and shift the value by 0.3. Before priorities are compared, when the
 * first edge's target has kind 12 or 13, edges whose source shares that kind go to the front for
 * 12 or to the back for 13.
 */
package layout.hierarchic.sameLayer;

import java.util.Comparator;

final class EdgeComparator implements Comparator {
  private final LayoutContext edgeInfo;
  private final app.layout.AbstractGraphLayout config;
  private final LayerList nodeInfo;

  public EdgeComparator(app.layout.AbstractGraphLayout config,LayerList nodeInfo,LayoutContext edgeInfo){
    this.config = config;
    this.edgeInfo = edgeInfo;
    this.nodeInfo = nodeInfo;
  }

  /**
   * No flag or a fixed flag uses y / 10000. Kind 4 gives 0.3 - x / 10000 and kind 8 gives -0.3 + x
   * / 10000, so x = 2000 yields 0.1 and -0.1 respectively. Any other kind uses y / 10000.
   */
  final float computePriority(app.graph.Edge edge){
    float f;
    boolean active = SameLayerOptions.active;

    app.layout.FixableFlag flag = edgeInfo.getEdgeData(edge).getSourceFlag();
    app.geom.Point2D2 p = config.getSourcePoint(edge);

    if(flag == null || flag.isFixed()){
      f = (float)(p.y / 10000d);
      if (!active)
        return f + edgeInfo.getNodeData(edge.getSource()).getOffset();
    }

    switch(flag.getKind()){
      case 4:
        f = 0.3f - (float)(p.x / 10000d);
        if (!active)
          return f + edgeInfo.getNodeData(edge.getSource()).getOffset();
        break;
      case 8:
        f = -0.3f + (float)(p.x / 10000d);
        if (!active)
          return f + edgeInfo.getNodeData(edge.getSource()).getOffset();
        break;
      default:
        f = (float)(p.y / 10000d);
        return f + edgeInfo.getNodeData(edge.getSource()).getOffset();
    }
    f = (float)(p.y / 10000d);
    return f + edgeInfo.getNodeData(edge.getSource()).getOffset();
  }

  public int compare(Object o1,Object o2){
    app.graph.Edge edge = (app.graph.Edge)o1;
    app.graph.Edge edge2 = (app.graph.Edge)o2;

    // Only the first edge's target kind decides whether the grouping rule applies.
    byte b = edgeInfo.getNodeData(edge.getTarget()).getKind();

    if(b == 12 || b == 13){
      boolean l = b == 12;
      NodeData nodeData = edgeInfo.getNodeData(edge.getSource());
      NodeData nodeData2 = edgeInfo.getNodeData(edge2.getSource());

      // With b = 12, an edge from a kind-12 source compared with one from another kind returns -1
      // and sorts first; with b = 13 the same case returns 1. If both or neither sources match,
      // the priority decides.
      if (b == nodeData.getKind() && b != nodeData2.getKind()) {
        return l ? -1 : 1;
      }
      else if (b != nodeData.getKind() && b == nodeData2.getKind()) {
        return l ? 1 : -1;
      }
    }
    return app.util.MathUtil.compare(this.computePriority(edge),this.computePriority(edge2));
  }
}
