/*
 * PortRing built from node bounds, with fixed scratch arrays for two indices, four indices and two
 * end nodes.
 */
package app.layout2;

import app.graph.Node2;
import app.layout.NodeLayout;

class CellBuffers extends PortRing {
   int[] pairIndices = new int[2];
   int[] quadIndices = new int[4];
   Node2[] endpoints = new Node2[2];

   CellBuffers(NodeLayout bounds) {
      super(bounds);
   }
}
