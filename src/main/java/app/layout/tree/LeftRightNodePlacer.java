/*
 * Places a node's children in two groups on opposite sides of it, builds the node's subtree shape
 * from them and returns the result. Children are split either by a boolean node map registered
 * under LEFT_RIGHT_KEY or, when there is none, by edge order. The side setting picks the axis:
 * LEFT puts the groups left and right of the node, RIGHT puts them before its top and after its
 * bottom. createContext has to run before place because it sets the spacing used there.
 */
package app.layout.tree;

import java.util.ArrayList;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

public class LeftRightNodePlacer
        extends AbstractNodePlacer
{
    public static final byte LEFT = 0;
    public static final byte RIGHT = 1;
    /**
     * Key under which the layout's data provider maps each child to true for the left group and
     * false for the right group.
     */
    public static final Object LEFT_RIGHT_KEY = "y.layout.tree.DelegatingNodePlacer.LEFT_RIGHT_DPKEY";

    private final NodePlacer leftPlacer;
    private final NodePlacer rightPlacer;
    /**
     * Defaults to 0, which is LEFT, until setSide changes it.
     */
    private byte side;
    /**
     * Distance between the node and its children, and between two subtrees; the layouter's
     * routing config sets it when it creates the context.
     */
    private double spacing;

    public LeftRightNodePlacer( PlacementConfig config, NodePlacer left, NodePlacer right )
    {
        super( config );
        this.leftPlacer = left;
        this.rightPlacer = right;
    }

    public LayoutCallback createContext( PlacementContext ctx, AbstractGraphLayout layout, Node2 node )
    {
        // Read here so that place uses the routing config's minimum node distance; if place runs
        // before any createContext call, the spacing is 0.
        this.spacing = ctx.getRoutingConfig().getMinimumNodeDistance();
        return new LeftRightContext( this, layout, node );
    }

    public void setupNode( Node2 node, Consumer consumer )
    {
    }

    public LayoutResult place( NodeMap boxes, NodeMap nodeMap, AbstractGraphLayout context,
            Node2 node, byte direction )
    {
        // A node with no edges returns its stored box unchanged, without touching the placer's
        // fields.
        if( node.degree() == 0 )
        {
            return (LayoutResult)boxes.get( node );
        }

        this.boxes = boxes;
        this.mirrorBoxes = nodeMap;
        this.layout = context;
        this.nodes = new ArrayList<NodeWrapper>();

        NodeWrapper wrapper = getNodeData( node );
        NodeBounds bounds = wrapper.getBounds();
        double left = bounds.getLeft();
        double top = bounds.getTop();
        double right = bounds.getRight();
        double bottom = bounds.getBottom();
        double centerX = bounds.getCenterX();
        double centerY = bounds.getCenterY();

        NodeCollection leftCollection = collectLeftNodes( node, context );
        NodeCollection rightCollection = collectRightNodes( node, context );

        for( int i = 0; i < leftCollection.size(); i++ )
        {
            Node2 n = (Node2)leftCollection.get( i );
            NodeWrapper nw = getWrapper( n );
            NodeWrapper nd = getNodeData( n );

            // With side LEFT, children share the node's vertical centre and their subtrees sit
            // beside it, so the way down from the node stays free. Otherwise they share its
            // horizontal centre and their subtrees are stacked above it or below it.
            if( side == LEFT )
            {
                // Puts the right edge of the child's shape one spacing to the left of the node:
                // with left 100, shape right 30 and spacing 10, x is 60.
                nw.setX( left - nw.getShapeBounds().getRight() - spacing );
                // With centerY 50 and a child centre of 20, y is 30, which moves the child by the
                // gap between the two centres.
                nw.setY( -nd.getCenterY() + centerY );
            }
            else
            {
                nw.setX( -nd.getCenterX() + centerX );
                nw.setY( top - nw.getShapeBounds().getBottom() - spacing );
            }

            wrapper.addNode( nw );
        }

        for( int i = 0; i < rightCollection.size(); i++ )
        {
            Node2 n = (Node2)rightCollection.get( i );
            NodeWrapper nw = getWrapper( n );
            NodeWrapper nd = getNodeData( n );

            if( side == LEFT )
            {
                // Mirror of the left case: with right 200, shape left -5 and spacing 10, x is 215,
                // so the shape's left edge sits at 210, one spacing past the node.
                nw.setX( right - nw.getShapeBounds().getLeft() + spacing );
                nw.setY( -nd.getCenterY() + centerY );
            }
            else
            {
                nw.setX( -nd.getCenterX() + centerX );
                // Puts the shape's top edge one spacing below the node's bottom: bottom 80, shape
                // top 0 and spacing 10 give a y of 90.
                nw.setY( bottom - nw.getShapeBounds().getTop() + spacing );
            }

            wrapper.addNode( nw );
        }

        // Called only after all children have been added, with the same spacing used above.
        wrapper.finish( spacing );

        return wrapper.getResult();
    }

    protected NodeCollection collectRightNodes( Node2 node, AbstractGraphLayout graph )
    {
        NodeCollection collection = new NodeCollection();
        NodeMap nm = graph.getDataProvider( LEFT_RIGHT_KEY );

        if( nm == null )
        {
            // without a data provider the second half of the children goes right
            int cutpos = node.outDegree() / 2;
            // With five children, cutpos goes from 2 to 3, so the right group gets the last three
            // children and the odd child ends up on the right.
            cutpos = node.outDegree() - cutpos;

            Edge e = node.firstOut();
            // the first half of the children goes left
            for( int i = node.outDegree() - cutpos; i > 0; i-- ) e = e.nextOut();
            for( int i = 0; i < cutpos && e != null; i++, e = e.nextOut() )
            {
                collection.add( e.target() );
            }
        }
        else
        {
            for( EdgeCursor ec = node.outEdges(); ec.ok(); ec.next() )
            {
                // Children mapped to false go right, so each child lands in exactly one of the two
                // collections.
                if( !nm.getBool( ec.edge().target() ) )
                {
                    collection.addNode( ec.edge().target() );
                }
            }
        }

        return collection;
    }

    protected NodeCollection collectLeftNodes( Node2 node, AbstractGraphLayout graph )
    {
        NodeCollection collection = new NodeCollection();
        NodeMap nm = graph.getDataProvider( LEFT_RIGHT_KEY );

        if( nm == null )
        {
            // without a data provider the first half of the children goes left
            int cutpos = node.outDegree() / 2;

            Edge e = node.firstOut();
            // With five children cutpos is 2, so the first two go left, which matches the skip in
            // collectRightNodes.
            for( int i = 0; i < cutpos && e != null; i++, e = e.nextOut() )
            {
                collection.add( e.target() );
            }
        }
        else
        {
            for( EdgeCursor ec = node.outEdges(); ec.ok(); ec.next() )
            {
                if( nm.getBool( ec.edge().target() ) )
                {
                    collection.add( ec.edge().target() );
                }
            }
        }

        return collection;
    }

    /**
     * Both overrides throw on any call; place never calls them.
     */
    protected byte computeSide( Node2 node )
    {
        throw new IllegalStateException( "Should not reach" );
    }

    protected NodeWrapper createNodeWrapper( Node2 node, byte side )
    {
        throw new IllegalStateException( "Should not reach" );
    }

    /**
     * Only LEFT and RIGHT are accepted; any other value throws IllegalArgumentException and leaves
     * the side unchanged.
     */
    public void setSide( byte side )
    {
        switch( side )
        {
            case LEFT:
            case RIGHT:
                this.side = side;
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    public byte getSide()
    {
        return side;
    }

    public NodePlacer getRightPlacer()
    {
        return rightPlacer;
    }

    public NodePlacer getLeftPlacer()
    {
        return leftPlacer;
    }
}
