package app.route.connector;

import app.geom.DoubleRect;
import app.geom.GeometryUtil;
import app.geom.PointList;
import app.geom.Point2D2;
import app.geom.SegmentCursor;
import app.geom.Geometry;
import app.geom.PathSegment;
import app.graph.ItemList;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.NodeLayout;
import app.layout.BusRouteGeometry;
import app.layout.BusRouteGeometryFactory;
import app.layout.EdgeRoute;
import app.layout.LabelLayoutKeys;
import app.layout.Port;
import app.layout.PortSide;
import app.graph.layout.AbstractBundler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Splits routed edges whose route positions are partly assigned into
 * separate pieces, and joins the pieces back into the original edge
 * afterwards.
 * <p>
 * The new edges and nodes created for each edge are stored in a
 * RouteGroup object.
 */
class ConnectorRouter2 extends RouterBase
{
	static private final int SPACING_UNIT = 5;

	// The shift maps used for the copied routes
	private ArrayList shiftedLists;
	
	private static final double TOLERANCE = 0.51;
	private static final double BEND_OFFSET = 5;
	private static final double GRID_SCALE = Math.pow(10, 6);

  protected void collectShifts(RoutingContext context) {
  	Edge targetEdge = context.getEdge();
  	RoutingState state = getRouter().getRoutingState();
  	Object group = state.getGroup(targetEdge);
  	
  	// Reset on every call, so restoreShifts only undoes the shifts made by the latest
  	// collectShifts.
  	shiftedLists = null;
  	
  	// Handle shifts only for the new edges
  	if (group != targetEdge) {
  		shiftedLists = new ArrayList();  		

  		// For each unrouted edge in the same group, shift all its routes
  		AbstractGraphLayout layout = getRouter().getLayout();
  		Consumer shiftMap = (Consumer)
  			layout.getProperty(RouteOptions.SHIFT_MAP_KEY);
    	
  		for (final EdgeCursor i = layout.edges(); i.hasNext(); i.advance()) {
  			Edge e = i.current();
  			if (state.getGroup(e) != group ||
  					state.isRouted(e))
  				continue;
  			
  			// Shift this list, if it exists
        ArrayList list = (ArrayList) shiftMap.get(e);
        if (list != null) {
          for (int j = 0; j < list.size(); ++j)
            ((StyleSegment) list.get(j)).shift();

          // The list is taken out of the map while it is shifted. restoreShifts puts it back under
          // the same edge.
          shiftMap.put(e, null);
          // The edge is appended as the last element so restoreShifts can pop it off as the map
          // key. Every list in shiftedLists keeps this shape until it is restored.
          list.add(e);
          
          // Keep track of all modified shift maps for restoration
          shiftedLists.add(list);
        }
      }
    }
  }
  
  protected void restoreShifts(RoutingContext context) {
  	// Shift back all shifted routes that we shifted
  	if (shiftedLists != null) {
  		Consumer shiftMap = (Consumer)
	  		context.getRouter().getLayout().getProperty(RouteOptions.SHIFT_MAP_KEY);
  		
  		for (Iterator i = shiftedLists.iterator(); i.hasNext(); ) {
  			ArrayList list = (ArrayList) i.next();
  			// Removes the edge that collectShifts appended, leaving only StyleSegment entries to
  			// unshift.
  			Object e = list.remove(list.size()-1);
  			
  			for (int j = 0; j < list.size(); ++j)
  				((StyleSegment) list.get(j)).unshift();
  			
  			// Restore list
  			shiftMap.put(e, list);
  		}
  	}
  }

    /**
     * Splits the edges whose route positions are partly assigned and sets up
     * the resulting pieces for routing.
     *
     * @param layout     the AbstractGraphLayout to use
     * @param options         the RouteOptions for this routing computation
     * @param state         the routing state
     * @param styles         the route records per edge
     * @return  the list of RouteGroup objects
     */
    static ArrayList computeSegments(AbstractGraphLayout layout, RouteOptions options,
            RoutingState state, EdgeMap styles) {
        ArrayList groups = new ArrayList();

        // Collect all edges needing segmentation into groups
        for (EdgeCursor i = new EdgeGroup(layout.edges()).cursor();
            i.hasNext(); i.advance()) {
          Edge e = i.current();
          boolean needsSeg = false;
          if (state.isRouted(e)) {
            // See which bendpoints are assigned to routes
            AbstractBundler routeInfo = options.getRouteInfo(e);
            ArrayList routes = routeInfo != null ? routeInfo.getRoutes() : null;
            if (routes == null || routes.isEmpty())
              needsSeg = false;
            else {
              PointList pp = layout.getEdgePathWithEnds(e);
              // Indexed by path segment. An entry is true when a route is assigned to that
              // segment. Positions outside 0..size-1 are skipped.
              boolean[] posMap = new boolean[pp.size()];

              for(final Iterator k = routes.iterator(); k.hasNext();) {
                int pos = ((Integer) k.next()).intValue();
                if (pos < 0 || pos >= pp.size())
                  continue;

                posMap[pos] = true;
                needsSeg = true;
              }
              if (needsSeg) {
                // If all values are assigned, no segmentation necessary
                // Only copy the end segments instead
                if (allTrue(posMap)) {
                  if (routeInfo.getRouteStyle(0) != null)
                    copyLayoutState(layout, state, e, e, state.getVertex(e), true);
                  if (routeInfo.getRouteStyle(posMap.length - 1) != null)
                    copyLayoutState(layout, state, e, e, state.getVertex(e),
                      false);
                } else {
                  // Compute all the segments at once to find needed splits
                	RouteGroup group = new RouteGroup(e);
                	groups.add(group);

	                Node2 currentStart = e.source();
	                int startIndex = 0;
                  int routeIndex = 0;
	                for (SegmentCursor x = pp.segments(); x.hasNext(); x.advance()) {
	                  PathSegment seg = x.current();
	                  if (routeIndex != 0) {
	                    // A split happens only where the assignment changes between neighbouring
	                    // segments. For example, posMap {F,F,T,T,F} gives the pieces [0..1],
	                    // [2..3] and [4..4].
	                    if (posMap[routeIndex - 1] != posMap[routeIndex]) {
	                      // Split the edge at the start of this segment
                        Node2 splitNode = state.createNode(seg.start());
                        group.nodes.add(splitNode);
	
	                      Edge eNew = state.createEdge(currentStart, splitNode);
	                      // endIndex is inclusive: the piece covers segments
	                      // startIndex..routeIndex-1. setSegmentPoints below takes an exclusive
	                      // end, hence routeIndex there.
	                      group.steps.add(new RouteStep(eNew, startIndex, routeIndex - 1));
	                      state.setGroup(eNew, e);
                        VertexState eNewState = state.getVertex(e).copy();
	
	                      // Transform the template appropriately for this new
	                      // edge
	                      if (e.source() == eNew.source()) {
	                        // Old edge has source segment on new edge
	                        layout.setEdgeWithPath(eNew, pp.copy());
                          copyLayoutState(layout, state, e, eNew, eNewState, true);
                        } else {
                        	// Only the source is affected
                          eNewState.setOffsetX(0);
                        }
	                      
                      	eNewState.setOffsetY(0);    	
	                      
	                      // Always reset points
	                      eNewState.setPoints(null);
	                      state.setVertex(eNew, eNewState);
	
                        // The closed piece covers segments whose assignment is the opposite of
                        // posMap[routeIndex]. If the current segment is assigned, the piece is
                        // unassigned: it is marked not routed and keeps the template bends.
                        if (posMap[routeIndex]) {
                          // The finished segment keeps the bends of the template
                          state.setRouted(eNew, false);
                          setSegmentPoints(layout, eNew, pp, startIndex,
                            routeIndex);
                        } else {
                          state.setRouted(eNew, true);
                        }
	
                        // Process next step
                        currentStart = splitNode;
                        startIndex = routeIndex;
	                    }
	
	                    // Tested only after a possible split at this segment, so the last piece
	                    // starts at the final split node.
	                    if (routeIndex == pp.size() - 1) { // Last line segment
                        Edge eNew = state.createEdge(currentStart, e.target());
                        state.setGroup(eNew, e);                	
	                    
	                      // Set the target node position
                        layout.setAbsoluteTargetPoint(eNew, pp.getEnd());

                        if (posMap[routeIndex]) {
                        	// Route segment for this edge
                          state.setRouted(eNew, true);
                        } else {
                        	// Old edge bends for this edge
                          state.setRouted(eNew, false);
                          // routeIndex + 1 makes the exclusive end take in the last segment too.
                          setSegmentPoints(layout, eNew, pp, startIndex, routeIndex + 1);
                        }
	                    
                        VertexState eNewState = state.getVertex(e).copy();

	                      if (e.source() == eNew.source()) {
	                        // Old edge has source segment on new edge
	                        layout.setEdgeWithPath(eNew, pp.copy());
	                        copyLayoutState(layout, state, e, eNew, eNewState, true);
                        } else {
                          // Only the source is affected
                          eNewState.setOffsetX(0);
	                      }
	                    
                        // Only the last piece ends at the original target, so only it inherits the
                        // target end segments.
                        copyLayoutState(layout, state, e, eNew, eNewState, false);
	                    
	                      // Always reset points
                        eNewState.setPoints(null);

                        state.setVertex(eNew, eNewState);

                        group.steps.add(new RouteStep(eNew, startIndex, routeIndex));
	                    }
	                  }
	
	                  ++routeIndex;
                  }
                }
              }
            }
          }
        }

        if (groups.isEmpty())
          return groups;

        BusRouteGeometry processor = null;

        // If labelAware is set, we must process the labels too
        NodeMap labelMap = layout.getProperty(LabelLayoutKeys.edgeLabelKey);
        if (options.labelAware) {
          layout.setProperty(LabelLayoutKeys.edgeLabelKey, new LabelEdgeMapFallback(styles, labelMap));
        }

        // Set up each group for layout
        for(Iterator i = groups.iterator(); i.hasNext();) {
          RouteGroup group = (RouteGroup) i.next();
          // Labels and blocks are read from the original edge, so this must run before removeEdge
          // below.
          if (options.hasRouteStyles() || options.hasBlocks()) {
            AbstractBundler info = options.getRouteInfo(group.edge);

            if (options.labelAware) {
              // Extract the selected label on this edge, if there is one
              EdgeRoute[] labelRREArray = (EdgeRoute[]) (labelMap != null ? labelMap.get(group.edge) : null);
              if (labelRREArray != null && labelRREArray.length > 0) {
                if (processor == null)
                  processor = BusRouteGeometryFactory.create(layout);

                updateRouteStyles(layout, state, processor, styles, group, labelRREArray, info);
              }
            } else if (options.hasBlocks()) {
              // Find the blocks of this edge
              BlockRecord sdList[] = layout.getBlocks(group.edge);

              if (sdList != null && sdList.length > 0) {
                if (processor == null)
                  processor = BusRouteGeometryFactory.create(layout);

                updateEndpoints(layout, info, processor, group, sdList);
              }
            }
          }

          // Remove the route completely from the diagram
          layout.removeEdge(group.edge);
          RouteStep lastStep = null;

          // Set up the segments for this edge
          for (int m = 0; m < group.steps.size(); ++m) {
            RouteStep step = (RouteStep) group.steps.get(m);
            Edge eNew = step.edge;

            AbstractBundler info = options.getRouteInfo(group.edge);
            
            if (lastStep != null) {
              // Moving from an unrouted piece to a routed one: the routed piece's source end is
              // constrained by the last segment of the preceding piece, using the style at the
              // start index of the routed piece.
              if (!state.isRouted(lastStep.edge) && state.isRouted(eNew)) { // Source
                // segment
                PointList pp = layout.getEdgePathWithEnds(lastStep.edge);
                
                PathSegment seg = pp.get(pp.size() - 1);
                
                // Determine if there are any position requirements
                PortSide targAlloc = info.getRouteStyle(step.startIndex);
                ArrayList seglist;
                if (targAlloc != null) {
                  seglist = buildEdgeSegments(targAlloc, seg, false,
                      state.getVertex(eNew).getGeometry().getSpacing());
                } else {
                  // Compute a default segment
                  seglist = buildBendSegments(seg, false,
                      state.getVertex(eNew));
                }
                 
                state.setSegments(eNew, seglist, true);
              }

              // Moving from a routed piece to an unrouted one: the routed piece's target end is
              // constrained by the first segment of the following piece. The required side is
              // flipped with opposite() because it is seen from the other end.
              if (state.isRouted(lastStep.edge) && !state.isRouted(eNew)) { // Target
                // segment
                PointList pp = layout.getEdgePathWithEnds(eNew);

                PathSegment seg = pp.get(0);

                // Determine if there are any position requirements
                PortSide srcAlloc = info.getRouteStyle(lastStep.endIndex);
                ArrayList seglist;
                if (srcAlloc != null) {
                	VertexState.Measures geom = state.getVertex(eNew).getGeometry();
                  seglist = buildEdgeSegments(srcAlloc.opposite(), seg, true, geom.getSpacing());
                } else {
                  // Compute a default segment
                  seglist = buildBendSegments(seg, true,
                    state.getVertex(lastStep.edge));
                }
                state.setSegments(lastStep.edge, seglist, false);

              }
            }

            // Enlarge the offsets of routed edges of kind 1
            if (state.isRouted(eNew)) {
              VertexState vs = state.getVertex(eNew);
              if (vs.getKind() == 1) {
                vs.setOffsetX(vs.getOffsetX() + BEND_OFFSET);
                vs.setOffsetY(vs.getOffsetY() + BEND_OFFSET);
              }
            }

            lastStep = step;
          }
        }

        return groups;
      }

      /**
     * Copies the end segments of one edge to another edge, or builds them
     * from the layout if the source edge has none.
     *
     * @param layout
     * @param state
     * @param srcEdge
     * @param newRE
     * @param vs
     * @param startPoint
     */
    private static void copyLayoutState(AbstractGraphLayout layout, RoutingState state,
				    Edge srcEdge, Edge newRE,
				    VertexState vs,
				    boolean startPoint) {
        Collection si = state.getSegments(srcEdge, startPoint);

        // If neither is in the segtable, generate from layout
        if (si == null && state.getFallbackSegments(srcEdge, startPoint) == null) {
          ArrayList seglist = buildPortSegments(layout, srcEdge, vs, startPoint);
          if (seglist == null)
            return;
          state.setSegments(newRE, seglist, startPoint);
          return;
        }

        // For the same edge there is nothing to copy; segments already on the edge stay as they
        // are.
        if (newRE != srcEdge) {
          state.setSegments(newRE, si, startPoint);
          state.setSegments(newRE, state.getFallbackSegments(srcEdge, startPoint), startPoint);
        }
    }

    /**
     * Generates a set of segments for just ports.
     *
     * @param layout
     * @param srcEdge
     * @param vs
     * @param startPoint
     * @return  the segment list, or null if the end point is not on the node
     */
    private static ArrayList buildPortSegments(AbstractGraphLayout layout, 
					     Edge srcEdge,
					     VertexState vs,
					     boolean startPoint) {
        Point2D2 srcPoint = startPoint ? layout.getSourcePoint(srcEdge) : layout.getTargetPoint(srcEdge);

        // Check to see if this is on a node or not
        NodeLayout box = layout.getNodeBounds(startPoint ? srcEdge.source() : srcEdge.target());
        int allocStyle = findSideIndex(box, srcPoint);
        if (allocStyle != -1) {
          ArrayList seglist = new ArrayList(2);
          // The positioned port is added only when spacing is positive. The second port is always
          // added.
          if (vs.getGeometry().getSpacing() > 0) {
          	seglist.add(Port.create(srcPoint.getX(), srcPoint.getY(), allocStyle, 0));
          }
          seglist.add(Port.create(255, vs.getGeometry().getSpacing()));
	      	return seglist;
        }
       	return null;
    }

    /**
     * Finds the side of the node bounds that the point is on.
     * @param bounds
     * @param pp
     * @return  the side flag, or -1 if the point is not on a side
     */
    private static int findSideIndex(NodeLayout bounds, Point2D2 pp) {
	// The point is taken relative to the node center, so the sides lie at plus or minus half the
	// width and height.
	double sLeft = -bounds.getWidth() * 0.5;
	double sRight = bounds.getWidth() * 0.5;
	double sTop = -bounds.getHeight() * 0.5;
	double sBottom = bounds.getHeight() * 0.5;
	// Points more than TOLERANCE outside the bounds are rejected. A point on the border itself is
	// still accepted.
	if (Math.abs(pp.getX()) > 0.5 * bounds.getWidth() + TOLERANCE ||
		Math.abs(pp.getY()) > 0.5 * bounds.getHeight() + TOLERANCE)
	    return -1;
	
	// Exact hits are tested in the order top (1), right (4), bottom (2), left (8). A corner on
	// both top and right therefore yields 1.
	if (pp.getY() == sTop) {
	    return 1;
	} else if (pp.getX() == sRight) {
	    return 4;
	} else if (pp.getY() == sBottom) {
	    return 2;
	} else if (pp.getX() == sLeft) {
	    return 8;
    }
	
	// Otherwise the nearest side wins, and the earlier side keeps a tie because the test is
	// strict. Example: bounds 10x10 and point (5.3, 0) give distances 5, 0.3, 5 and 10.3, so the
	// result is 4.
	int minInd = 1;
	double minVal = Math.abs(sTop - pp.getY());
	
	double d2;
	if ((d2 = Math.abs(sRight - pp.getX())) < minVal) {
	    minInd = 4;
	    minVal = d2;
	}
	if ((d2 = Math.abs(sBottom - pp.getY())) < minVal) {
	    minInd = 2;
	    minVal = d2;
	}
	if ((d2 = Math.abs(sLeft - pp.getX())) < minVal) {
	    minInd = 8;
	    minVal = d2;
	}
	
	if (minVal < TOLERANCE) {
	    return minInd;
	} else {
	    return -1;
	}
    }
        

    /**
     * Builds a set of segments for this edge segment for the given side
     * requirement.
     *
     * @param alloc
     *                the position requirements
     * @param seg
     *                the segment
     * @param startPoint
     * @param spacing
     *                the distance from the next node
     * @return  the segment list
     */
    private static ArrayList buildEdgeSegments(PortSide alloc, PathSegment seg,
            boolean startPoint, double spacing) {
        ArrayList nsegList = new ArrayList(3);

        if (PortSide.TOP.equals(alloc) || PortSide.BOTTOM.equals(alloc)) {
          boolean isTop = PortSide.TOP.equals(alloc);

          // The first port carries the required side without spacing. The following ports carry
          // the spacing.
          nsegList.add(Port.create(0, 0, isTop ? 1 : 2));

          if (seg.isHorizontal()) {
            // The perpendicular side is chosen from the segment direction together with which end
            // is meant. The same direction gives opposite sides at the source and at the target.
            if ((seg.getDeltaX() > 0) == startPoint) {
              nsegList.add(Port.create(0, 0, 8, spacing));
            } else {
              nsegList.add(Port.create(0, 0, 4, spacing));
            }

            nsegList.add(Port.create(0, 0, (isTop ? 2 : 1), spacing));
          } else {
            nsegList.add(Port.create(0, 0, 8, spacing));
            nsegList.add(Port.create(0, 0, 4, spacing));
          }
        } else {
          boolean isLeft = PortSide.LEFT.equals(alloc);

          nsegList
              .add(Port.create(0, 0, isLeft ? 8 : 4));

          if (seg.isVertical()) {
            if ((seg.getDeltaY() > 0) == startPoint) {
              nsegList.add(Port.create(0, 0, 1, spacing));
            } else {
              nsegList.add(Port.create(0, 0, 2, spacing));
            }

            nsegList.add(Port.create(0, 0, (isLeft ? 4
                : 8), spacing));
          } else {
            nsegList.add(Port.create(0, 0, 2, spacing));
            nsegList.add(Port.create(0, 0, 1, spacing));
          }
        }
        return nsegList;
    }

    /**
     * Update a set of EdgeRoutes based on new information.
     *
     * @param layout
     * @param state
     * @param processor
     * @param styles
     * @param group
     * @param labelRREArray
     * @param info
     */
    private static void updateRouteStyles(AbstractGraphLayout layout,
            RoutingState state, BusRouteGeometry processor, EdgeMap styles,
            RouteGroup group, EdgeRoute[] labelRREArray, AbstractBundler info) {
        Edge e = group.edge;
        
        // Add the EdgeRoutes for each selected label
        for (int i = 0; i < labelRREArray.length; ++i) {
          final EdgeRoute routeRec = labelRREArray[i];

          // Label i maps to the piece holding its route index. getStep must find a piece for that
          // index.
          RouteStep step = group.getStep(info.getRouteIndex(i));
          
          if (info.isFixed(i) && state.isRouted(step.edge)) { // Nothing to
            // update but the
            // style
            addRouteStyle(step.edge, routeRec, styles);
          } else {
          	// Update this shape
            BlockRecord sd = layout.getBlocks(e)[i];
            Geometry blockGeom = sd.getShaper().createGeometry(sd.getRoute().getGeometry(), layout.getEdgeCenter(e), layout.getNodeBounds(e.source()), layout.getNodeBounds(e.target()), sd.getLength());
            
            BlockRecord sdNew = processor.createBlock(step.edge, new Geometry(blockGeom),
                    sd.getShaper(), sd.getLayer());
            processor.setBlock(step.edge, sdNew);

          	// Update the route for the label
            routeRec.setPayload(blockGeom);            
          }
        }
    }

    /**
     * Adds the EdgeRoute to the route records of the edge.
     *
     * @param re
     * @param routeRec
     * @param styles
     */
    private static void addRouteStyle(Edge re, EdgeRoute routeRec,
            EdgeMap styles) {
        // Appends to any existing records, keeping their order, by copying into an array one
        // longer.
        if (styles.get(re) == null) {
          EdgeRoute[] arr = new EdgeRoute[] {routeRec};
          styles.put(re, arr);
        } else {
          EdgeRoute[] arr = (EdgeRoute[]) styles.get(re);
          EdgeRoute[] narr = new EdgeRoute[arr.length + 1];

          System.arraycopy(arr, 0, narr, 0, arr.length);

          narr[narr.length - 1] = routeRec;

          styles.put(re, narr);
        }
    }

    /**
     * Moves the blocks whose route index is not assigned onto the edges of
     * their steps.
     *
     * @param layout
     *                the AbstractGraphLayout to use
     * @param info
     *                the route information of the edge
     * @param processor
     *                the BusRouteGeometry to use
     * @param group
     *                the current step set
     * @param sdList
     *                the blocks of the edge
     */
    private static void updateEndpoints(AbstractGraphLayout layout,
            AbstractBundler info, BusRouteGeometry processor, RouteGroup group, BlockRecord[] sdList) {
        // Blocks whose route index is among the assigned routes stay out. Only the others are
        // moved onto their piece.
        Collection rlist = new HashSet(info.getRoutes());
        PointList path = layout.getEdgePathWithEnds(group.edge);
        
        for (int i = 0; i < sdList.length; ++i) {
          BlockRecord sd = sdList[i];
          // A record that holds no segment for the block puts it on the segment nearest its box.
          int index = info.getRouteIndex(i) >= 0 ? info.getRouteIndex(i) : nearestSegment(path, sd.getGeometry().getBounds());
          if (!rlist.contains(new Integer(index))) {
              RouteStep step = group.getStep(index);

            Edge ore = layout.getEdgeOwner(sd);

            // Compute the new shape
            Geometry eGeom = sd.getShaper().createGeometry(
                sd.getRoute().getGeometry(),
                layout.getEdgeCenter(ore),
                layout.getNodeBounds(ore.source()),
                layout.getNodeBounds(ore.target()),
                sd.getLength());

            // Move the shape to a new edge
            BlockRecord sdNew = processor.createBlock(step.edge, eGeom, sd.getShaper(),
                sd.getLayer());
            processor.setBlock(step.edge, sdNew);
            
            // Associate this block with this step
            step.addBlock(sd);
          }
        }
    }

    /**
     * The index of the segment of the path nearest the box.
     */
    private static int nearestSegment(PointList path, DoubleRect box) {
        int nearest = 0;
        for (int i = 1; i < path.segmentCount(); ++i) {
          if (box.distanceTo(path.get(i).getBounds()) < box.distanceTo(path.get(nearest).getBounds()))
            nearest = i;
        }
        return nearest;
    }

    /**
     * Set the points of edge e to include the bendpoints between startIndex
     * and endIndex in the template path pp.
     *
     * @param layout
     * @param e
     * @param pp
     * @param startIndex
     * @param endIndex
     */
    private static void setSegmentPoints(AbstractGraphLayout layout, Edge e, PointList pp,
            int startIndex, int endIndex) {
        ItemList bp = new ItemList();

        // Adds the start point of each segment in the range and the end point of the last one. For
        // segments 2..3 (endIndex 4) that gives the start of 2, the start of 3 and the end of 3.
        for (int i = startIndex; i < endIndex; ++i) {
          PathSegment seg = pp.get(i);

          bp.add(seg.start());
          if (i == endIndex - 1) {
            bp.add(seg.end());
          }
        }

        layout.setEdgeBends(e, bp);
    }

    /**
     * Build a segment list representing the given edge segment, using the given state.
     * @param seg
     * @param startPoint
     * @param vs
     * @return  the segment list
     */
    private static ArrayList buildBendSegments(PathSegment seg, boolean startPoint, VertexState vs) {
    	double offset = vs.getGeometry().getThickness();
    	// Edges of kind 1 get a larger offset
    	boolean isElbow = vs.getKind() == 1;
    	if (isElbow) {
    		// Example: a thickness of 1 gives 1 + max(2, 5) = 6, and a thickness of 4 gives 4 + 8
    		// = 12.
    		offset += Math.max(2 * offset, BEND_OFFSET);
    	}
        ArrayList nsegList = new ArrayList(3);
				
        if (RouteOptions.isHorizontal(seg)) {
          if ((seg.getDeltaX() > 0) == startPoint) {
            nsegList.add(Port.create(0, 0, 8));
          } else {
            nsegList.add(Port.create(0, 0, 4));
          }

          nsegList.add(Port.create(0, 0, 1, offset));
          nsegList.add(Port.create(0, 0, 2, offset));
        } else if (RouteOptions.isVertical(seg)) {
          if ((seg.getDeltaY() > 0) == startPoint) {
            nsegList.add(Port.create(0, 0, 1));
          } else {
            nsegList.add(Port.create(0, 0, 2));
          }
          nsegList.add(Port.create(0, 0, 4, offset));
          nsegList.add(Port.create(0, 0, 8, offset));
        }

        // Neither horizontal nor vertical
        if (nsegList.size() == 0) {
          // Create and add a all-free segment
          nsegList.add(Port.create(0, 0, 255));
        }
        
        return nsegList;
    }

    /**
     * Undoes the offset increase of the routed edges of kind 1 in each group.
     *
     * @param state
     * @param list
     */
    static void unshiftSegments(RoutingState state, ArrayList list) {
        if (list != null && !list.isEmpty()) {
            for(Iterator i = list.iterator(); i.hasNext();) {
                RouteGroup group = (RouteGroup) i.next();
                for (int j = 0; j < group.steps.size(); ++j) {
                  Edge e = ((RouteStep) group.steps.get(j)).edge;
                  
                  boolean good = state.isRouted(e);
                  if (good) {
                    VertexState vs = state.getVertex(e);
                    if (vs.getKind() == 1) {
                      vs.setOffsetX(vs.getOffsetX() - BEND_OFFSET);
                      vs.setOffsetY(vs.getOffsetY() - BEND_OFFSET);
                    }
                  }
                }
              }
        }
    }

    /**
     * Reroute all corresponding edges.
     *
     * @param layout
     *                the AbstractGraphLayout
     * @param state
     *                the RoutingState
     * @param list
     *                the list of RouteGroup record objects
     */
    static void rerouteAll(AbstractGraphLayout layout, RoutingState state, ArrayList list) {
        if (list != null && !list.isEmpty()) {
          for(final Iterator i = list.iterator(); i.hasNext();) {
              RouteGroup group = (RouteGroup) i.next();
              Edge e = group.edge;
              
              // Create the main bend path
              layout.clearEdgeBends(e);
              ItemList bpFinal = new ItemList();
              for (int j = 0; j < group.steps.size(); ++j) {
                  Edge eNew = ((RouteStep) group.steps.get(j)).edge;
                  
                  // Simplify and merge this edge's path with final result
                  ItemList bp = layout.getEdgeBendsWithEnds(eNew);
                  
                  boolean good = state.isRouted(eNew);

                  // Only routed pieces are simplified. Unrouted pieces keep the template bends
                  // unchanged.
                  if (good) // Remove extra bends which may crop up
                    removeRedundantPoints(bp);

                  // Consecutive pieces meet at a split node, so the last point so far equals the
                  // first point of bp. One copy is dropped. Then bp's own first point is also
                  // dropped if it sits collinear between its neighbours. This needs bp to hold at
                  // least two points.
                  if (!bpFinal.isEmpty()) {
                    // Remove the point shared with the last point added
                    bpFinal.removeLast();
                    // Next, if the first added point would leave 3
                    // collinear points, drop it
                    if (isCollinear((Point2D2) bpFinal.last(),
                                    (Point2D2) bp.first(),
                                    (Point2D2) bp.firstCell().next().getPoint()))
                      bp.removeFirst();
                  }

                  // Add the rest of the points
                  bpFinal.addAll(bp);
                }

              layout.setEdgeBends(e, bpFinal);
              
              // Move the blocks of the steps back to the original edge
              for (int j = 0; j < group.steps.size(); ++j) {
                RouteStep step = (RouteStep) group.steps.get(j);
                Edge eNew = step.edge;
					  		if (step.blocks != null) {
					  		  BlockRecord[] sdList = layout.getBlocks(eNew);
                                
					  		  for (int k = 0; k < sdList.length; ++k) {
					  			  BlockRecord sd = sdList[k];
					  			
                                  Geometry eGeom = sd.getShaper().createGeometry(sd.getRoute().getGeometry(), 
                                                                                 layout.getEdgeCenter(eNew), 
                                                                                 layout.getNodeBounds(eNew.source()), 
                                                                                 layout.getNodeBounds(eNew.target()), 
                                                                                 sd.getLength());
                                  	// Pairs the k-th block on the piece with the k-th stored
                                  	// record by position.
                                  	BlockRecord sdNew = (BlockRecord) step.blocks.get(k);
                                  	// The shape is first rebuilt on the piece, then mapped onto
                                  	// the original edge with its center and end node bounds.
                                  	sdNew.setShape(sdNew.getShaper().createGeometry(
                                                          eGeom,
                                                          layout.getEdgeCenter(e),
                                                          layout.getNodeBounds(e.source()),
                                                          layout.getNodeBounds(e.target())));
                                  	
                                  	// Update the route of the block
                                  	sdNew.getRoute().setGeometry(eGeom);
				  		  }
                }
              }
            
              // Remove the intermediate nodes
              for (final NodeCursor j = group.nodes.cursor(); j.hasNext(); j.advance())                
                layout.removeNode(j.current());
          }
        }
    }

    /**
     * Remove any redundant points created.
     * @param bp
     */
    static void removeRedundantPoints(ItemList bp) {
	// Fewer than three points cannot hold a redundant middle point.
	if (bp.size() < 3) return;

        PointCursor bpPrev = bp.firstCell();
        PointCursor bpC = bpPrev.next();
        PointCursor bpNext = bpC.next();

        while (bpNext != null) {
            // Taken before any removal in this pass.
            PointCursor n2 = bpNext.next();
            if (isCollinear((Point2D2) bpPrev.getPoint(), (Point2D2) bpC.getPoint(), (Point2D2) bpNext.getPoint())) {
                // bpPrev stays put after a removal, so a whole run of collinear points collapses.
                // Example: (0,0),(1,0),(2,0),(2,1) drops (1,0), then tests (0,0),(2,0),(2,1).
                bp.remove(bpC);
            } else {
                bpPrev = bpC;
            }
            bpC = bpNext;
            bpNext = n2;
        }
        
    }

    private static boolean isCollinear(Point2D2 p0, Point2D2 p1, Point2D2 p2) {
        int lr = GeometryUtil.orientation(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y);
        if (lr == 0)
            return true;
        
        // A second test after rounding to six decimals lets points off a line only by
        // floating-point error count as collinear.
        double x0 = snapToGrid(p0.x);
        double y0 = snapToGrid(p0.y);
        double x1 = snapToGrid(p1.x);
        double y1 = snapToGrid(p1.y);
        double x2 = snapToGrid(p2.x);
        double y2 = snapToGrid(p2.y);
        int lr2 = GeometryUtil.orientation(x0, y0, x1, y1, x2, y2);
        return lr2 == 0;
    }
    
    private static double snapToGrid(double coord) {
        // Math.rint rounds halves to even. For example, 3.0000004 snaps to 3.0.
        return Math.rint(coord * GRID_SCALE) / GRID_SCALE;
    }

    /**
     * An empty array yields true. Callers reach it only with a non-empty array.
     */
    private static boolean allTrue(boolean[] posMap) {
        for (int i = 0; i < posMap.length; ++i)
            if (!posMap[i])
                return false;
        return true;
    }

}
