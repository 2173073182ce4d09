/*
 * Produces edge routes and candidate port segments for one edge by forwarding to a block factory.
 * The factory's mode is fixed once, from the graph's listener, when the creator is built.
 * createPortEdges takes a reference item from the delegate, drops candidate segments by comparing
 * their durations with it and by their kind under the listener's state, then appends a bounding
 * segment built from the graph's position and size.
 */
package app.layout;

import app.graph.Edge;
import app.geom.Geometry;
import app.geom.Point2D2;
import app.geom.Bounds;
import app.graph.PointCursor;
import app.graph.ItemList;

class EdgeLayoutCreator implements LayoutDataFactory {
    BlockFactory delegate;
    EdgeRoute graph;
    Edge edge;
    

	EdgeLayoutCreator( final EdgeRoute _graph,final Edge _edge) {
		this.edge = _edge;
		graph = _graph;
		// The delegate mode is fixed here: 1 when the listener allows a side, else 0.
		if (isAlternate()) {
			delegate = 	new BlockFactory((byte)1);
		} else {
			delegate = 	new BlockFactory((byte)0);

		} 
	}
      
    /**
     * The listener is read again on every call, so this can differ from the value that chose the
     * delegate mode in the constructor.
     */
    boolean isAlternate() {
    	final BlockListener listener = graph.getListener();
    	return !listener.isOpen() || listener.isFrozen();
    }

    /**
     * Always throws; routes are resolved through the delegate instead, as getKey does.
     */
    public Object resolveRoute( final Geometry _geo,final EdgeBends _edge,final NodeLayout _bnds,final NodeLayout _b1) {
    	throw new java.lang.UnsupportedOperationException(); 
    }        
    
    /**
     * Throws ClassCastException if the edge's layout is not an AbstractGraphLayout; the route is
     * resolved from the edge's bends and the layouts of its source and target nodes.
     */
    public Object getKey() {
        final AbstractGraphLayout lp = (AbstractGraphLayout) edge.getLayout();
        final EdgeBends eb = lp.getEdgeLayout(edge);
        final NodeLayout b1 = lp.getNodeLayout(edge.source());
        final NodeLayout b2 =  lp.getNodeLayout(edge.target());
        return delegate.resolveRoute(graph.getGeometry(),eb,b1,b2);
    }        
    
    public ItemList createPortEdges( final BlockRecord _s,final EdgeBends _boundEdge,final NodeLayout _bnds,final NodeLayout _b1) {
        // Reference item that every candidate's duration is compared against.
        final TimedItem ti1 = (TimedItem) delegate.resolveRoute(graph.getGeometry(),_boundEdge,_bnds,_b1);
        final BlockListener listener = graph.getListener();
		final byte ltype = listener.getMode();
        final ItemList mpathList =  delegate.createPortEdges(_s,_boundEdge,_bnds,_b1);
        for (PointCursor pc = mpathList.getPathCursor(); pc!=null; pc = pc.next()) {
            final SegmentShape cps =  (SegmentShape) pc.getElement();
            final TimedItem ti2 = (TimedItem)  cps.getTimedItem();
            // In mode 1 a candidate is dropped when its duration is at least the reference's, in
            // mode 2 when it is at most; with reference 5 in mode 1, durations 5 and 7 are dropped
            // and 3 is kept. Other modes skip this test.
            if (((ltype==1)&&(ti2.getDuration()>=ti1.getDuration()))||((ltype==2)&&(ti2.getDuration()<=ti1.getDuration()))) {
                mpathList.removeCursor(pc);
            } else if ((!listener.isClosed()&&(ti2.getKind()==3))||(!listener.isFrozen()&&(ti2.getKind()==4))) {
                    mpathList.removeCursor(pc);
            }
        }
        final Point2D2 pt = new Point2D2(graph.getX(),graph.getY());
        final Bounds bnds =  new Bounds(graph.getWidth(),graph.getHeight());
        // A bounding segment from the graph's position and size is always appended last. Its flag
        // is true when the listener allows neither side.
        final SegmentShape bndPath = new SegmentShape(pt,bnds,ti1,_s,!isAlternate());
        mpathList.add(bndPath);
        return mpathList;
    }
    
    public Geometry createEdgeRoute(Bounds _bnds, EdgeBends _style, NodeLayout _b1, NodeLayout _b2, Object _k1) {
    	return delegate.createEdgeRoute(_bnds,_style,_b1,_b2,_k1);
    }
    
    
}
