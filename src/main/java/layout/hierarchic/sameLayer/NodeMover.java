/*
 * Temporarily reroutes a group of edges from a fixed node to a node newly created in a given
 * layer, then undoes it. canMove asks whether the first edge's end at the fixed node carries a
 * fixed flag; moveNode creates the node and takes the group edges out of the graph; applyResult
 * removes that node and reinserts the edges, so it needs a prior moveNode to have set movingNode.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

// Moves the fixed end of an edge group onto a newly created node.
class NodeMover implements MoveOperation {
    private final Node2 fixedNode;
    private final EdgeGroup edges;
    private Node2 movingNode;
    private Edge edge;

    NodeMover(Node2 fixedNode, EdgeGroup edges) {
        this.fixedNode = fixedNode;
        this.edges = edges;
        this.edge = edges.firstEdge();
    }

    /**
     * The first edge decides direction: reversed when the fixed node is its target.
     */
    boolean isReversed() {
        return this.edge.target() == this.fixedNode;
    }

    Node2 moveNode(AbstractGraphLayout graph, Layer layer, ItemFactory factory) {
        boolean continueFlow = ControlFlags.continueFlow;
        boolean reversed = this.isReversed();
        this.movingNode = factory.createNode(layer, (Object) this.edge);
        Node2 source = reversed ? this.movingNode : this.fixedNode;
        Node2 target = reversed ? this.fixedNode : this.movingNode;
        // keepsSource is true exactly when the edge's current source is passed again as source, so
        // the two flags mark which original end stays; the loop below uses the same true/false
        // pattern.
        boolean keepsSource = this.edge.source() == source;
        factory.changeEdge(source, target, this.edge, keepsSource, !keepsSource);
        EdgeCursor edgeCursor = this.edges.edges();

        while (edgeCursor.ok()) {
            Edge groupEdge = edgeCursor.edge();
            Node2 edgeSource = groupEdge.source();
            if (continueFlow) {
                return edgeSource;
            }

            // A group edge leaving the fixed node gets the moving node as source and keeps its
            // target; any other edge keeps its source and gets the moving node as target. Each
            // edge is then removed from the graph until applyResult restores it.
            boolean startsAtFixed = edgeSource == this.fixedNode;
            if (startsAtFixed) {
                factory.changeEdge(this.movingNode, groupEdge.target(), groupEdge, false, true);
                if (continueFlow) {
                    factory.changeEdge(groupEdge.source(), this.movingNode, groupEdge, true, false);
                }
            } else {
                factory.changeEdge(groupEdge.source(), this.movingNode, groupEdge, true, false);
            }

            graph.removeEdge(groupEdge);
            edgeCursor.next();
            if (continueFlow) {
                break;
            }
        }

        return this.movingNode;
    }

    public void applyResult(AbstractGraphLayout graph) {
        boolean continueFlow = ControlFlags.continueFlow;
        graph.removeNode(this.movingNode);
        EdgeCursor edgeCursor = this.edges.edges();

        while (edgeCursor.ok()) {
            Edge groupEdge = edgeCursor.edge();
            // The contains check skips edges already back in the graph, so no edge is reinserted
            // twice.
            if (!graph.contains(groupEdge)) {
                graph.reInsertEdge(groupEdge);
            }

            edgeCursor.next();
            if (continueFlow) {
                break;
            }
        }

    }

    public boolean canMove(LayoutDataStore data) {
        LayoutDataProvider edgeData = data.getEdgeData(this.edge);
        return this.isReversed() && edgeData.getTargetFlag() != null && edgeData.getTargetFlag().isFixed() || !this.isReversed() && edgeData.getSourceFlag() != null && edgeData.getSourceFlag().isFixed();
    }
}
