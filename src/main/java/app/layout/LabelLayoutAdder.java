/*
 * Registers label layouts in a DefaultGraphLayout using two records: a per-element array of its
 * labels and a reverse map from each label to its element. Adding checks the reverse map first and
 * throws IllegalArgumentException if the label is already there. It then grows the element's array
 * by one, keeping earlier labels first and putting the new one last, and records the reverse
 * entry. The remove methods touch only the reverse map.
 */
package app.layout;

import app.graph.Edge;
import app.graph.Node2;

class LabelLayoutAdder extends AbstractRecordEditor {
    /**
     * Every helper casts the graph to DefaultGraphLayout to reach its maps.
     */
    private final DefaultGraphLayout graph;

    private LabelLayoutAdder( DefaultGraphLayout graph ) {
        this.graph = graph;
    }

    public AbstractGraphLayout getGraph() {
        return this.graph;
    }

    public AbstractGraphLayout getLayoutGraph() {
        return getGraph();
    }

    public void addNodeLabelLayout( Node2 node, NodeLabelLayout nodeLayout ) {
        AbstractGraphLayout graph = this.getGraph();

        try {
            if ( this.hasNodeLabelLayout( graph, nodeLayout ) )
                throw new IllegalArgumentException( "NodeLabelLayout already added!" );
        }
        catch ( IllegalArgumentException ex ) {
            throw ex;
        }
        // An element with no array yet counts as empty. For example, two existing labels give a
        // new array of three with the new label at index 2.
        NodeLabelLayout[] labels = this.getEdges( graph, node );
        if ( labels == null )
            labels = new NodeLabelLayout[0];

        NodeLabelLayout[] newLabels = new NodeLabelLayout[labels.length + 1];
        this.setEdges( graph, node, newLabels );
        System.arraycopy( labels, 0, newLabels, 0, labels.length );
        newLabels[labels.length] = nodeLayout;
        this.putNodeLabelLayout( graph, node, nodeLayout );
    }

    public void addEdgeLabelLayout( Edge edge, BlockRecord edgeLayout ) {
        AbstractGraphLayout graph = this.getGraph();

        try {
            if ( this.hasEdgeLabelLayout( graph, edgeLayout ) )
                throw new IllegalArgumentException( "EdgeLabelLayout already added!" );
        }
        catch ( IllegalArgumentException ex ) {
            throw ex;
        }
        // Same steps as for nodes, using edgeBlocks for the array and edgeLabelLayouts for the
        // reverse entry.
        BlockRecord[] labels = this.getBlocks( graph, edge );
        if ( labels == null )
            labels = new BlockRecord[0];

        BlockRecord[] newLabels = new BlockRecord[labels.length + 1];
        this.setBlocks( graph, edge, newLabels );
        System.arraycopy( labels, 0, newLabels, 0, labels.length );
        newLabels[labels.length] = edgeLayout;
        this.putEdgeLabelLayout( graph, edge, edgeLayout );
    }

    private void putNodeLabelLayout( AbstractGraphLayout graph, Node2 node, NodeLabelLayout nodeLayout ) {
        ( (DefaultGraphLayout) graph ).nodeLabelLayouts.put( nodeLayout, node );
    }

    private boolean hasNodeLabelLayout( AbstractGraphLayout graph, NodeLabelLayout nodeLayout ) {
        return ( (DefaultGraphLayout) graph ).nodeLabelLayouts.containsKey( nodeLayout );
    }

    private void putEdgeLabelLayout( AbstractGraphLayout graph, Edge edge, BlockRecord edgeLayout ) {
        ( (DefaultGraphLayout) graph ).edgeLabelLayouts.put( edgeLayout, edge );
    }

    private boolean hasEdgeLabelLayout( AbstractGraphLayout graph, BlockRecord edgeLayout ) {
        return ( (DefaultGraphLayout) graph ).edgeLabelLayouts.containsKey( edgeLayout );
    }

    /**
     * Stores a node's label array in nodeEdges, replacing any earlier array.
     */
    void setEdges( AbstractGraphLayout graph, Node2 node, NodeLabelLayout[] edges ) {
        ( (DefaultGraphLayout) graph ).nodeEdges.put( node, edges );
    }

    NodeLabelLayout[] getEdges( AbstractGraphLayout graph, Node2 node ) {
        return (NodeLabelLayout[]) ( (DefaultGraphLayout) graph ).nodeEdges.get( node );
    }

    /**
     * Removes only the label's entry in nodeLabelLayouts.
     */
    void removeEdge( AbstractGraphLayout graph, NodeLabelLayout edge ) {
        ( (DefaultGraphLayout) graph ).nodeLabelLayouts.remove( edge );
    }

    void setBlocks( AbstractGraphLayout graph, Edge edge, BlockRecord[] blocks ) {
        ( (DefaultGraphLayout) graph ).edgeBlocks.put( edge, blocks );
    }

    BlockRecord[] getBlocks( AbstractGraphLayout graph, Edge edge ) {
        return (BlockRecord[]) ( (DefaultGraphLayout) graph ).edgeBlocks.get( edge );
    }

    void removeBlock( AbstractGraphLayout graph, BlockRecord block ) {
        ( (DefaultGraphLayout) graph ).edgeLabelLayouts.remove( block );
    }

    /**
     * The second argument is not read.
     */
    LabelLayoutAdder( DefaultGraphLayout graph, PortLayoutUtils access ) {
        this( graph );
    }
}
