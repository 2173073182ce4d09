/*
 * Runs the delegate layout, then moves each edge end point that lies outside its end node's
 * rectangle onto that rectangle's border. Every node's incident edges are visited, so an edge is
 * seen once from its source and once from its target, and each visit checks only the end at the
 * current node; a self-loop has both ends checked in one visit. The path is written back with
 * setPath after every visit.
 */
package app.graph.layout;

import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.route.connector.RouterState;

public class BoundaryClampStage
    extends DelegatingLayoutStage
{
  /**
   * Without a delegate any graph is accepted; otherwise the delegate decides.
   */
  public boolean canLayout(AbstractGraphLayout graph) {
    Keys m = getDelegate();
    return (m == null || m.canLayout(graph));
  }
  
  // moves edge end points that lie outside their node's bounds onto the bounds
  public void doLayout(AbstractGraphLayout graph){
    int flag = RouterState.flag;
    // The delegate lays out first; its end points are then clamped.
    doLayoutDelegate(graph);
    for (app.graph.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      app.graph.Node2 v = nc.node();
      
      for (app.graph.EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        app.graph.Edge edge0 = ec.edge();
        // The list includes both end points, so cell 0 is the source end and the last cell is the
        // target end.
        app.graph.ItemList points = graph.getEdgeBendsWithEnds(edge0);
        app.graph.Node2 source = edge0.source();
        
        if (source == v) {
          app.graph.PointCursor obj0 = points.getCell(0);
          Point2D2 p = (Point2D2)obj0.getValue();
          
          NodeLayout r = graph.getNodeBounds(v);
          double px = p.getX();
          double py = p.getY();
          double x_min = r.getX();
          double y_min = r.getY();
          
          // The test is inclusive, so a point lying exactly on the border is left as it is.
          boolean inside = py >= y_min && py <= y_min + r.getHeight() && px >= x_min && px <= x_min + r.getWidth();




          
          if (!inside) {
            clampPoint(r, obj0);
          }
        } 

        
        if (edge0.target() == v) {
          app.graph.PointCursor obj0 = points.getCell(points.size() - 1);
          Point2D2 p = (Point2D2)obj0.getValue();
          
          NodeLayout r = graph.getNodeBounds(v);
          double px = p.getX();
          double py = p.getY();
          double x_min = r.getX();
          double y_min = r.getY();
          
          boolean inside = py >= y_min && py <= y_min + r.getHeight() && px >= x_min && px <= x_min + r.getWidth();




          
          if (!inside) {
            clampPoint(r, obj0);
          }
        } 
        
        graph.setPath(edge0, points);

        
        if (flag != 0) {
          return;
        }
      } 
      
      if (flag != 0)
        break; 
    } 
  }
  
  /**
   * Clamps each coordinate separately; with bounds x 0, y 0, width 10, height 20, the point (15,
   * -5) first becomes (15, 0) and then (10, 0), a corner. Later checks test the original x and y
   * but build on p as already updated, so both corrections are kept.
   */
  private void clampPoint(NodeLayout r, app.graph.PointCursor pc) {
    Point2D2 p = (Point2D2)pc.getValue();
    double x_min = r.getX();
    double y_min = r.getY();
    double x = p.getX();
    double y = p.getY();

    
    if (y < y_min) {
      p = new Point2D2(p.x, y_min);
      pc.setValue(p);
    } 
    
    if (x < x_min) {
      p = new Point2D2(x_min, p.y);
      pc.setValue(p);
    } 
    
    if (y > y_min + r.getHeight()) {
      p = new Point2D2(p.x, y_min + r.getHeight());
      pc.setValue(p);
    } 
    
    if (x > x_min + r.getWidth()) {
      p = new Point2D2(x_min + r.getWidth(), p.y);

      
      pc.setValue(p);
    } 
  }
}
