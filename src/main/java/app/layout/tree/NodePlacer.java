/*
 * Defines the three calls a tree node placer provides: per-node setup, placement that returns a
 * LayoutResult, and creation of a LayoutCallback context.
 */
package app.layout.tree;

import app.graph.Consumer;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

public interface NodePlacer
{
    /**
     * The byte constants run from -2 to 3, with UNSPECIFIED and AUTO as the two negative values.
     */
    public static final byte UNSPECIFIED = -2;

    public static final byte AUTO = -1;

    public static final byte START = 0;

    public static final byte END = 1;

    public static final byte CENTER = 2;

    public static final byte JUSTIFY = 3;

    void setupNode( Node2 node, Consumer consumer );

    LayoutResult place(
            NodeMap node_bounds, NodeMap node_depths, AbstractGraphLayout graph, Node2 owner, byte parent_side );

    LayoutCallback createContext( PlacementContext ctx, AbstractGraphLayout graph, Node2 node );
}
