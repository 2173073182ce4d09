/*
 * Layout element that receives its node specification, layer index, nodes, sub-items and edges.
 * Edges are handed back and removed as cursors. It also exposes an owner and a margin, and takes
 * an annotation.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;
import app.graph.PointCursor;
import app.layout.ItemKey;

interface LayoutSink extends LayoutElement {
    void addNodeSpec(Layer specification);

    void setLayerIndex(int layerIndex);

    void addNodeItem(Node2 node);

    void addSubItem(Attributes attributes);

    PointCursor addEdgeItem(Edge edge);

    void setEdgeItems(PointCursor edgesCursor);

    ItemKey getOwner();

    /**
     * The room the item keeps around it.
     */
    ItemKey getMargin();

    void setAnnotation(Object annotation);
}
