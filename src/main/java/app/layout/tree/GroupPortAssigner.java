/*
 * Wraps another port assigner and, once it has run, makes ports shared within node groups. On the
 * parent side, the source of the root's first incoming edge is resolved. If it is a key in the
 * engine's group map, every incoming edge of the root gets that edge's target point. For each
 * outgoing edge whose resolved target is a group key, the first incoming edge of every other
 * member of that group gets the edge's source point. Each such update locks the group collection,
 * unlocks it afterwards, then locks the resolved node.
 */
package app.layout.tree;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

class GroupPortAssigner
        implements PortAssigner
{
    private final PortAssignmentGroup group;
    private final PortAssigner portAssignment;

    GroupPortAssigner( PortAssignmentGroup group, PortAssigner factory )
    {
        this.group = group;
        this.portAssignment = factory;
    }

    public void assignPorts( AbstractGraphLayout layout, Node2 root )
    {
        // The wrapped assigner runs first, so the points copied below are the ones it chose;
        // running it afterwards could overwrite the shared ports.
        portAssignment.assignPorts( layout, root );

        // A root without incoming edges has no first in-edge to read from, so the parent-side step
        // is skipped.
        if( root.inDegree() > 0 )
        {
            // groups are resolved, if appropriate
            Node2 other = LayoutEngine.resolveNode(
                    GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ), root.firstInEdge().source(), false );

            if( LayoutEngine.getGroups(
                    GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).containsKey( other ) )
            {
                NodeCollection collection =
                        (NodeCollection)LayoutEngine.getGroups(
                                GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).get( other );
                LayoutEngine.getEngine(
                        GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).lock( collection, true );
                // The first incoming edge is the reference point; all in-edges, including that
                // one, get its target point.
                Point2D2 p = layout.getTargetPoint( root.firstInEdge() );
                EdgeCursor ec = root.inEdges();
                for( ; ec.ok(); ec.next() )
                {
                    layout.setTargetPoint( ec.edge(), p );
                }
                LayoutEngine.getEngine(
                        GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).unlock( collection );
                LayoutEngine.getEngine(
                        GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).lock( other, true );
            }
        }

        // then handle the groups of the children
        EdgeGroup edges = new EdgeGroup( root.outEdges() );
        for( EdgeCursor ec = edges.cursor(); ec.ok(); ec.next() )
        {
            Edge e = ec.edge();
            Node2 current = LayoutEngine.resolveNode(
                    GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ), e.target(), true );
            // The break below means this loop runs at most once, so it acts as an if on group
            // membership.
            for( ; LayoutEngine.getGroups(
                    GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).containsKey( current ); )
            {
                NodeCollection collection =
                        (NodeCollection)LayoutEngine.getGroups(
                                GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).get( current );
                LayoutEngine.getEngine(
                        GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).lock( collection, true );
                Point2D2 p = layout.getSourcePoint( e );
                for( NodeCursor nc = collection.cursor(); nc.ok(); nc.next() )
                {
                    Node2 cur = nc.node();
                    // The resolved node is skipped; only the other members of its group are
                    // changed.
                    if( cur != current )
                    {
                        layout.setSourcePoint( cur.firstInEdge(), p );
                    }
                }
                LayoutEngine.getEngine(
                        GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).unlock( collection );
                LayoutEngine.getEngine(
                        GraphHolder.getEngine( PortAssignmentGroup.getHolder( group ) ) ).lock( current, true );
                break;
            }
        }
    }
}
