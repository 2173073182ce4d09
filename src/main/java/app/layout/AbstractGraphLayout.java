/*
 * Graph base class that reads and writes node boxes and edge routes through per-element layout
 * objects that subclasses supply. Every geometry helper, from centers and sizes to edge paths and
 * whole-graph bounds, goes through the two abstract lookups getNodeLayout and getEdgeLayout. A
 * subclass therefore only has to provide those per-element objects. Node boxes are kept as
 * upper-left corner plus size. Edge end points are kept as offsets from the end node's center and
 * turned into absolute points when read. Many public methods are alternate names that forward to
 * the same lookups.
 */
package app.layout;

import java.awt.Rectangle;
import java.util.ArrayList;

import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.graph.PointIterator;
import app.graph.ItemList;
import app.geom.DoubleRect;
import app.util.GraphCopyFactory;

public abstract class AbstractGraphLayout extends Graph implements ElementAccessor
  {
    public static int guard;
    public static int controlFlag;

    private RecordEditor layoutCache;

    public AbstractGraphLayout()
      {
      }

    /**
     * Delegates to the two-argument constructor, passing the full node cursor of graph as the node
     * set.
     */
    public AbstractGraphLayout(AbstractGraphLayout graph)
      {
        this(graph, graph.nodeCursor());
      }

    /**
     * Passes the source graph and the chosen nodes straight to Graph; no state of this class is
     * set here, so layoutCache starts null.
     */
    public AbstractGraphLayout(AbstractGraphLayout graph, PointIterator nodes)
      {
        super(graph, nodes);
      }

    protected abstract GraphCopyFactory createRealizerFactory();

    /**
     * Creates the cache on the first call and returns that same instance afterward; if
     * createLayoutCache returns null, the next call tries again.
     */
    RecordEditor getLayoutCache()
      {
        if (this.layoutCache == null)
          {
            this.layoutCache = createLayoutCache();
          }
        return this.layoutCache;
      }

    protected abstract RecordEditor createLayoutCache();

    /**
     * These two lookups are what the rest of this class builds on: NodeLayout supplies a node's
     * upper-left corner and size, and EdgeBends supplies its bends and the end offsets read by
     * getAbsoluteSourcePoint and getAbsoluteTargetPoint.
     */
    public abstract NodeLayout getNodeLayout(Node2 n);

    public abstract EdgeBends getEdgeLayout(Edge e);

    public abstract NodeLabelLayout[] getNodePorts(Node2 n);

    public abstract BlockRecord[] getIncidentEdges(Edge e);

    public abstract Node2 getPortNode(NodeLabelLayout e);

    public abstract Edge getEdgeOwner(BlockRecord n);

    /**
     * Object-typed variants for callers that only hold elements as Object; each casts and
     * forwards, so passing anything but a Node2 (or an Edge for the edge forms) throws
     * ClassCastException.
     */
    public NodeLayout getNodeLayout(Object context)
      {
        return getNodeLayout((Node2)context);
      }

    public EdgeBends getEdgeLayout(Object context)
      {
        return getEdgeLayout((Edge)context);
      }

    public NodeLabelLayout[] getNodePorts(Object context)
      {
        return getNodePorts((Node2)context);
      }

    public BlockRecord[] getIncidentEdges(Object context)
      {
        return getIncidentEdges((Edge)context);
      }

    /**
     * Interface-style names mapped onto the Object-typed lookups above; they add no logic of their
     * own.
     */
    public NodeLayout nodeStyleOf(Object node)
      {
        return getNodeLayout(node);
      }

    public EdgeBends laneStyleOf(Object edge)
      {
        return getEdgeLayout(edge);
      }

    public NodeLabelLayout[] edgesOf(Object node)
      {
        return getNodePorts(node);
      }

    public BlockRecord[] blocksOf(Object edge)
      {
        return getIncidentEdges(edge);
      }

    /**
     * Further aliases of getNodeLayout, getNodePorts, getIncidentEdges and getEdgeLayout; each
     * returns exactly what the underlying lookup returns.
     */
    public NodeLayout getNodeBounds(Node2 n)
      {
        return getNodeLayout(n);
      }

    public NodeLayout getBounds(Node2 n)
      {
        return getNodeLayout(n);
      }

    public NodeLayout getNodeBox(Node2 n)
      {
        return getNodeLayout(n);
      }

    public NodeLabelLayout[] getEdges(Node2 n)
      {
        return getNodePorts(n);
      }

    public BlockRecord[] getBlockRecords(Edge e)
      {
        return getIncidentEdges(e);
      }

    public BlockRecord[] getStyleSegments(Edge e)
      {
        return getIncidentEdges(e);
      }

    public BlockRecord[] getBlocks(Edge e)
      {
        return getIncidentEdges(e);
      }

    public EdgeBends getBends(Edge e)
      {
        return getEdgeLayout(e);
      }

    /**
     * The point halfway along the path of the edge, from its source point to its target point.
     */
    public Point2D2 getEdgeCenter(Edge e)
      {
        PointList path = getEdgePathWithEnds(e);
        // Adding half of each segment length gives half the total length, e.g. segments of 10 and
        // 30 give half = 20.
        double half = 0;
        for (int i = 0; i < path.segmentCount(); ++i)
          {
            half += path.getSegment(i).getLength() / 2;
          }
        // Subtracts full segment lengths until the remaining distance falls inside one; with 10
        // and 30, half drops to 10 after the first segment and lands a third of the way along the
        // second.
        for (int i = 0; i < path.segmentCount(); ++i)
          {
            app.geom.PathSegment segment = path.getSegment(i);
            if (half <= segment.getLength())
              {
                // A zero-length segment would divide by zero, so t is set to 0 and the segment's
                // start point is used.
                double t = segment.getLength() == 0 ? 0 : half / segment.getLength();
                return new Point2D2(segment.getStart().getX() + t * segment.getDeltaX(), segment.getStart().getY() + t * segment.getDeltaY());
              }
            half -= segment.getLength();
          }
        // Reached only when the walk finds no segment to land in, for example on a path without
        // segments, or when floating-point sums leave half slightly above the last length.
        return path.first();
      }

    public double getCenterX(Node2 n)
      {
        // The corner is stored, so the center adds half the size: a box at (20,10) sized 40x20 has
        // its center at (40,20).
        NodeLayout bounds = getNodeLayout(n);
        return bounds.getX() + bounds.getWidth() / 2;
      }

    public double getCenterY(Node2 n)
      {
        NodeLayout bounds = getNodeLayout(n);
        return bounds.getY() + bounds.getHeight() / 2;
      }

    public Point2D2 getCenter(Node2 n)
      {
        return new Point2D2(getCenterX(n), getCenterY(n));
      }

    public double getX(Node2 n)
      {
        return getNodeLayout(n).getX();
      }

    public double getY(Node2 n)
      {
        return getNodeLayout(n).getY();
      }

    public Point2D2 getLocation(Node2 n)
      {
        NodeLayout bounds = getNodeLayout(n);
        return new Point2D2(bounds.getX(), bounds.getY());
      }

    public double getWidth(Node2 n)
      {
        return getNodeLayout(n).getWidth();
      }

    public double getHeight(Node2 n)
      {
        return getNodeLayout(n).getHeight();
      }

    public app.geom.Bounds getSize(Node2 n)
      {
        return new app.geom.Bounds(getWidth(n), getHeight(n));
      }

    /**
     * Built from freshly created point and size objects, so the result does not follow later
     * changes to the node.
     */
    public DoubleRect getNodeRect(Node2 n)
      {
        return new DoubleRect(getLocation(n), getSize(n));
      }

    public DoubleRect getBoundingBox(Node2 n)
      {
        return getNodeRect(n);
      }

    public void setCenter(Node2 n, Point2D2 ctr)
      {
        setCenterXY(n, ctr.getX(), ctr.getY());
      }

    /**
     * Converts the center to a corner using the current size: centering a 40x20 node at (100,50)
     * puts its corner at (80,40). Set the size first, because a later resize keeps the corner and
     * moves the center.
     */
    public void setCenterXY(Node2 n, double ctrX, double ctrY)
      {
        NodeLayout bounds = getNodeLayout(n);
        bounds.setLocation(ctrX - bounds.getWidth() / 2, ctrY - bounds.getHeight() / 2);
      }

    /**
     * Keeps the corner fixed, so growing a 40x20 node to 60x20 moves its center 10 to the right.
     */
    public void setSize(Node2 n, double width, double height)
      {
        NodeLayout bounds = getNodeLayout(n);
        bounds.setSize(width, height);
      }

    public void setSizeOf(Node2 n, app.geom.Bounds size)
      {
        setSize(n, size.getWidth(), size.getHeight());
      }

    public void setSize(Node2 n, app.geom.Bounds size)
      {
        setSizeOf(n, size);
      }

    /**
     * Sets the size to the width and height of the rectangle; the location stays.
     */
    public void setSize(Node2 n, DoubleRect size)
      {
        setSize(n, size.width, size.height);
      }

    public void setLocationXY(Node2 n, double x, double y)
      {
        NodeLayout bounds = getNodeLayout(n);
        bounds.setLocation(x, y);
      }

    public void setLocation(Node2 n, Point2D2 p)
      {
        setLocationXY(n, p.getX(), p.getY());
      }

    public void setLocation(Node2 n, double x, double y)
      {
        setLocationXY(n, x, y);
      }

    /**
     * Sets the upper left corner of every node to the values of the maps; a null map leaves that
     * coordinate as it is.
     */
    public void setCoordinates(NodeMap xs, NodeMap ys)
      {
        for (NodeCursor nc = nodes(); nc.ok(); nc.next())
          {
            Node2 n = nc.node();
            setLocationXY(n, xs == null ? getX(n) : xs.getDouble(n), ys == null ? getY(n) : ys.getDouble(n));
          }
      }

    /**
     * Shifts the corner by the given deltas; the size is unchanged.
     */
    public void moveNode(Node2 n, double dx, double dy)
      {
        NodeLayout bounds = getNodeLayout(n);
        bounds.setLocation(bounds.getX() + dx, bounds.getY() + dy);
      }

    /**
     * Copies the bends held by the edge layout, in order, into a new PointList; absolute end
     * points are added only by getEdgePathWithEnds.
     */
    public PointList getEdgePath(Edge e)
      {
        EdgeBends layout = getEdgeLayout(e);
        ArrayList points = new ArrayList(layout.getBendCount());
        for (int i = 0; i < layout.getBendCount(); ++i)
          {
            points.add(layout.getBend(i));
            if (guard != 0) break;
          }
        return new PointList(points);
      }

    public PointList getPath(Edge e)
      {
        return getEdgePathWithEnds(e);
      }

    /**
     * Same bends as getEdgePath, collected into an ItemList instead of a PointList.
     */
    public ItemList getEdgeBends(Edge e)
      {
        EdgeBends layout = getEdgeLayout(e);
        ItemList points = new ItemList();
        for (int i = 0; i < layout.getBendCount(); ++i)
          {
            if (guard != 0) return points;
            points.add(layout.getBend(i));
            if (guard != 0) break;
          }
        return points;
      }

    /**
     * Produces source point, bends, target point, with both ends in absolute coordinates; an edge
     * without bends yields a two-point path from source to target.
     */
    public PointList getEdgePathWithEnds(Edge e)
      {
        ArrayList points = new ArrayList();
        points.add(getAbsoluteSourcePoint(e));
        PointIterator pathIter = getEdgePath(e).cursor();
        while (pathIter.hasNext())
          {
            points.add(pathIter.current());
            pathIter.next();
            if (guard != 0) return new PointList(points);
          }
        points.add(getAbsoluteTargetPoint(e));
        return new PointList(points);
      }

    /**
     * Same as getEdgePathWithEnds, as a list of Point2D2 objects.
     */
    public ItemList getEdgeBendsWithEnds(Edge e)
      {
        ItemList path = new ItemList();
        path.add(getAbsoluteSourcePoint(e));
        PointIterator pathIter = getEdgePath(e).cursor();
        while (pathIter.hasNext())
          {
            path.add(pathIter.current());
            pathIter.next();
            if (guard != 0) return path;
          }
        path.add(getAbsoluteTargetPoint(e));
        return path;
      }

    /**
     * Treats the first point as the source end and the last point as the target end, storing both
     * as offsets from their node centers, and keeps every point between them as a bend. Bends are
     * cleared first so that old bends do not survive.
     */
    public void setEdgePath(Edge e, PointList path)
      {
        EdgeBends layout = getEdgeLayout(e);
        layout.clearBends();
        app.geom.PointCursor pathCursor = path.cursor();
        setAbsoluteSourcePoint(e, pathCursor.point());
        Point2D2 last = path.lastPoint();
        // The loop stops at the first element that is the same object (==) as the last point, not
        // merely one equal to it.
        for (pathCursor.next(); pathCursor.current() != last; pathCursor.next())
          {
            Point2D2 point = pathCursor.point();
            layout.addCoordinates(point.getX(), point.getY());
            if (guard != 0) return;
            if (guard != 0) break;
          }
        setAbsoluteTargetPoint(e, last);
      }

    public void setPath(Edge e, ItemList path)
      {
        setEdgeBends(e, path);
      }

    /**
     * ItemList form of setEdgePath with the same first and last handling; elements must be
     * Point2D2 or the casts throw.
     */
    public void setEdgeBends(Edge e, ItemList path)
      {
        EdgeBends layout = getEdgeLayout(e);
        layout.clearBends();
        PointIterator pathCursor = path.iterator();
        setAbsoluteSourcePoint(e, (Point2D2)pathCursor.current());
        Point2D2 last = (Point2D2)path.last();
        for (pathCursor.next(); pathCursor.current() != last; pathCursor.next())
          {
            Point2D2 point = (Point2D2)pathCursor.current();
            layout.addCoordinates(point.getX(), point.getY());
            if (guard != 0) return;
            if (guard != 0) break;
          }
        setAbsoluteTargetPoint(e, last);
      }

    /**
     * Unlike setEdgePath, every point of the list becomes a bend, and the end offsets are not
     * touched.
     */
    public void setEdgeWithPath(Edge e, PointList path)
      {
        EdgeBends layout = getEdgeLayout(e);
        layout.clearBends();
        app.geom.PointCursor pathCursor = path.cursor();
        while (pathCursor.hasNext())
          {
            Point2D2 point = pathCursor.point();
            layout.addCoordinates(point.getX(), point.getY());
            pathCursor.next();
            if (guard != 0) break;
          }
      }

    /**
     * ItemList form of setEdgeWithPath, walking the list cells until next() returns null.
     */
    public void setEdgeBendsFrom(Edge e, ItemList path)
      {
        EdgeBends layout = getEdgeLayout(e);
        layout.clearBends();
        PointCursor pathCursor = path.firstCell();
        while (pathCursor != null)
          {
            Point2D2 point = (Point2D2)pathCursor.current();
            layout.addCoordinates(point.getX(), point.getY());
            pathCursor = pathCursor.next();
            if (guard != 0) break;
          }
      }

    /**
     * Removes the bends and leaves the end offsets as they are.
     */
    public void clearEdgeBends(Edge e)
      {
        getEdgeLayout(e).clearBends();
      }

    /**
     * Sets both ends from absolute points; each point is stored relative to its own node's center.
     */
    public void setEdgeEndpoints(Edge e, Point2D2 srcPoint, Point2D2 tgtPoint)
      {
        setAbsoluteSourcePoint(e, srcPoint);
        setAbsoluteTargetPoint(e, tgtPoint);
      }

    public EdgeBends getEdgeData(Edge e)
      {
        return getEdgeLayout(e);
      }

    /**
     * Returns the stored offset from the source center, not an absolute point; a null offset is
     * read by getAbsoluteSourcePoint as the center itself.
     */
    public Point2D2 getSourcePoint(Edge e)
      {
        EdgeBends layout = getEdgeLayout(e);
        return layout.getFirstBend();
      }

    public Point2D2 getTargetPoint(Edge e)
      {
        EdgeBends layout = getEdgeLayout(e);
        return layout.getLastBend();
      }

    /**
     * Stores srcPoint as given, that is, as an offset from the source center; use
     * setAbsoluteSourcePoint to pass absolute coordinates.
     */
    public void setSourcePoint(Edge e, Point2D2 srcPoint)
      {
        EdgeBends layout = getEdgeLayout(e);
        layout.addFirstBend(srcPoint);
      }

    public void setTargetPoint(Edge e, Point2D2 tgtPoint)
      {
        EdgeBends layout = getEdgeLayout(e);
        layout.addBend(tgtPoint);
      }

    /**
     * A null offset means the edge leaves from the node center; otherwise the offset is added to
     * the center, so offset (10,0) on a node centered at (50,30) gives (60,30).
     */
    public Point2D2 getAbsoluteSourcePoint(Edge e)
      {
        EdgeBends layout = getEdgeLayout(e);
        Point2D2 p = layout.getFirstBend();
        if (p == null)
          return getCenter(e.getSource());
        else
          return new Point2D2(getCenterX(e.getSource()) + p.getX(), getCenterY(e.getSource()) + p.getY());
      }

    public Point2D2 getAbsoluteTargetPoint(Edge e)
      {
        EdgeBends layout = getEdgeLayout(e);
        Point2D2 p = layout.getLastBend();
        if (p == null)
          return getCenter(e.getTarget());
        else
          return new Point2D2(getCenterX(e.getTarget()) + p.getX(), getCenterY(e.getTarget()) + p.getY());
      }

    /**
     * Inverse of getAbsoluteSourcePoint: it subtracts the source center, so (60,30) on a node
     * centered at (50,30) is stored as (10,0). Moving the node afterward moves this end point
     * along with it.
     */
    public void setAbsoluteSourcePoint(Edge e, Point2D2 srcPoint)
      {
        Point2D2 p = new Point2D2(srcPoint.getX() - getCenterX(e.getSource()), srcPoint.getY() - getCenterY(e.getSource()));
        EdgeBends layout = getEdgeLayout(e);
        layout.addFirstBend(p);
      }

    /**
     * Same as setAbsoluteSourcePoint for the target end, relative to the target node's center.
     */
    public void setAbsoluteTargetPoint(Edge e, Point2D2 tgtPoint)
      {
        Point2D2 p = new Point2D2(tgtPoint.getX() - getCenterX(e.getTarget()), tgtPoint.getY() - getCenterY(e.getTarget()));
        EdgeBends layout = getEdgeLayout(e);
        layout.addBend(p);
      }

    /**
     * The graph's nodes, in graph order.
     */
    public NodeCollection getNodeCollection()
      {
        return new NodeCollection(nodeCursor());
      }
    
    /**
     * Union of all node boxes and all bend points, rounded outward to whole numbers; bends come
     * from getEdgePath, so edge end offsets are not added separately.
     */
    public Rectangle getGraphBounds()
      {
        // Starting at the opposite extremes lets the first node or bend set all four values.
        double left = Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;

        for (NodeCursor nc = nodeCursor(); nc.hasNext(); nc.next())
          {
            Point2D2 position = getLocation(nc.node());
            if (guard != 0) break;
            app.geom.Bounds size = getSize(nc.node());
            left = Math.min(position.getX(), left);
            top = Math.min(position.getY(), top);
            right = Math.max(position.getX() + size.getWidth(), right);
            bottom = Math.max(position.getY() + size.getHeight(), bottom);
          }

        for (EdgeCursor ec = edgeCursor(); ec.hasNext(); ec.next())
          {
            for (PointIterator pathCur = getEdgePath(ec.edge()).iterator(); pathCur.hasNext();
              pathCur.next())
              {
                Point2D2 point = (Point2D2)pathCur.current();
                left = Math.min(point.getX(), left);
                top = Math.min(point.getY(), top);
                right = Math.max(point.getX(), right);
                bottom = Math.max(point.getY(), bottom);
                if (guard != 0) break;
              }
            if (guard != 0) break;
          }

        // Nothing was visited, with no nodes and no bends, so an empty rectangle with negative
        // size is returned.
        if (left == Double.MAX_VALUE && top == Double.MAX_VALUE)
          {
            return new Rectangle(0, 0, -1, -1);
          }

        // Flooring the minimums and raising the maximums with ceil makes the integer rectangle
        // cover every fractional box: left 10.4 and right 20.2 give x 10 and width 11.
        left = Math.floor(left);
        top = Math.floor(top);
        right = Math.ceil(right);
        bottom = Math.ceil(bottom);
        
        return new Rectangle((int)left, (int)top, (int)(right - left), (int)(bottom - top));
      } 
  }
