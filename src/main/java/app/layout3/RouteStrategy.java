package app.layout3;

import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Computes the routes of the edges between a node and the flags of a
 * neighbouring placement.
 */
interface RouteStrategy
{
	/**
	 * Returns the flags whose edges are routed.
	 */
	public List getFlags();

	/**
	 * Returns the point where the route of the flag's edge starts.
	 */
	public Point2D2 startPoint(AbstractGraphLayout graph, Flags flag);

	/**
	 * Returns the point where the route of the flag's edge ends.
	 */
	public Point2D2 endPoint(AbstractGraphLayout graph, Flags flag);

	/**
	 * Returns the y-coordinate of the horizontal segment of the edge's
	 * route.
	 */
	public double midCoord(Point2D2 start, Point2D2 end, Edge edge);

	/**
	 * Returns the end node of the edge at the node side of the routes.
	 */
	public Node2 nodeOf(Edge edge);

	/**
	 * Tells whether a route from x to bendX comes too close to the node.
	 */
	public boolean overlapsFrame(double x, double bendX, SpacingInfo info);

	/**
	 * Returns the bends of a route from x to bendX around the node.
	 */
	public List buildBendPoints(double x, double bendX, double y, SpacingInfo info);

	/**
	 * Returns the bends of a route from x to bendX at the height y that
	 * runs diagonally into the node's single port.
	 */
	public List buildEndpoints(double x, double bendX, double y);

	/**
	 * Returns all bends of the edge's route from startX to endX.
	 */
	public List buildRoute(Edge edge, double startX, double endX);
}
