/*
 * Defines the step that draws an already layered graph. draw receives the graph, the node
 * collection of each layer and the per-node layer ids, and the setters give the minimum distances
 * at the four borders. The keys name node maps on the graph.
 */
package app.layout2;

import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

public interface Drawer {
   Object NODE_BORDER_LEFT_KEY = "y.layout.hierarchic.Drawer.NODE_BORDER_LEFT";
   Object NODE_BORDER_RIGHT_KEY = "y.layout.hierarchic.Drawer.NODE_BORDER_RIGHT";
   Object NODE_BORDER_TOP_KEY = "y.layout.hierarchic.Drawer.NODE_BORDER_TOP";
   Object NODE_BORDER_BOTTOM_KEY = "y.layout.hierarchic.Drawer.NODE_BORDER_BOTTOM";
   Object NODE_DISTANCE_KEY = "y.layout.hierarchic.Drawer.NODE_DISTANCE";

   void draw(AbstractGraphLayout graph, NodeCollection[] layers, NodeMap layerIds);

   void setNodeMap(IntMap nodeMap);

   void setLeftBorder(double minDist);

   void setRightBorder(double minDist);

   void setBottomBorder(double minDist);

   void setTopBorder(double minDist);
}
