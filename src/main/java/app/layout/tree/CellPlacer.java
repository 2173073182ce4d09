/*
 * Wraps another node placer: placement is delegated to it, and then the extent of a group's nodes,
 * node labels, edge bends and edge labels is measured in the frame of the placed subtree root.
 * That extent is padded by margins, a minimum size and the representative node's insets, then
 * written into the result box and onto the representative node. Positions are made relative by
 * walking parent edges and summing the offsets of the nested boxes held in leftNodes. Measuring
 * also adds the movable targets of the group's edges to the group, so each placement changes the
 * group collection.
 */
package app.layout.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.geom.DoubleRect;
import app.geom.Insets;
import app.geom.Point2D2;
import app.geom.Bounds;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.EdgeRoute;
import app.layout.ItemKey;
import app.layout.LabelLayoutKeys;
import layout.group.GroupingDataKeys;

/**
 * Node placer which places children cells in its group. Must operate
 * in a decorator-like manner.
 * 
 * Also sizes and moves the representative node so that it encloses
 * the cells of the group.
 * 
 */
class CellPlacer implements NodePlacer {
	private NodePlacer inner;
	// margins
	private Insets margins;
	private Node2 node;
	private NodeCollection group;
	/**
	 * Boxes per node, read by relativePosition and boxOf as the offsets of nested subtrees.
	 */
	private IntMap leftNodes;
	/**
	 * place stores v under the representative node; computeBounds reads the entry of a parentless
	 * group node as the node its position is measured from.
	 */
	private IntMap rightNodes;
	/**
	 * Per-node flag; when set for v, the nested boxes of v's children are included and edge bends
	 * are left out.
	 */
	private NodeMap constraints;
	/**
	 * May be null; then parents are found by first in-edge and port offsets are the origin.
	 */
	private final LayoutEngine extra;
	/**
	 * Edge targets in this set are not pulled into the group.
	 */
	private HashSet exclusions;
	
	private NodePlacer outer;
	
	// labeling for that node enabled or not
	private boolean enabled;
	private boolean fixed;
	
	public CellPlacer(
			NodePlacer placer,
			Node2 representative, 
			NodeCollection g,
			IntMap leftNodes,
			IntMap rightNodes,
			NodeMap constraints,
			Insets margins,
			boolean labels,
			boolean fixed,
			LayoutEngine ex,
			HashSet exclusionSet) {
		inner = placer;
		node = representative;
		this.group = g;
				
		this.leftNodes = leftNodes;
		this.rightNodes = rightNodes;
		
		this.constraints = constraints;
		this.extra = ex;
		this.exclusions = exclusionSet;
		
		// Every CellPlacer's outer is a non-CellPlacer, so one step down a chain of CellPlacers is
		// enough for getInner to skip all of them.
		if (inner instanceof CellPlacer) {
			outer = ((CellPlacer)inner).getInner();
		} else {
			outer = inner;
		}
		
		// A null margin becomes zero padding, so computeGroupBounds never has to check for null.
		if (margins == null)
			this.margins = new Insets(0d, 0d ,0d, 0d);
		else
			this.margins = margins;
		
		this.enabled = labels;
		
		this.fixed = fixed;
	}
	
	
	public NodePlacer getInner() {
		return outer;
	}
	
	public void setupNode(Node2 v, Consumer callback) {
		inner.setupNode(v, callback);
	}
	
	
	public LayoutResult place(NodeMap leftOriginalNeighbours, NodeMap rightOriginalNeighbours, 
			AbstractGraphLayout graph, Node2 v, byte firstTime_phase1_phase2) {
		
		
		// The inner placer runs first, because the bounds below are measured against the box and
		// positions it produces.
		LayoutResult box = inner.place(leftOriginalNeighbours, rightOriginalNeighbours, graph, v, firstTime_phase1_phase2);
		
		
		DoubleRect bounds = computeGroupBounds(graph, v, box);
		
		box.setBounds(bounds.getX(),
                bounds.getY(),
                    bounds.getWidth(),
                    bounds.getHeight());
		    
		// Must be recorded for later placements, which resolve parentless group nodes through this
		// map.
		rightNodes.set(this.node, v);

		/*
		 * Adjust both the size and the location of the representative node.
		 */
		
			
		graph.setSize(this.node, bounds.width,  bounds.height);			
		// The box coordinates are read after setBounds, so the node's location is the bounds
		// origin minus the updated box origin.
		graph.setLocationXY(this.node, (bounds.x - box.getX()),
				(bounds.y - box.getY()));

		
		return box;
	}

	
	/**
	 * Position of {@code from}, with the offsets of the boxes on its
	 * parent chain up to {@code to} added.
	 */
	Point2D2 relativePosition(Node2 from, Node2 to, AbstractGraphLayout layout, LayoutResult box, NodeMap boxes) {
		return relativePosition(from, to, layout, box, boxes, extra);
	}
	
	
	static Point2D2 computeOffset(Node2 from, Node2 to, AbstractGraphLayout layout, LayoutResult box, NodeMap boxes, LayoutEngine ex) {
		return relativePosition(from, to, layout, box, boxes, ex);
	}
	
	
	/**
	 * Requires to to lie on the parent chain of from, and every node on that chain below to must
	 * have a box in boxes.
	 */
	private static Point2D2 relativePosition(Node2 from, Node2 to, AbstractGraphLayout layout, LayoutResult box, NodeMap boxes, LayoutEngine ex) {
		// A node measured in its own frame sits at the box origin.
		if (from == to)
			return new Point2D2(box.getX(), box.getY());
		
		double deltaX = 0.0d;
		double deltaY = 0.0d;
		
		// Walking from the parent of from, every intermediate box adds its offset, while the box
		// just below to adds its position minus its offset. For from→a→b→to this gives a.offsetX +
		// (b.x − b.offsetX) on the x axis.
		Node2 x = representativeOf(from, ex).source();
		while (x != to) {
			Node2 next = representativeOf(x, ex).source();
			LayoutResult cb = boxOf(x, boxes);
			
			if (next == to) {
				deltaX += (cb.getX() - cb.offsetX);
				deltaY += (cb.getY() - cb.offsetY);
			} else {
				deltaX += cb.offsetX;
				deltaY += cb.offsetY;
			}
			x = next;
		}
	
		// from's own layout position is added last, so only the ancestors' boxes contribute to the
		// delta.
		NodeLayout childData = layout.getNodeBounds(from);
		return new Point2D2(childData.getX() + deltaX, childData.getY() +  deltaY);
	}
	
	
	
	private DoubleRect computeGroupBounds(AbstractGraphLayout graph, Node2 v, LayoutResult box) {
		DoubleRect bounds = computeBounds(graph, v, box, 
				constraints != null && constraints.getBool(v));
		
		ItemKey insets = ItemKey.forNode(graph, node);
		
		// Margins are added before the minimum size check, so that check compares the margined
		// extent.
		double originX = bounds.getX() - margins.left;
		double originY = bounds.getY() - margins.top;
		double width =  bounds.getWidth() + margins.left + margins.right;
		double height =  bounds.getHeight() + margins.top + margins.bottom;
		
		NodeMap sizes = graph.getDataProvider(GroupingDataKeys.MINIMUM_SIZE);
		if (sizes != null) {
			Bounds labelBounds = (Bounds)sizes.get(node);
			if (labelBounds != null) {
				double labelWidth = labelBounds.width;
				double labelHeight = labelBounds.height;
				
				double newOriginX = originX;
				double newOriginY = originY;
				double newWidth = width;
				double newHeight = height;
							
				// Growing is centered: a width of 40 against a minimum of 60 becomes 60, and the
				// origin moves left by 10.
				if (newWidth < labelWidth) {
					newWidth = labelWidth;
					newOriginX -= 0.5 * (labelWidth - width);
				}

				if (newHeight < labelHeight) {
					newHeight = labelHeight;
					newOriginY -= 0.5 * (labelHeight - height);
				}
				if (newWidth != width || newHeight != height) {
					originX = newOriginX;
					originY = newOriginY;
					width = newWidth;
					height = newHeight;
				}
			}
		}	

		// The representative node's insets are added last, outside both the margins and the
		// minimum size.
		originX -= insets.left;
		originY -= insets.top;
		width += insets.left + insets.right;
		height += insets.top + insets.bottom;

		return new DoubleRect(originX, originY, width, height);
	}
	
	
	private DoubleRect computeBounds(AbstractGraphLayout layout, Node2 v, LayoutResult box, boolean constraints) {
		NodeMap nodeLabels = layout.getDataProvider(LabelLayoutKeys.nodeLabelKey);
		NodeMap edgeLabels = layout.getDataProvider(LabelLayoutKeys.edgeLabelKey);
		
		// The extremes start inverted, so the first contribution replaces them.
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;

		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		
		// The children's nested boxes are shifted by the difference between each child's relative
		// and layout positions.
		if (constraints) {
			for (NodeCursor nc = v.successors(); nc.ok(); nc.next()) {
				Node2 child = nc.node();
				Point2D2 p2 = relativePosition(child, v, layout, box, leftNodes);
					
				double translateX = p2.getX() - layout.getX(child);
				double translateY = p2.getY() - layout.getY(child);

				// take the nested box for the node.
				LayoutResult b = boxOf(child, leftNodes);

				minX = Math.min(minX, translateX + b.getMinX());
				maxX = Math.max(maxX, translateX + b.getMaxX());
			
				minY = Math.min(minY, translateY + b.getMinY());
				maxY = Math.max(maxY, translateY + b.getMaxY());			
			}	
		}	
		// Called before the loop, so the targets it adds to the group are measured as well.
		Set neighbours = collectNeighbours();
		
		
		for (NodeCursor nc = group.nodes(); nc.ok(); nc.next()) {
			Node2 u = nc.node();
			// The representative node encloses the group, so it must not count towards its own
			// extent.
			if (u == node)
				continue;
			
			Point2D2 p2;
			boolean root = u.parent() == null;
			// A parentless node has no chain to walk: the node recorded for it in rightNodes is
			// placed relative to v, and u's offset from that node is added.
			if (root) {	
				p2 = relativePosition((Node2)rightNodes.get(u), v, layout, box, leftNodes);

				p2 = Point2D2.add(p2, new Point2D2(layout.getX(u) - layout.getX((Node2)rightNodes.get(u)), layout.getY(u) - layout.getY((Node2)rightNodes.get(u))));

			} else {
				p2 = relativePosition(u, v, layout, box, leftNodes);
			}
			// Nodes the engine handles are measured by the engine's own computeBounds instead.
			if (extra == null || !extra.handles(u)) {

				ItemKey insets;
				if (root) {
					// floater
					insets = ItemKey.NONE;
				} else {
					insets = ItemKey.forNode(layout, u);
				}
					
				minX = Math.min(minX, p2.getX() - insets.left);
				maxX = Math.max(maxX, p2.getX() + layout.getWidth(u) + insets.right);

				minY = Math.min(minY, p2.getY() - insets.top);
				maxY = Math.max(maxY, p2.getY()  + layout.getHeight(u) + insets.bottom);	
			
				if (isEnabled() && nodeLabels != null) {
					EdgeRoute[] routes = (EdgeRoute[])nodeLabels.get(u);

					if (routes != null) {
						for (int i = 0; i < routes.length; i++) {
							// Labels with a zero width or height add nothing.
							if (routes[i].getWidth() > .0d
									&& routes[i].getHeight() > .0d) {
						
								DoubleRect box1 = routes[i].getGeometry().getBounds();
								NodeLayout b = layout.getNodeBounds(u);
								
								// Label geometry is taken relative to the node's center.
								double nx = p2.getX() + (b.getWidth()*.5);
								double ny = p2.getY() + (b.getHeight()*.5);
								
								minX = Math.min(minX, nx +box1.getX());
								maxX = Math.max(maxX, (nx + box1.getX() + box1.getWidth()));
								
								minY = Math.min(minY, (ny + box1.getY()));
								maxY = Math.max(maxY, (ny + box1.getY() + box1.getHeight()));
							}
						}
					}
				}
				// The shift from layout coordinates to v's frame, applied below to bend points.
				double translateX = p2.getX() - layout.getX(u);
				double translateY = p2.getY() - layout.getY(u);
			
				// edge labels only if the nodes are fixed.
				boolean useEdgeLabels = isFixed() && edgeLabels != null;  
							
			 
				for (EdgeCursor ec = u.edges(); ec.ok(); ec.next())	 {
					Edge e = ec.edge();
					
					Node2 neighbour = e.target();
					// Only edges into the neighbour set count, so edges leaving the group add no
					// bends.
					if (neighbours.contains(neighbour)) {

						EdgeRoute[] bends;

						
						if (!constraints) {
							for (Iterator j = layout.getEdgeBends(e).iterator(); j.hasNext();) {
								Point2D2 bend = (Point2D2)j.next();
									
								minX = Math.min(minX,(bend.getX() + translateX));
								maxX = Math.max(maxX, (bend.getX() + translateX));
								
								minY = Math.min(minY, (bend.getY() + translateY));
								maxY = Math.max(maxY, (bend.getY() + translateY));
							}
						}
						if (useEdgeLabels) {
							bends = (EdgeRoute[])edgeLabels.get(e);
						} else {
							bends = null;
						}
						if (bends != null) {
							for (int k = 0; k < bends.length; k++) {
								if (bends[k].getWidth() > .0d
										&& bends[k].getHeight() > 0d) {
									DoubleRect box2 = bends[k].getGeometry().getBounds(); 
									
									// Edge label geometry is placed relative to the target's
									// relative position plus its port offset.
									p2 = relativePosition(neighbour, v, layout, box, leftNodes); 
									Point2D2 port = extra == null ? Point2D2.ORIGIN : extra.getPortOffset(neighbour);
									
									double nx = p2.getX() + port.getX();
									double ny = p2.getY() + port.getY();
									
									minX = Math.min(minX, (nx + box2.getX()));
									maxX = Math.max(maxX, (nx + box2.getX() + box2.getWidth()));
									
									minY = Math.min(minY, (ny + box2.getY()));
									maxY = Math.max(maxY, (ny + box2.getY() + box2.getHeight()));
								}
							}
						}												
					}
				}
			} else {
				DoubleRect box3 = extra.computeBounds(layout, u, v, box, isEnabled(), isFixed(), neighbours, leftNodes);
				
				minX= Math.min(minX, box3.getX());
				maxX = Math.max(maxX, box3.getX() + box3.getWidth());
				
				minY = Math.min(minY, box3.getY());
				maxY = Math.max(maxY, box3.getY() + box3.getHeight());
			}
			
		}
		
		
		// Width and height are the differences between the extremes gathered above.
		return new DoubleRect(minX, minY, maxX - minX, maxY - minY);
	}
		
	/**
	 * The group nodes plus the movable targets of their edges; the
	 * targets are added to the group as well.
	 */
	private HashSet collectNeighbours() {
		// Starts with every group node, so targets already in the group are not added again.
		HashSet neighbours = new HashSet(group);
		
		if (group.isEmpty())
			return neighbours;
		
		Node2[] c = group.toNodeArray();
		for (int i = 0; i < c.length; i++) {
			for (EdgeCursor ec = c[i].edges(); ec.ok(); ec.next()) {
				Node2 n = ec.edge().target();
				// The group itself grows here, which keeps later calls from adding the same target
				// twice.
				if (isMovable(n) && !neighbours.contains(n)) {
					group.add(n);
					neighbours.add(n);
				}
			}
		}
		return neighbours;
	}

	/**
	 * Whether the node is not in the exclusion set.
	 * @param n
	 */
	private boolean isMovable(Node2 n) {
		// Requires a non-null exclusion set once the group has nodes with edges.
		return !exclusions.contains(n);
	}
	
	private static LayoutResult boxOf(Node2 v, NodeMap boxes) {
		return (LayoutResult)boxes.get(v);
	}
	
	private static Edge representativeOf(Node2 v, LayoutEngine ex) {
		// Without an engine a node's parent is the source of its first incoming edge.
		return ex == null ? v.firstInEdge() : ex.getParentEdge(v);
	}
	
	
	public LayoutCallback createContext(PlacementContext context, AbstractGraphLayout graph, Node2 node) {
		return inner.createContext(context, graph, node);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isFixed() {
		return fixed;
	}
	
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
}
