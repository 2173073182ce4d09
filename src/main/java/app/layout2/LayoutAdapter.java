/*
 * Forwards layout checks and layout runs for a graph to the host given at construction, adding
 * nothing of its own.
 */
package app.layout2;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;

class LayoutAdapter implements Keys {

    private final LayoutHost host;

    LayoutAdapter(LayoutHost host) {
        this.host = host;
    }

    public boolean canLayout(AbstractGraphLayout graph) {
        return host.canLayoutCore(graph);
    }

    public void doLayout(AbstractGraphLayout graph) {
        host.doLayoutCore(graph);
    }
}
