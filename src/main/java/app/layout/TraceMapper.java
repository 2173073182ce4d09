/*
 * Builds a layout graph whose nodes and edges mirror a GraphModel's node and edge objects, holding
 * per-element copies of styles, ports and blocks read through an ElementAccessor. objectToElement
 * maps model objects to layout elements, and nodeKeys and laneKeys map back. edgeOriginals and
 * blockOriginals link each copied port or block to the one it came from. Construction adds nodes
 * before lanes, and rebuild resyncs with the model in the same order. apply writes layout results
 * back to the original objects.
 */
package app.layout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.EdgeMap;
import app.graph.Edge;
import app.graph.Group;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * A layout graph that mirrors the nodes and edges of a
 * {@link app.graph.GraphModel} and writes layout results back through
 * its {@link Accessor}.
 */
public class TraceMapper extends AbstractGraphLayout
{
	/**
	 * Exact runtime classes of the node map and edge map that a plain Graph creates. wrapObjects
	 * compares each data provider's class against them.
	 */
	private final static Object nodeStoreClass;
	private final static Object laneStoreClass;
	
	static
	{
		// A throwaway graph is used only to learn those classes, and its maps are disposed right
		// away.
		app.graph.Graph temp = new app.graph.Graph();
		app.graph.IntMap tempMap = temp.createNodeMap();
		nodeStoreClass = tempMap.getClass();
		temp.disposeNodeMap(tempMap);

		EdgeMap tempEdgeMap = temp.createEdgeMap();
		laneStoreClass = tempEdgeMap.getClass();
		temp.disposeEdgeMap(tempEdgeMap);
	}

	private app.graph.IntMap nodeStyles;
	private app.graph.IntMap nodeEdges;
	private app.graph.IntMap nodeKeys;

	private EdgeMap laneStyles;
	private EdgeMap laneBlocks;
	private EdgeMap laneKeys;

	/**
	 * Reverse links from each copied port to its node and from each copied block to its edge, read
	 * by getPortNode and getEdgeOwner.
	 */
	private Map edgeToNode = new HashMap();
	private Map blockToLane = new HashMap();
	
	/**
	 * Maps each copied block or port to the model's own instance, so apply knows where to write
	 * results.
	 */
	private Map blockOriginals;
	private Map edgeOriginals;

	/**
	 * Node objects and edge objects share this single map, so findNode and findLane read the same
	 * entries.
	 */
	private Map objectToElement;

	private app.graph.GraphModel graph;
	private ElementAccessor adapter;

	public TraceMapper( final AbstractGraphLayout graphLayout )
	{
		// The given layout serves as both the graph model and the accessor.
		this( graphLayout, graphLayout );
	}

	public TraceMapper( app.graph.GraphModel graph, ElementAccessor adapter )
	{
		this( graph, adapter, true );
	}
	
	TraceMapper( app.graph.GraphModel graph, ElementAccessor adapter,
		boolean registerDataProviders )
	{
		this.graph = graph;
		this.adapter = adapter;

		nodeStyles = createNodeMap();
		nodeEdges = createNodeMap();

		laneStyles = createEdgeMap();
		laneBlocks = createEdgeMap();

		nodeKeys = createNodeMap();
		laneKeys = createEdgeMap();
		
		blockOriginals = new HashMap();
		edgeOriginals = new HashMap();
		
		objectToElement = new HashMap();
		// Nodes must come first because addLane looks up its source and target nodes in
		// objectToElement.
		addNodes( graph );
		indexLanes( graph );

		// Only when this is true are the model's data providers wrapped and the id providers
		// registered.
		if( registerDataProviders )
			registerFactories();
	}

	private void registerFactories()
	{
		wrapObjects( graph );
		
		// The two id keys get their own wrappers after the general wrapping pass has handled every
		// key.
		NodeMap tempNodeMap = graph.getDataProvider( Keys.NODE_ID_KEY );
		addDataProvider( Keys.NODE_ID_KEY,
			new NodeProviderMapper( this, tempNodeMap ) );

		NodeMap tempDataMap = graph.getDataProvider( Keys.EDGE_ID_KEY );
		addDataProvider( Keys.EDGE_ID_KEY,
			new ItemFactory(
				this, tempDataMap ) );
	}

	private void wrapObjects( app.graph.GraphModel graph )
	{
		for( Object key
			: graph.getDataProviderKeys() )
		{
			final NodeMap store = graph.getDataProvider( key );

			// The comparison uses the exact class, so subclasses of those map types fall through
			// to the Group or generic branches.
			if( store.getClass() == nodeStoreClass )
			{
				addDataProvider( key,
					new NodeKeyedSink(
						this, (app.graph.IntMap) store ) );
			}

			else if( store.getClass() == laneStoreClass )
			{
				addDataProvider( key,
					new MappedLookup(
						this, (EdgeMap) store ) );
			}

			else if( store instanceof Group )
			{
				addDataProvider( key,
					new DelegatingDataSink(
						this, store ) );
			}

			else
				addDataProvider( key,
					new KeyTranslatingProvider(
						this, store ) );
		}
	}

	private void indexLanes( app.graph.GraphModel graph )
	{
			for( Iterator it = graph.edgeObjects();
				it.hasNext(); )
				addLane( it.next() );
	}

	public Edge addLane( Object laneKey )
	{
		// Endpoints are resolved through objectToElement, so a source or target that has not been
		// added yields null here.
		Edge lane = createEdge(
			(Node2) objectToElement.get( graph.getSource( laneKey ) ),
			(Node2) objectToElement.get( graph.getTarget( laneKey ) ) );

		laneKeys.set( lane, laneKey );
		objectToElement.put( laneKey, lane );

		laneStyles.set( lane,
			new PointPath(
				adapter.laneStyleOf( laneKey ) ) );

		BlockRecord[] nal = adapter.blocksOf( laneKey );
		// Each block is copied with its own Geometry. apply later copies the parameter and
		// geometry back to the block recorded in blockOriginals.
		BlockRecord[] cnl = new BlockRecord[ nal.length ];

		for( int i = 0; i < cnl.length; i++ )
		{
			EdgeLabel clb = new EdgeLabel();

			// Geometry gets a new instance; model parameter, box and style are passed on as they
			// are.
			clb.setGeometry( new Geometry( nal[ i ].getGeometry() ) );
			clb.setModelParameter( nal[ i ].getModelParameter() );
			clb.setBox( nal[ i ].getBox() );
			clb.setStyle( nal[ i ].getStyle() );

			cnl[ i ] = clb;
			blockToLane.put( cnl[ i ], lane );
			blockOriginals.put( cnl[ i ], nal[ i ] );
		}

		laneBlocks.set( lane, cnl );
		return lane;
	}

	protected app.util.GraphCopyFactory createRealizerFactory()
	{
		return new GraphAdapter( this );
	}

	private void addNodes( app.graph.GraphModel graphModel )
	{
		for( Iterator it = graphModel.nodeObjects();
			it.hasNext(); )
			addNode( it.next() );
	}

	public Node2 addNode( Object nodeKey )
	{
		Node2 node = createNode();
		objectToElement.put( nodeKey, node );
		nodeKeys.set( node, nodeKey );
		nodeStyles.set( node,
			new DefaultNodeStyle(
				adapter.nodeStyleOf( nodeKey ) ) );

		NodeLabelLayout[] ne = adapter.edgesOf( nodeKey );
		// Ports are copied the same way as blocks in addLane, but without box and style.
		NodeLabelLayout[] ce = new NodeLabelLayout[ ne.length ];

		for( int i = 0; i < ce.length; i++ )
		{
			NodeLabel cl = new NodeLabel();

			cl.setGeometry( new Geometry( ne[ i ].getGeometry() ) );
			cl.setModelParameter( ne[ i ].getModelParameter() );
			cl.setModel( ne[ i ].getModel() );

			ce[ i ] = cl;
			edgeToNode.put( ce[ i ], node );
			edgeOriginals.put( ce[ i ], ne[ i ] );
		}

		nodeEdges.set( node, ce );
		return node;
	}

	public void rebuild()
	{
		// Nodes are resynced before lanes so that re-added lanes can find their endpoint nodes.
		pruneNodes();
		removeStaleLanes();
	}

	private void removeStaleLanes()
	{
		HashSet lanes = new HashSet();
		for( Iterator lit = graph.edgeObjects();
			lit.hasNext(); )
			lanes.add( lit.next() );

		app.graph.EdgeCursor it = edges();
		for( ; it.ok(); it.next() )
		{
			Edge edge = it.edge();
			// A layout edge is removed when its model object is no longer among the model's edge
			// objects.
			Object laneKey = keyOfLane( edge );

			if( !lanes.contains( laneKey ) )
				removeEdge( edge );
		}

		for( Iterator lit = lanes.iterator();
			lit.hasNext(); )
		{
			Object lane = lit.next();
			// A lane is re-added when it was never mapped or when its edge no longer belongs to a
			// graph. Re-adding creates a new edge and replaces the entry in objectToElement.
			if( findLane( lane ) == null ||
				findLane( lane ).getGraph() == null )
				addLane( lane );
		}
	}

	private void pruneNodes()
	{
		HashSet nodes = new HashSet();
		for( Iterator nit = graph.nodeObjects();
			nit.hasNext(); )
			nodes.add( nit.next() );

		app.graph.NodeCursor nc = nodes();
		for( ; nc.ok(); nc.next() )
		{
			Node2 node = nc.node();
			Object nodeKey = keyOfNode( node );

			if( !nodes.contains( nodeKey ) )
				removeNode( node );
		}

		for( Iterator nit = nodes.iterator();
			nit.hasNext(); )
		{
			Object node = nit.next();
			// Same rule as for lanes: unmapped or detached nodes get a fresh node.
			if( findNode( node ) == null ||
				findNode( node ).getGraph() == null )
				addNode( node );
		}
	}

	public NodeLayout getNodeLayout( Node2 node )
	{
		// A missing style is created on first access and stored, so this never returns null. The
		// port and block getters below do the same with empty arrays.
		NodeLayout retval =
			(NodeLayout) nodeStyles.get( node );
		if( retval == null )
		{
			retval = new DefaultNodeStyle();
			nodeStyles.set( node, retval );
		}

		return retval;
	}

	public EdgeBends getEdgeLayout( Edge lane )
	{
		EdgeBends retval = (EdgeBends) laneStyles.get( lane );
		if( retval == null )
		{
			retval = new PointPath();
			laneStyles.set( lane, retval );
		}

		return retval;
	}

	public NodeLabelLayout[] getNodePorts( Node2 node )
	{
		NodeLabelLayout[] retval = (NodeLabelLayout[]) nodeEdges.get( node );
		if( retval == null )
		{
			retval = new NodeLabelLayout[ 0 ];
			nodeEdges.set( node, retval );
		}

		return retval;
	}

	public BlockRecord[] getIncidentEdges( Edge lane )
	{
		BlockRecord[] res =
			(BlockRecord[]) laneBlocks.get( lane );
		if( res == null )
		{
			res = new BlockRecord[ 0 ];
			laneBlocks.set( lane, res );
		}

		return res;
	}

	public Node2 getPortNode( NodeLabelLayout edge )
	{
		return (Node2) edgeToNode.get( edge );
	}

	public Edge getEdgeOwner( BlockRecord block )
	{
		return (Edge) blockToLane.get( block );
	}

	public ElementAccessor newAdapter()
	{
		// Returns an accessor over this mapper's own copies, keyed by the same model objects.
		return new ModelAccessor( this );
	}

	/**
	 * Copies layout results onto the model objects: node bounds, port parameter and geometry, edge
	 * bends, and block parameter and geometry.
	 */
	public void apply()
	{
		for( app.graph.NodeCursor nc = nodes();
			nc.ok(); nc.next() )
		{
			Node2 node = nc.node();
			Object nodeKey = nodeKeys.get( node );

			// The while loop runs at most once and acts as a block that break can leave early.
			while( nodeKey != null )
			{
				NodeLayout cl = getNodeLayout( node );
				if( cl != null )
				{
					// Only position and size are written back to the model's node style.
					NodeLayout ab = adapter.nodeStyleOf( nodeKey );
					ab.setLocation( cl.getX(), cl.getY() );
					ab.setSize( cl.getWidth(), cl.getHeight() );
				}

				NodeLabelLayout[] ce = getNodePorts( node );
				if( ce == null )
					break;

				for( int i = 0; i < ce.length; i++ )
				{
					// Only ports copied by addNode have an original; any other port is skipped.
					NodeLabelLayout ae = (NodeLabelLayout) edgeOriginals.get( ce[ i ] );
					if( ae != null )
					{
						ae.setModelParameter( ce[ i ].getModelParameter() );
						ae.getGeometry().copyFrom( ce[ i ].getGeometry() );
					}
				}

				break;
			}
		}

		for( app.graph.EdgeCursor ec = edges();
			ec.ok(); ec.next() )
		{
			Edge lane = ec.edge();
			Object laneKey = laneKeys.get( lane );

			while( laneKey != null )
			{
				EdgeBends cl = getEdgeLayout( lane );

				if( cl != null )
				{
					// The first and last bends are added before the counts are compared. If the
					// counts then differ, all bends are cleared and re-added; otherwise each bend
					// is overwritten in place by index.
					EdgeBends eb = adapter.laneStyleOf( laneKey );
					eb.addFirstBend( cl.getFirstBend() );
					eb.addBend( cl.getLastBend() );

					if( eb.getBendCount() != cl.getBendCount() )
					{
						eb.clearBends();
						for( int k = 0; k < cl.getBendCount(); k++ )
						{
							Point2D2 p = cl.getBend( k );
							eb.addCoordinates(
								p.getX(), p.getY() );
						}
					}

					else
						for( int k = 0; k < cl.getBendCount(); k++ )
						{
							Point2D2 p = cl.getBend( k );
							eb.setBend( k, p.getX(), p.getY() );
						}
				}

				BlockRecord[] al = getIncidentEdges( lane );

				if( al == null )
					break;

				for( int i = 0; i < al.length; i++ )
				{
					BlockRecord eb =
						(BlockRecord) blockOriginals.get( al[ i ] );

					if( eb != null )
					{
						eb.setModelParameter( al[ i ].getModelParameter() );
						eb.getGeometry().copyFrom( al[ i ].getGeometry() );
					}
				}

				break;
			}
		}
	}

	public Object keyOfNode( Node2 node )
	{
		return nodeKeys.get( node );
	}

	public Object keyOfLane( Edge lane )
	{
		return laneKeys.get( lane );
	}

	public Node2 findNode( Object key )
	{
		return (Node2) objectToElement.get( key );
	}

	public Edge findLane( Object key )
	{
		return (Edge) objectToElement.get( key );
	}

	public app.graph.GraphModel getGraph()
	{
		return graph;
	}

	public ElementAccessor getAdapter()
	{
		return adapter;
	}

	protected RecordEditor createLayoutCache()
	{
		return new NodeEditor( this, null );
	}

//// {{{ Internal accessors.
	static app.graph.IntMap getNodeKeys( TraceMapper someGraph )
	{
		// The package-level static accessors here return the internal maps themselves, so changes
		// made through them alter this mapper's state.
		return someGraph.nodeKeys;
	}

	static EdgeMap getLaneKeys( TraceMapper someGraph )
	{
		return someGraph.laneKeys;
	}

	static Map getEdgeOriginals( TraceMapper someGraph )
	{
		return someGraph.edgeOriginals;
	}

	static Map getBlockOriginals( TraceMapper someGraph )
	{
		return someGraph.blockOriginals;
	}

	static Map getObjectIndex( TraceMapper someGraph )
	{
		return someGraph.objectToElement;
	}

	static ElementAccessor getAdapterOf( TraceMapper someGraph )
	{
		return someGraph.adapter;
	}

	static Map getEdgeToNode( TraceMapper someGraph )
	{
		return someGraph.edgeToNode;
	}

	static Map getBlockToLane( TraceMapper someGraph )
	{
		return someGraph.blockToLane;
	}

	static app.graph.IntMap getNodeEdges( TraceMapper someGraph )
	{
		return someGraph.nodeEdges;
	}

	static EdgeMap getLaneBlocks( TraceMapper someGraph )
	{
		return someGraph.laneBlocks;
	}
//// }}}
}
