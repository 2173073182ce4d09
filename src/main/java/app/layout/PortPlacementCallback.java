/*
 * Callback with a single method that receives the layout graph and two node maps in order to place
 * ports.
 */
package app.layout;

import app.graph.NodeMap;

public interface PortPlacementCallback
  {
    public void placePorts(AbstractGraphLayout graph, NodeMap graph2Helper, NodeMap helper2Graph);
  }
