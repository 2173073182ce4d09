package app.route.connector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;

/**
 * Holds the routing data of an edge: the overlays at both ends, the
 * markers at both ends, the path style and an optional tag, listener
 * and renderer.
 */
public class RouteEdge
{
	
	/**
	 * The edge that is routed.
	 */
	private final Edge edge;

	/**
	 * The overlay at the start of the route.
	 */
	private RoutedItem startOverlay;

	/**
	 * The overlay at the end of the route.
	 */
	private RoutedItem endOverlay;

	/**
	 * The source node of the edge.
	 */
	private final Node2 startNode;

	/**
	 * The target node of the edge.
	 */
	private final Node2 endNode;

	/**
	 * The host of this entry.
	 */
	private final VertexState host;

	/**
	 * The routing state.
	 */
	private final RoutingState routeData;
	
	/**
	 * The list of markers for the start of the edge.
	 */
	private Collection startMarkers;

	/**
	 * The list of markers for the end of the edge.
	 */
	private Collection endMarkers;
	
	/**
	 * The style of the path; created from this entry if not given.
	 */
	private PathStyle pathStyle;
	
	/**
	 * The tag of the route.
	 */
	private RouteTag tag;
	
	/**
	 * An optional listener from which the drawables are created.
	 */	
	private RouteListener listener;

	/**
	 * An optional renderer for this edge.
	 */
	private RouteRenderer renderer;
	
	/**
	 * List of route drawables.
	 */
	private List drawables;
	
	/**
	 * Internal list of style segments used to highlight
	 * the route.
	 * 
	 * @see #applyHighlights(Graph)
	 * @see #removeHighlights(Graph)
	 */
	private ArrayList highlights;

	/**
	 * Creates a new model entry for the given edge.
	 * 
	 * @param edge the edge to be represented.
	 * @param startOverlay the source overlay of the edge.
	 * @param endOverlay the target overlay of the edge.
	 * @param routeData the routing state.
	 * @param host the host of the entry.
	 */
	private RouteEdge(Edge edge, RoutedItem startOverlay,
			RoutedItem endOverlay, RoutingState routeData, VertexState host) 
	{
		this.edge = edge;
		this.startOverlay = startOverlay;
		this.endOverlay = endOverlay;
		// The end nodes are read from the edge once, here. The alignment checks compare against
		// these stored nodes.
		this.startNode = edge.getSourceNode();
		this.endNode = edge.getTargetNode();
		this.routeData = routeData;
		this.host = host;
	}
	
	/**
	 * Creates a new model entry from the given parameters.
	 * 
	 * @param edge the edge to be represented.
	 * @param startOverlay the source overlay of the edge.
	 * @param endOverlay the target overlay of the edge.
	 * @param routeData the routing state.
	 * @param host the host of the entry.
	 * @param style the style to be used for the edge.
	 */
	RouteEdge(Edge edge, RoutedItem startOverlay, RoutedItem endOverlay,
			RoutingState routeData, VertexState host, PathStyle style) 
	{
		this(edge, startOverlay, endOverlay, routeData, host);		
		this.pathStyle = style;
		// The style must be non-null. Markers for both ends come from it once, at construction.
		this.startMarkers = style.createMarkers(true);
		this.endMarkers = style.createMarkers(false);
	}
	
	/**
	 * Creates a new model entry from the given parameters.
	 * 
	 * @param edge the edge to be represented.
	 * @param startOverlay the source overlay of the edge.
	 * @param endOverlay the target overlay of the edge.
	 * @param routeData the routing state.
	 * @param host the host of the entry.
	 * @param startMarkers the markers at the start of the route.
	 * @param endMarkers the markers at the end of the route.
	 */
	RouteEdge(Edge edge, RoutedItem startOverlay, RoutedItem endOverlay,
			RoutingState routeData, VertexState host, 
			Collection startMarkers, Collection endMarkers) 
	{
		this(edge, startOverlay, endOverlay, routeData, host);
		this.startMarkers = startMarkers;
		this.endMarkers = endMarkers;
		// Markers are assigned before this call because refreshPathStyle builds a new style from
		// this entry when none exists.
		refreshPathStyle();
	}
	
	/**
	 * Returns the edge of the route entry.
	 */
	Edge getEdge() 
	{
		return edge;
	}

	/**
	 * Returns the source node overlay.
	 */
	public RoutedItem getStartOverlay() 
	{
		return startOverlay;
	}
	
	/**
	 * Sets the cached source node overlay.
	 */
	void setStartOverlay(RoutedItem startOverlay) 
	{
		this.startOverlay = startOverlay;
	}
	
	/**
	 * Returns the target node overlay.
	 */
	public RoutedItem getEndOverlay() 
	{
		return endOverlay;
	}

	/**
	 * Sets the cached target node overlay.
	 */
	void setEndOverlay(RoutedItem endOverlay) 
	{
		this.endOverlay = endOverlay;
	}

	/**
	 * Returns the start node.
	 */
	Node2 getStartNode() 
	{
		return startNode;
	}
	
	/**
	 * Returns the end node.
	 */
	Node2 getEndNode() 
	{
		return endNode;
	}
	
	/**
	 * Returns the host with which this entry was created.
	 */
	public VertexState getHost() 
	{
		return host;
	}

	/**
	 * Returns the list of source route markers.
	 */
	public Collection getStartMarkers() 
	{
		return startMarkers;
	}
	
	/**
	 * Sets the start markers to the given list of route markers.
	 * 
	 * @param markers the list of markers to set.
	 */
	void setStartMarkers(Collection markers) 
	{
		startMarkers = markers;
		refreshPathStyle();
	}

	/**
	 * Returns the list of target route markers.
	 */
	public Collection getEndMarkers() 
	{
		return endMarkers;
	}
	
	/**
	 * Sets the end markers to the given list of route markers.
	 * 
	 * @param markers the list of markers to set.
	 */
	void setEndMarkers(Collection markers) 
	{
		endMarkers = markers;
		refreshPathStyle();
	}
	
	/**
	 * Returns the style used for the route.
	 */
	PathStyle getPathStyle() 
	{
		return pathStyle;
	}
	
	/**
	 * Returns the routing state.
	 */
	RoutingState getRouteData() 
	{
		return routeData;
	}

	/**
	 * Returns the listener, may be null.
	 */
	public RouteListener getListener() 
	{
		return listener;
	}
	
	/**
	 * Sets the active listener and creates the drawables from
	 * the active listener.
	 * 
	 * @param listener the listener to use.
	 */
	void setListener(RouteListener listener) 
	{
		this.listener = listener;
		// Drawables are built from the path style as it is at this call. Passing null clears both
		// the listener and the drawables.
		this.drawables = (listener != null) ?
			DrawableFactory.create(listener, this, pathStyle, null) : null;
	}
	
	/**
	 * Returns true if the start overlay belongs to the start node.
	 */
	boolean isStartAligned() 
	{
		// This needs a non-null start overlay and compares nodes by identity.
		return this.startOverlay.getNode() == startNode;
	}
	
	/**
	 * Returns true if the end overlay belongs to the end node.
	 */
	boolean isEndAligned() 
	{
		return this.endOverlay.getNode() == endNode;
	}

	/**
	 * Returns true if the start side has a tag.
	 */
	boolean isStartTagged() 
	{
		// The tag is matched against the node of the start overlay, not against the start node of
		// the edge.
		return tag != null && tag.getNode() == startOverlay.getNode();
	}
	
	/**
	 * Returns true if the end side has a tag.
	 */
	boolean isEndTagged() 
	{
		return tag != null && tag.getNode() == endOverlay.getNode();
	}

	/**
	 * Returns true if the edge has a tag at either end.
	 */
	boolean isTagged() 
	{
		return isStartTagged() || isEndTagged();
	}

	/**
	 * Sets the tag for the given route entry.
	 * 
	 * @param tag the tag to be set.
	 */
	void setTag(RouteTag tag) 
	{
		this.tag = tag;
	}
	
	/**
	 * Returns the tag of the edge.
	 */
	RouteTag getTag() 
	{
		return tag;
	}
	
	/**
	 * Applies the stored highlight segments and registers them at the
	 * graph. If no segments are stored, the drawables are rendered instead.
	 * Does nothing if there are no drawables.
	 * 
	 * @param graph the graph to apply the styles for.
	 * 
	 * @see #highlights
	 */
	void applyHighlights(Graph graph) 
	{
		boolean singlePass = RouterBase.singlePass;
		if (drawables == null)
			return;
		// With no stored segments, the drawables are rendered and the method returns once the
		// iterator is exhausted. Registration in the graph happens only when segments exist.
		if (highlights == null) 
		{		
			Iterator iter = drawables.iterator();
			do 
			{
				if (!iter.hasNext())
					return;
				RouteDrawable drawable = (RouteDrawable) iter.next();
				drawable.getStyle().getRenderer().render(drawable, this, graph);
			}
			while (!singlePass);
		}
		for (int i = 0; i < highlights.size(); i++) 
		{
			((StyleSegment) highlights.get(i)).apply();
			if (singlePass)
				break;
		}
		// The graph must hold a Consumer under HIGHLIGHT_KEY. The list is stored under this entry
		// so removeHighlights can fetch it again.
		Consumer highlightMap = (Consumer) graph.getProperty(RouteOptions.HIGHLIGHT_KEY);
		highlightMap.put(this, highlights);
	}

	/**
	 * Remove the highlighted styles found in the model.
	 * 
	 * @param graph the graph to apply the styles for.
	 * 
	 * @see #applyHighlights(Graph)
	 */
	void removeHighlights(Graph graph) 
	{
		Consumer highlightMap = (Consumer) graph.getProperty(RouteOptions.HIGHLIGHT_KEY);
		// The field is reloaded from the graph map. After removal it still holds the list, so a
		// later applyHighlights reapplies the same segments.
		highlights = (ArrayList) highlightMap.get(this);
		if (highlights == null)
			return;

		for (int i = 0; i < highlights.size(); i++) 
		{
			((StyleSegment) highlights.get(i)).remove();
			if (RouterBase.singlePass)
				return;
		}
		highlightMap.put(this, null);
	}	
	
	/**
	 * Creates or updates the path style. This must be called whenever
	 * the source or target markers are modified.
	 */
	private void refreshPathStyle() 
	{
		// A new style is built from the current state of this entry. Only an existing style is
		// updated.
		if (pathStyle == null) 
		{
			pathStyle = new PathStyle(this);
			if (!RouterBase.singlePass)
				return;
		}
		pathStyle.update(this);
	}
	
	/**
	 * Returns the assigned renderer, may be null.
	 * 
	 * @return the assigned renderer.
	 * 
	 * @see #setRenderer
	 */
	RouteRenderer getRenderer() 
	{
		return renderer;
	}
	
	/**
	 * Sets the renderer to be used for this edge.
	 * 
	 * @param renderer the renderer to be assigned.
	 * 
	 * @see #getRenderer()
	 */
	void setRenderer(RouteRenderer renderer) 
	{
		this.renderer = renderer;
	}

	/**
	 * The costs at the two ends of the route edge.
	 */
	private final ObstacleCosts costs = new ObstacleCosts(1);

	ObstacleCosts getCosts()
	{
		return costs;
	}

	/**
	 * The ports the route edge must use at its start: its start markers.
	 */
	void setSourcePorts(Collection ports)
	{
		setStartMarkers(ports);
	}

	void setTargetPorts(Collection ports)
	{
		setEndMarkers(ports);
	}
}
