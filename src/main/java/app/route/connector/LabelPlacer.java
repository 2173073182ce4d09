package app.route.connector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.FixableFlag;
import app.layout.Port;
import app.layout.PortCandidate;
import app.layout.PortCandidates;
import app.geom.DoubleRect;
import app.geom.Point2D2;

/**
 * Route stage that places a small marker at the port position of an edge
 * end, provided that end has exactly one active port candidate outside
 * its node.
 */
class LabelPlacer extends RouteStage 
{

	/**
	 * The length of the marker around the port position.
	 */
	private static final double UNIT = 1;
	
	/**
	 * The epsilon-sized margin to avoid false clipping of
	 * points on the boundary.
	 */
	private static final double EPSILON = 1e-6;
	
	/**
	 * Collects the candidate ports at both ends of each edge and sets a
	 * marker overlay at an end where exactly one usable candidate remains.
	 * Does nothing if neither kind of label is enabled and no port
	 * candidates are given.
	 */
	public void routeEdges(RoutingContext context, LayoutSink sink) 
	{	
		boolean singlePass = RouterBase.singlePass;
		// The base stage runs before the early return below, so it is never skipped when all label
		// sources are off.
		super.routeEdges(context, sink);

		AbstractGraphLayout layout = context.graph();
		RoutingState state = context.getState();
		
		NodeMap portMap = layout.getNodeMap(PortCandidates.KEY);
		// Returns only when all three sources are off. A null port map by itself does not stop the
		// loop, because hasStyledEnds treats a null map as having no entries.
		if (!state.isPortLabelEnabled() && portMap == null && !state.isNodeLabelEnabled()) 
			return;
		
		/* 
		 * For each edge, the candidate ports at both ends are taken from the
		 * first applicable source: the fixable flags, the candidates stored
		 * in the routing state, or the port candidates of the end nodes.
		 */
		EdgeCursor cursor = layout.getEdgeCursor();
		edges:
		while (cursor.hasNext()) 
		{		
			Edge edge = cursor.current();
			Node2 source = edge.getSourceNode();
			Node2 target = edge.getTargetNode();			
			
			// Candidate ports at the source and at the target
			ArrayList assignedAtSourceNode = new ArrayList();
			ArrayList assignedAtTargetNode = new ArrayList();
			
			// A break out of this block ends collection and goes on to overlay placement with
			// whatever has been gathered so far. The first source that applies to an edge normally
			// supplies both ends.
			collect:
			{
				if (hasLabelRoute(layout, edge)) 
				{
					// Ports given by the fixable flags of the edge
					FixableFlag startFixable = state.getFlag(edge, true);
					if (startFixable != null)
						assignedAtSourceNode.add(createMarker(
								startFixable, layout, edge, true));

					FixableFlag endFixable = state.getFlag(edge, false);
					// Without an end flag, collection stops here. The target list stays empty, so
					// no overlay is set at the target, but a source port collected above still
					// counts.
					if (endFixable == null)
						break collect;
					assignedAtTargetNode.add(createMarker(
							endFixable, layout, edge, false));
					if (!singlePass)
						break collect;
				}
				
				if (hasLabelCandidates(state, edge)) 
				{
					// Ports already stored in the routing state
					Collection startLabels = state.getCandidates(edge, true);
					// A null collection and an empty collection are treated alike at both ends.
					if (startLabels != null && !startLabels.isEmpty())
						assignedAtSourceNode.addAll(startLabels);

					Collection endLabels = state.getCandidates(edge, false);
					if (endLabels == null || endLabels.isEmpty())
						break collect;
					assignedAtTargetNode.addAll(endLabels);
					if (!singlePass)
						break collect;
				}

				if (hasStyledEnds(edge, portMap)) 
				{
					// Port candidates given for the end nodes
					PortCandidates ports = (PortCandidates) portMap.get(source);
					if (ports != null) 
					{
						Iterator iter = ports.getCandidates();
						while (iter.hasNext()) 
						{
							PortCandidate candidate = (PortCandidate) iter.next();
							assignedAtSourceNode.add(candidate.getPort());
							if (singlePass)
								break collect;
						}
					}
					ports = (PortCandidates) portMap.get(target);
					if (ports != null) 
					{
						Iterator iter = ports.getCandidates();
						while (iter.hasNext()) 
						{
							PortCandidate candidate = (PortCandidate) iter.next();
							assignedAtTargetNode.add(candidate.getPort());
							if (singlePass)
								continue edges;
						}
					}
				}
			}

			// Set the overlay at the source if exactly one candidate qualifies
			RoutedItem marker = buildLabelOverlay(layout, source, assignedAtSourceNode);
			// Each end checks processing state and route length on its own, so one end may get an
			// overlay while the other does not.
			if (marker != null && !state.isProcessed(edge) && isLongEnough(state, edge)) 
			{
				RouteGroup entry = state.routeGroupOf(edge, sink);
				RouteEdge startRoute = entry.getStartRoute();
				// The overlay is set only when the start overlay already belongs to the source
				// node, so a route held for another node is left unchanged.
				if (startRoute.isStartAligned()) 
				{
					startRoute.setStartOverlay(marker);
					entry.setStartOverlay(marker);
					ArrayList ports = new ArrayList(1);
					// The stored port keeps only the side and offset of the qualifying port;
					// its coordinates are reset to the origin.
					Port orig = qualifyingPort(layout, source, assignedAtSourceNode);
					ports.add(Port.create(0.0, 0.0, orig.getSide(), orig.getOffset()));
					entry.setStartPorts(ports);
				}
			}
			
			// Set the overlay at the target if exactly one candidate qualifies
			marker = buildLabelOverlay(layout, target, assignedAtTargetNode);
			if (marker != null && !state.isProcessed(edge) && isLongEnough(state, edge)) 
			{
				RouteGroup entry = state.routeGroupOf(edge, sink);
				RouteEdge endRoute = entry.getEndRoute();
				if (endRoute.isEndAligned()) 
				{
					endRoute.setEndOverlay(marker);
					entry.setEndOverlay(marker);
					ArrayList ports = new ArrayList(1);
					Port orig = qualifyingPort(layout, target, assignedAtTargetNode);
					ports.add(Port.create(0.0, 0.0, orig.getSide(), orig.getOffset()));
					entry.setEndPorts(ports);
				}
			}
			// The cursor advances only after both ends of the current edge are handled.
			cursor.advance();
			if (singlePass)
				break;
		}
	}

	/**
	 * Creates a unit-sized marker at the port position of each active 
	 * candidate that lies outside the node and returns it if there is 
	 * exactly one such candidate, otherwise null.
	 * 
	 * @param layout the layout to use.
	 * @param node the end point to generate marker for.
	 * @param candidates the candidate ports at the node.
	 */
	private RoutedItem buildLabelOverlay(AbstractGraphLayout layout, Node2 node,
			ArrayList candidates) 
	{
		boolean singlePass = RouterBase.singlePass;
		LayoutSink sink = sink();
		RoutedItem marker = null;
		boolean exists = false;
		// An item is created for every qualifying port, even one that is then dropped. Once a
		// second qualifying port appears, the result is null and stays null. For example, [active
		// outside, inactive, active outside] gives null, while [inactive, active outside] gives
		// the marker of the second port.
		for (int i = 0; i < candidates.size(); i++) 
		{
			Port port = (Port) candidates.get(i);
			if (port.isActive() && fitsAtNode(layout, node, port)) 
			{
				Point2D2 pos = offsetPoint(layout, node, port);
				// The marker is centred on the port position. A position of (10, 20) gives the
				// rectangle x 9.5, y 19.5, width 1, height 1.
				DoubleRect bounds = new DoubleRect(
						pos.getX() - UNIT/2, pos.getY() - UNIT/2, UNIT, UNIT);
				RoutedItem item = sink.createItem(bounds, new MarkerStyle());
				if (!exists) 
				{
					marker = item;
					if (singlePass)
						marker = null;
				}
				else
					marker = null;
				exists = true;
			}
			if (singlePass)
				break;
		}
		return marker;
	}
	
	private static Port qualifyingPort(AbstractGraphLayout layout, Node2 node,
			ArrayList candidates) 
	{
		for (int i = 0; i < candidates.size(); i++) 
		{
			Port port = (Port) candidates.get(i);
			if (port.isActive() && fitsAtNode(layout, node, port))
				return port;
		}
		return null;
	}

	/**
	 * Returns whether the fixable flags apply to the edge in the given
	 * layout.
	 * 
	 * @param layout the layout to use.
	 * @param edge the edge to check.
	 * @return true if the edge is fixable.
	 */
	private boolean hasLabelRoute(AbstractGraphLayout layout, Edge edge) 
	{
		return FixableFlag.isFixable(layout, edge);
	}

	/**
	 * Returns true if the routing state holds candidates for either end
	 * of the edge.
	 * 
	 * @param state the routing state to use.
	 * @param edge the edge to check.
	 * @return true if at least one end has a non-empty candidate collection.
	 */
	private boolean hasLabelCandidates(RoutingState state, Edge edge) 
	{
		Collection start = state.getCandidates(edge, true);
		Collection end = state.getCandidates(edge, false);
		return start != null && !start.isEmpty() || end != null && !end.isEmpty();
	}

	/**
	 * Returns true if port candidates are given for either end of the edge.
	 * 
	 * @param edge the edge to check.
	 * @param portMap the map of port candidates, may be null.
	 * @return true if the map has an entry for the source or target node.
	 */
	private boolean hasStyledEnds(Edge edge, NodeMap portMap) 
	{
		return portMap != null && (portMap.get(edge.getSourceNode()) != null ||
			portMap.get(edge.getTargetNode()) != null);
	}
	
	/**
	 * Returns the offset point at the node.
	 * 
	 * @param layout the layout to use.
	 * @param end the node to get offset for.
	 * @param port the offset relative to the center point.
	 * @return the absolute port position.
	 */
	private static Point2D2 offsetPoint(AbstractGraphLayout layout,
			Node2 end, Port port) 
	{
		Point2D2 pos = layout.getCenter(end);
		double x = pos.getX() + port.getOffsetX();
		double y = pos.getY() + port.getOffsetY();
		return new Point2D2(x, y);
	}
	
	/**
	 * Returns true if the bounds does not contain the port
	 * relative to its center point.
	 * 
	 * @param bounds the absolute bounds of the node to include.
	 * @param port the offset from the node center.
	 * @return true if the bounds is clear.
	 */
	static boolean fitsBounds(DoubleRect bounds, Port port) 
	{
		// Growing the bounds by EPSILON on every side counts a point lying exactly on the border
		// as inside, not clear. For bounds x 0, width 10, a port at x 10 falls within 0 - 1e-6 ..
		// 10 + 1e-6.
		DoubleRect expanded = new DoubleRect(bounds.getX() - EPSILON, bounds.getY() - EPSILON, 
				bounds.getWidth() + 2*EPSILON, bounds.getHeight() + 2*EPSILON);
		Point2D2 pos = new Point2D2(bounds.getX() + bounds.getWidth() / 2,
				bounds.getY() + bounds.getHeight() / 2);
		return isClear(expanded, pos, port);
	}

	/**
	 * Returns true if the point does not hit the interior rectangle 
	 * around the node.
	 * 
	 * @param layout the layout to use.
	 * @param end the node to test margins for.
	 * @param port the offset from the node center.
	 * @return true if the point does not hit the rectangle.
	 */
	static boolean fitsAtNode(AbstractGraphLayout layout,
			Node2 end, Port port) 
	{
		NodeLayout bounds = layout.getNodeBounds(end);
		// The port offset is measured from the layout centre of the node, while the tested
		// rectangle comes from the node bounds grown by EPSILON.
		return isClear(new DoubleRect(
				bounds.getX() - EPSILON, bounds.getY() - EPSILON, 
				bounds.getWidth() + 2*EPSILON, bounds.getHeight() + 2*EPSILON),
				layout.getCenter(end), port);
	}

	/**
	 * Returns true if the point is outside the rectangle, using the
	 * default <code>contains</code> method in <code>DoubleRect</code>.
	 * 
	 * @param rect the rectangle to check.
	 * @param pos the base position of the point.
	 * @param port the offset from the position.
	 * @return true if the point is outside the rectangle.
	 */
	private static boolean isClear(DoubleRect rect, Point2D2 pos,
			Port port) 
	{
		// The port offset is added to the base position before the containment test.
		pos = new Point2D2(pos.getX() + port.getOffsetX(),
				pos.getY() + port.getOffsetY());
		return !DoubleRect.contains(rect.getX(), rect.getY(), 
				rect.getWidth(), rect.getHeight(), pos.getX(), pos.getY(), true);
	}
	
	/**
	 * Creates the port for the given flag. If the flag has a position, the
	 * port is placed at the source or target point of the edge, otherwise
	 * only its side is set. A fixed flag gives the side 255.
	 * 
	 * @param fixable the flag to create data from.
	 * @param layout the layout to use.
	 * @param edge the edge to create the port for.
	 * @param start true if the port is the start port.
	 * @return the port for the route.
	 */
	private static Port createMarker(FixableFlag fixable,
			AbstractGraphLayout layout, Edge edge, boolean start) 
	{
		// A fixed flag always gives side 255. Otherwise the value is truncated toward zero by the
		// int cast, so 2.7 gives side 2.
		int side = (fixable.isFixed()) ? 255
				: (int) fixable.getValue();
		if (fixable.hasPosition()) 
		{
			Point2D2 pos = (start) ? layout.getSourcePoint(edge)
					: layout.getTargetPoint(edge);
			return Port.create(pos.getX(), pos.getY(), side);
		}
		return Port.ofSide(side);
	}
	
	/**
	 * Returns true if the length of the route geometry exceeds 10 and
	 * each of the other measures of the geometry, some of them scaled.
	 */
	private static boolean isLongEnough(RoutingState state, Edge edge) 
	{
		Geometry info = state.getRouteInfo(edge).getGeometry();
		double dl = info.getLength();
		// The comparisons are strict, so a length of exactly 10 is rejected.
		if (dl <= 10.0)
			return false;
		// Every measure must be exceeded. With length 12, depth 2 passes because 5 * 2 = 10 < 12,
		// but centre x 3 fails because 5 * 3 = 15 is not below 12.
		return dl > 5.0*info.getDepth()
				&& dl > info.getStart() && dl > info.getEnd()
				&& dl > info.getMinimum() && dl > info.getMaximum()
				&& dl > 5.0*info.getCenterX()
				&& dl > 2.0*info.getCenterY();
	}
}
