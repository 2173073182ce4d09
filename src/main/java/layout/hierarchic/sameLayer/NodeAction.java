/*
 * Declares one step that acts on a graph, its layers and layout data.
 */
package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;

public interface NodeAction {
    void apply(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data);
}
