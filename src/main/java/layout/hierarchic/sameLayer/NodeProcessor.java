/*
 * Processes a graph's nodes with its layout data and layers, optionally given a ProcessingContext.
 */
package layout.hierarchic.sameLayer;

import app.layout.AbstractGraphLayout;

public interface NodeProcessor {
    void processNode(AbstractGraphLayout graph, LayoutDataStore data, LayerList layers);

    void processNodeWith(AbstractGraphLayout graph, LayoutDataStore data, LayerList layers, ProcessingContext context);
}
