/*
 * Layout stage that runs its delegate and then moves edge end points onto anchor figures from the
 * diagram model. Layout edges are turned into model edges through the EdgeRouter.ROUTE_KEY map,
 * and Figure.findAnchor looks up each end's anchor. In side mode, marked ends get the anchor
 * position added as a first or last bend. In group mode, ends that share an anchor are gathered
 * into NodeGroups and all receive one common point. Both modes convert positions through layer 0
 * of a PainterWrapper whose bounds are set to the bounds of the end node.
 */
package app.diagram;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.EdgeBends;
import app.layout.PortConstraintKeys;

final class EdgeAligner extends DelegatingLayoutStage {

  private final EdgeRouter owner;

  /**
   * Instantiate an edge aligner associated with the specified router.
   */
  private EdgeAligner(EdgeRouter owner) {
    super();
    this.owner = owner;
  }

  /**
   * Check whether the aligner can be applied to the specified layout.
   */
  public boolean canLayout(AbstractGraphLayout layout) {
    return canLayoutDelegate(layout);
  }

  /**
   * Apply the edge aligner to the specified layout.
   * @param layout the edge layout. This graph is being modified.
   */
  public void doLayout(AbstractGraphLayout layout) {
    // The delegate routes first, and the alignment below only adds bends to the routes it
    // produced.
    doLayoutDelegate(layout);
    // With side alignment on and Painter.flag false, only alignSides runs; without side alignment,
    // alignGroups runs.
    if (owner.isSideAligned()) {
      alignSides(layout);
      if(!Painter.flag) return;
    }
    alignGroups(layout);
  }
  /**
   * Moves the end points of edges with marked port constraints onto
   * the positions of their anchors.
   * @param layout the edge layout. This graph is being modified.
   */
  private void alignSides(AbstractGraphLayout layout) {
    boolean flag = Painter.flag;
    NodeMap routeMap = layout.getNodeMap(EdgeRouter.ROUTE_KEY);
    NodeMap sourceConstraints =
      layout.getNodeMap(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    NodeMap targetConstraints =
      layout.getNodeMap(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    if (routeMap != null && layout.nodeCount() > 0) {
      // All anchors are searched in the one Model that owns the node mapped to the first layout
      // node; the same map also translates layout edges to model edges below.
      Model model = (Model)((Node2)routeMap.get(layout.firstNode())).getGraph();
      PainterWrapper wrapper = new PainterWrapper(EdgeRouter.createTransform());
      Figure owner = wrapper.layer(0);
      EdgeCursor ec = layout.edgeCursor();
    do{    
      if(!ec.valid())break;    
      Edge aedge = ec.edge();
      Edge model1 = (Edge)routeMap.get(aedge);
      Figure sp = Figure.findAnchor(model, model1, true);
      if (sp != null) {
        // Having an anchor is not enough: EdgeRouter.isMarked must also accept the edge in the
        // source constraint map, or the routed end stays as it is.
        if (EdgeRouter.isMarked(sourceConstraints, aedge)) {
          NodeLayout model3 = layout.getNodeBounds(
              aedge.getSourceNode());
          // Arguments go in x, width, y, height order, the same order as every other setBounds
          // call in this class.
          wrapper.setBounds(model3.getX(), model3.getWidth(),
              model3.getY(), model3.getHeight());
          owner.setPosition(sp.getPoint());
          Point2D2 model4 = Figure.toPoint(owner);
          EdgeBends model5 = layout.getEdgeLayout(aedge);
          // The equality check keeps a repeated run from prepending the same anchor point a second
          // time.
          if (!model4.equals(model5.getFirstBend())) {
            model5.addFirstBend(model4);
          }
        }
      }
      Figure tp = Figure.findAnchor(model, model1, false);
      if (tp != null) {
        if (EdgeRouter.isMarked(targetConstraints, aedge)) {
          NodeLayout model3 = layout.getNodeBounds(
              aedge.getTargetNode());
          wrapper.setBounds(model3.getX(), model3.getWidth(),
              model3.getY(), model3.getHeight());
          owner.setPosition(tp.getPoint());
          Point2D2 model4 = Figure.toPoint(owner);
          EdgeBends model5 = layout.getEdgeLayout(aedge);

          // The target end is appended as a last bend, but only if it differs from the current
          // last bend.
          if (!model4.equals(model5.getLastBend())) {
            model5.addBend(model4);
          }
        }
      }
      ec.next();
    }while (!flag);
    }
  }  
  /**
   * Moves the end points of edges that share an anchor onto one common
   * point per anchor.
   */
  private void alignGroups(AbstractGraphLayout layout) {
    boolean flag = Painter.flag;
    NodeMap routeMap = layout.getNodeMap(EdgeRouter.ROUTE_KEY);
    if (routeMap != null && layout.nodeCount() > 0) {
      Model model = (Model)((Node2)routeMap.get(layout.firstNode())).getGraph();
      PainterWrapper erwrapper =
        new PainterWrapper(EdgeRouter.createTransform());
      Figure owner = erwrapper.layer(0);
      // Keys are anchor figures, so a figure that is the source anchor of one edge and the target
      // anchor of another shares a single group and a single point.
      HashMap ng = new HashMap();
      EdgeCursor ec = layout.edgeCursor();
      while (ec.valid()) {
        Edge aedge = ec.edge();
        Edge model2 = (Edge)routeMap.get(aedge);
        Figure fl = Figure.findAnchor(model, model2, true);
        
        if(flag)return;
         else if (fl != null) {
          NodeGroup group = (NodeGroup)ng.get(fl);
          if (group == null) {
            group = new NodeGroup();
            ng.put(fl, group);
          }
          // The shared point is computed when the group has no point yet, recomputed when it already
          // holds a source end, or when it holds target ends and this edge is not selected.
          // Otherwise the earlier point stays.
          if (group.getPoint() == null || group.hasFirst()
              || (group.hasLast() && !model.isSelected(model2))) {
            NodeLayout bounds = layout.getNodeBounds(
                aedge.getSourceNode());
            erwrapper.setBounds(bounds.getX(), bounds.getWidth(),
                bounds.getY(), bounds.getHeight());
            // The anchor point's owner derives the position from the edge's absolute source point,
            // inside the wrapper bounds set just above for the source node.
            owner.setPosition(
                fl.getPoint().getOwner().getPoint(erwrapper,
                            layout.getAbsoluteSourcePoint(aedge)));
            group.setPoint(Figure.toPoint(owner));
          }
          group.addFirst(aedge);
        }
        Figure rh = Figure.findAnchor(model, model2, false);
        if (rh != null) {
          NodeGroup group = (NodeGroup)ng.get(rh);
          if (group == null) {
            group = new NodeGroup();
            ng.put(rh, group);
          }
          // For example, if e1 leaves anchor A and e2 later enters A, the group already holds e1's
          // source end, so e2's target node recomputes the point and replaces e1's.
          if (group.getPoint() == null || group.hasFirst()
              || (group.hasLast() && !model.isSelected(model2))) {
            NodeLayout bounds = layout.getNodeBounds(
                aedge.getTargetNode());
            erwrapper.setBounds(bounds.getX(), bounds.getWidth(),
                bounds.getY(), bounds.getHeight());
            owner.setPosition(
                rh.getPoint().getOwner().getPoint(erwrapper,
                            layout.getAbsoluteTargetPoint(aedge)));
            group.setPoint(Figure.toPoint(owner));
          }
          group.addLast(aedge);
        }
        ec.next();
        if(flag)break;
      }
      // Bends are added only after every edge has been scanned, so each edge in a group gets the
      // group's final point: prepended for source ends and appended for target ends.
      for (NodeGroup group : (Collection<NodeGroup>) ng.values()) {
        groupLoop: while (true) {
          Iterator result = group.getFirstEdges();
          while (true) {
            if (result.hasNext()) {
              layout.getEdgeLayout((Edge)result.next()).addFirstBend(group.getPoint());
              if(flag) break;
              if(!flag) continue;
            }
            result = group.getLastEdges();
            break;
          }
          while (result.hasNext()) {
            layout.getEdgeLayout((Edge)result.next()).addBend(group.getPoint());
            if(flag) continue groupLoop;
            if(flag || flag) return;
          }
          break;
        }
      }
      return;
    }
  }

  EdgeAligner(EdgeRouter ar, AccessToken at) {
    this(ar);
  }
}
