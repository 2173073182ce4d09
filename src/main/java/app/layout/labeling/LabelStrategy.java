package app.layout.labeling;

import app.graph.ItemList;
import app.layout.AbstractGraphLayout;
import app.layout.LabelPlacementContext;

/**
 * Chooses the boxes of edge labels among the candidate places their label models offer.
 */
public interface LabelStrategy {
    /**
     * Sets the free space the next run places labels in.
     */
    void setContext(LabelPlacementContext context);

    /**
     * With overlap avoidance a label takes a place that overlaps no node and no other label
     * whenever its model offers one.
     */
    void setAvoidOverlap(boolean avoidOverlap);

    /**
     * Prefers places beside the edge path to places on it.
     */
    void setPreferSideways(boolean preferSideways);

    /**
     * Places the labels of the second list, edge labels (BlockRecord) of the graph, by setting
     * their boxes and model parameters. The labels of the first list keep their boxes and are
     * avoided like nodes.
     */
    void apply(AbstractGraphLayout graph, ItemList fixedLabels, ItemList labels);
}
