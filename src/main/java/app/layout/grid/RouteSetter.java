/*
 * Contract for code that places a route: it receives a layer descriptor, a side, node bounds and a
 * port, and it reads and sets a bend cursor per edge.
 */
package app.layout.grid;

import app.graph.Edge;
import app.graph.Node2;
import app.graph.PointCursor;
import layout.hierarchic.sameLayer.Layer;
import layout.hierarchic.sameLayer.LayerPort;

interface RouteSetter {
   void setDescriptor(Layer descriptor);

   void setSide(int side);

   void setBounds(Node2 node);

   void setPort(LayerPort port);

   PointCursor getBendStart(Edge edge);

   void setBendStart(PointCursor cursor);
}
