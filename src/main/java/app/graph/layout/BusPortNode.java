package app.graph.layout;

import app.graph.Node2;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;

/**
 * Key for a position on the east or west side of a node.
 */
class BusPortNode extends PositionKey {
    static final byte SIDE_EAST_CODE = 0;
    static final byte SIDE_WEST_CODE = 1;

    private Node2 port;

    // a PathSegment that is situated on the side this BusPortNode is attached to
    private PathSegment segment;

    BusPortNode(Node2 port, byte side) {
        // The type and position passed here are replaced below for the east and west codes. Any
        // other side code keeps them and leaves segment null.
        super((byte) 1, 0.0);
        this.port = port;

        // calculate node bounds ...
        NodeLayout nodeBounds =
                ((AbstractGraphLayout) port.getLayout()).getNodeBounds(port);
        double x = nodeBounds.getX();
        double y = nodeBounds.getY();
        double h = nodeBounds.getHeight();
        double w = nodeBounds.getWidth();

        Point2D2 nw = new Point2D2(x, y);
        Point2D2 ne = new Point2D2(x + w, y);
        Point2D2 sw = new Point2D2(x, y + h);
        Point2D2 se = new Point2D2(x + w, y + h);

        // ... and store the one side of it, which is attached to the specified
        // side argument
        if (side == SIDE_EAST_CODE) {
            setType((byte) 1);
            segment = new PathSegment(ne, se);
            // The position is the x coordinate of the chosen side.
            setPosition(segment.getStart().getX());
        }
        if (side == SIDE_WEST_CODE) {
            setType((byte) 2);
            segment = new PathSegment(nw, sw);
            setPosition(segment.getStart().getX());
        }
    }

    public Node2 getPort() {
        return port;
    }

    public PathSegment getSegment() {
        return segment;
    }

    public String toString() {
        return new StringBuffer().append("Node: ").append(
                getPort().getIndex()).append(", Side: ").append(
                getType() == 1 ? "EAST" : "WEST").toString();
    }
}
