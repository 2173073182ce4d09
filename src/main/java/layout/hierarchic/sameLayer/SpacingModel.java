/*
 * Records, for one node, the x coordinates of ports fixed on its left and right sides. It answers
 * whether a proposed port placement comes closer than the gap to a neighbour on the same side. The
 * constructor fills one Assignment per recorded edge and two sorted position arrays; overlaps then
 * binary-searches the array for the placement's side.
 */
package layout.hierarchic.sameLayer;

import java.util.Arrays;

class SpacingModel {
  private final app.graph.Node2 node;
  private double[] rightPositions;
  private double[] leftPositions;
  private final double gap;
  /**
   * One Assignment per recorded edge, returned by getAssignment; edges with no matching flag have
   * no entry.
   */
  private final app.graph.EdgeMap assignments;

  // Collects the port positions at the node, split into left and right side, sorted for binary search.
  private SpacingModel(app.graph.Node2 node, LayoutContext edgeInfo, app.layout.AbstractGraphLayout c, double gap){
    boolean active = SameLayerOptions.active;
    LayoutDataProvider nodeData2;
    int offset;
    double point;

    this.node = node;
    this.gap = gap;
    assignments = app.util.Maps.createEdgeMap();

    NodeData nodeData = edgeInfo.getNodeData(node);
    int size = nodeData.getCount();
    // Sized in-degree plus the node data's count, room for the in-edges and the node data's extra
    // edges; the unused tail is dropped later.
    double[] array = new double[node.getInDegree() + size];
    offset = 0;
    int num = 0;
    app.graph.EdgeCursor inEdgesCursor = node.inEdges();
    while (inEdgesCursor.valid()) {
      app.graph.Edge edge = inEdgesCursor.edge();
      nodeData2 = edgeInfo.getEdgeData(edge);
      // An in-edge counts for the left side when its source flag matches value 2; its source
      // point's x is recorded.
      boolean flag = Placement.matches(nodeData2.getSourceFlag(), (byte) 2);
      if (active) {
        num = flag ? 1 : 0;
        break;
      }
      if(flag){
        point = c.getSourcePoint(edge).getX();
        assignments.put(edge, new Assignment(node, false, point, null));
        array[(offset++)] = point;
      }
      inEdgesCursor.next();
      if(active) break;
    }

    double[] rightPositions = new double[node.getOutDegree() + size];

    app.graph.EdgeCursor outEdgesCursor = node.outEdges();
    while(outEdgesCursor.valid()){
      app.graph.Edge edge = outEdgesCursor.edge();
      // An out-edge counts for the right side when its target flag matches value 1; its target
      // point's x is recorded.
      boolean flag = Placement.matches(edgeInfo.getEdgeData(edge).getTargetFlag(), (byte) 1);
      if(flag){
        point = c.getTargetPoint(edge).getX();
        assignments.put(edge, new Assignment(node, true, point, null));
        rightPositions[(num++)] = point;
      }
      outEdgesCursor.next();
      if(active) break;
    }

    // The node data's own edge list adds ports at whichever end of an edge touches this node.
    // Edges not incident to the node are skipped, and so are edges with no flag at that end.
    app.graph.PointCursor edgeCursor = nodeData.getEdgeCursor();
    while(edgeCursor != null){
      app.graph.Edge edge = (app.graph.Edge)edgeCursor.current();
      LayoutDataProvider data = edgeInfo.getEdgeData(edge);
      if (active) return;
      boolean source = edge.getSource() == node;
      assign: {
        if(source || edge.getTarget() == node){
          app.layout.FixableFlag flag2 = source ? data.getSourceFlag() : data.getTargetFlag();
          if(flag2 != null){
            // The coordinate comes from the end that lies at this node: the source point if the
            // node is the source, else the target point.
            double d = source ? c.getSourcePoint(edge).getX() : c.getTargetPoint(edge).getX();
            if(flag2.isLeft()){
              assignments.put(edge, new Assignment(node, false, d, null));
              array[(offset++)] = d;
              // a port placed on the left is not recorded on the right as well
              if(!active) break assign;
            }
            // Reached only when the flag is not left, so a port is placed on at most one side.
            if(flag2.isRight()){
              assignments.put(edge, new Assignment(node, true, d, null));
              rightPositions[(num++)] = d;
            }
          }
        }
      }
      edgeCursor = edgeCursor.next();
      if(active) break;
    }

    // Trim both arrays to the filled length and sort them, since overlaps relies on sorted input.
    this.leftPositions = new double[offset];
    System.arraycopy(array, 0, this.leftPositions, 0, offset);

    this.rightPositions = new double[num];
    System.arraycopy(rightPositions, 0, this.rightPositions, 0, num);

    Arrays.sort(this.leftPositions);
    Arrays.sort(this.rightPositions);
  }

  /**
   * A position missing from the array counts as an overlap. Otherwise the placement overlaps if
   * the left neighbour plus gap exceeds position minus leftGap, or the right neighbour minus gap
   * is below position plus rightGap. With positions 10, 20, 30, gap 5, position 20, leftGap 3 and
   * rightGap 6: 15 > 17 fails, 25 < 26 holds, so it overlaps.
   */
  public boolean overlaps(Placement ap){
    Assignment assignment = ap.getAssignment();
    double[] positions = assignment.isRight() ? this.getRightPositions(): this.getLeftPositions();

    int res = Arrays.binarySearch(positions,assignment.getPosition());
    if(res < 0) return true;

    return res > 0 && positions[res - 1] + this.gap > assignment.getPosition() - ap.getLeftGap() ||
          (res + 1 < positions.length && positions[res + 1] - this.gap < assignment.getPosition() + ap.getRightGap());
  }

  public Assignment getAssignment(app.graph.Edge edge){
    return (Assignment)this.assignments.get(edge);
  }

  public double[] getLeftPositions(){
    return this.leftPositions;
  }

  public app.graph.Node2 getNode(){
    return this.node;
  }

  public double[] getRightPositions(){
    return this.rightPositions;
  }

  /**
   * Package-level entry that delegates to the private constructor; the token is not read.
   */
  SpacingModel(app.graph.Node2 node, LayoutContext edgeInfo, app.layout.AbstractGraphLayout c, double gap, AccessToken token){
    this(node, edgeInfo, c, gap);
  }
}
