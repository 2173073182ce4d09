/*
 * Layout listener whose assign callback ignores the graph and node it receives.
 */
package app.layout2;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.listeners.LayoutListener;

class NoopLayoutListener implements LayoutListener {
   private PortHost host;

   NoopLayoutListener(PortHost host) {
      this.host = host;
   }

   public void assign(AbstractGraphLayout graph, Node2 node) {
   }
}
