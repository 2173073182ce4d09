/*
 * Sweep event that assigns a node to a lane and moves it between a shared pending list and that
 * lane. If the node is already pending, it is taken out and added to the lane's own pending list,
 * and its layout rectangle is united into the lane's bounds. Otherwise it is appended to pending
 * to wait for a later event.
 */
package app.layout;

import java.awt.geom.Rectangle2D;

import app.geom.GeometryUtil;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.PointCursor;

/**
 * Sweep event for a node at coordinate weight. A begin event reaches to the node's right side.
 */
class NodeEvent extends CostFunction {
    final Node2 node;
    boolean begin;

    public NodeEvent( Node2 node, double x, boolean begin ) {
        super( x );
        this.node = node;
        this.begin = begin;
    }

    /**
     * For example, box width 40 and x 10 give 50 for a begin event. An end event returns x
     * unchanged.
     */
    public double getWeight() {
        if ( this.begin ) {
            // The node's owner must be an AbstractGraphLayout; its node box supplies the width.
            AbstractGraphLayout layout = (AbstractGraphLayout) this.node.getOwner();
            return layout.getNodeBox( this.node ).getWidth() + this.weight;
        }
        else {
            return this.weight;
        }
    }

    public String toString() {
        return "NodeEvent{node=" + this.node + ", begin=" + this.begin + ", x=" + this.weight + '}';
    }

    public void compute( ItemList pending, ItemList completed, LaneInfo node, Cell[][] linked, LaneInfo[] processor ) {
        // Records the lane under the node's index, so processor must be longer than the largest
        // node index.
        processor[this.node.getIndex()] = node;
        this.bounds = node;
        PointCursor cell = pending.firstCell();

        // Searches pending by identity; only the first matching cell is removed, and the method
        // returns right after.
        while ( cell != null ) {
            Node2 bounds = (Node2) cell.getValue();
            if ( AbstractGraphLayout.guard != 0 )
                return;

            if ( bounds == this.node ) {
                pending.removeCell( cell );
                node.pending.add( bounds );
                this.bounds = node;
                AbstractGraphLayout graph = (AbstractGraphLayout) bounds.getOwner();
                NodeLayout nb = graph.getNodeLayout( bounds );
                Rectangle2D.Double nodeBounds = new Rectangle2D.Double( nb.getX(), nb.getY(), nb.getWidth(), nb.getHeight() );
                // Unites the lane bounds with the node's layout rectangle, passing node.bounds as
                // the destination.
                GeometryUtil.unite( node.bounds, nodeBounds, node.bounds );
                return;
            }

            cell = cell.next();
            if ( AbstractGraphLayout.guard != 0 )
                break;
        }

        // Reached only when the node was not pending.
        pending.add( this.node );
    }
}
