/*
 * Splits a graph that is wider than the preferred aspect ratio into segments along the x axis,
 * stacks those segments, and reroutes the edges between them through side corridors. doLayout
 * first runs the delegate, then sweeps the node extents to find disjoint x ranges, and only when
 * there are at least two does it run the pipeline: build segments (fixed size, or a gap found by
 * bisection in chooseSegments), attach edge cells to segments, add bends where an edge skips
 * segments, record crossing positions and tracks, compute segment offsets, reroute the edges, then
 * move the nodes. The Cell[][] array indexed by edge index and the LaneInfo fields endTime and
 * scale, used as x and y offsets, are shared by these steps. Their order matters because each step
 * reads what the one before wrote.
 */
package app.layout;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.PointCursor;

/**
 * A layout stage that cuts a wide layout into segments that are stacked on
 * top of each other, and reroutes the edges between the segments, to approach
 * a preferred aspect ratio.
 */
public class OrthogonalLayout
    extends DelegatingLayoutStage
{

    /**
     * Layout parameter: padding space between segments and edges.
     * 
     * @see #setPadding
     * @see #getPadding
     */
    private double padding = 10;

    /**
     * Layout parameter: segments arranged horizontally, or vertically.
     * 
     * @see #setHorizontal
     * @see #isHorizontal
     */
    private boolean horizontal = true;

    /**
     * Layout parameter: build segments of a fixed size instead of aiming at
     * the aspect ratio.
     */
    private boolean fixedMode = false;

    /**
     * Layout parameter: desired layout aspect ratio.
     */
    private double aspectRatio = 1.0;

    /**
     * Layout parameter: segment size used in fixed mode.
     */
    private double fixedSize = 500.0;

    /**
     * Layout parameter: lay out the graph reversed, which inverts the aspect
     * ratio.
     * 
     * @see #setReversed
     * @see #isReversed
     */
    private boolean reversed = false;

    /**
     * Layout parameter: spacing of each edge along a segment.
     * 
     * @see #setEdgeSpacing
     * @see #getEdgeSpacing
     */
    double edgeSpacing = 5.0;

    /**
     * Construct the layout stage.
     */
    public OrthogonalLayout() {
    }

    /**
     * Zero is accepted; every track then sits at the same offset, because each track is shifted by
     * track * edgeSpacing.
     */
    public void setEdgeSpacing(double spacing) {
        if (spacing < 0.0) { throw new IllegalArgumentException(
            "Negative edge spacing: " + spacing); }
        this.edgeSpacing = spacing;
    }

    /**
     * Retrieves the spacing between edges on a routing segment.
     * 
     * @return the spacing between edges on a segment.
     * @see #setEdgeSpacing
     */
    public double getEdgeSpacing() {
        return edgeSpacing;
    }

    /**
     * When set, doLayout inverts the target ratio (aspectRatio 2 becomes 0.5) and binds two
     * ItemResolver objects around the work.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    /**
     * Retrieves the padding space between routed segments and edges.
     * 
     * @return the padding space between routed segments and edges.
     * @see #setPadding
     */
    public double getPadding() {
        return padding;
    }

    /**
     * Sets the padding space between routed segments and edges.
     * 
     * @param padding the padding space between routed segments and edges.
     * @throws IllegalArgumentException if the layout parameter is negative.
     * @see #getPadding
     */
    public void setPadding(double padding) {
        // Zero is accepted; padding then adds nothing to corridor widths or to segment stacking in
        // computeGaps.
        if (padding < 0.0) { throw new IllegalArgumentException(); }
        this.padding = padding;
    }

    /**
     * Retrieves the preferred orientation of routed segments. The preferred
     * orientation of routed segments is horizontal by default.
     * 
     * @return <code>true</code> if segments are preferred to be arranged
     *         horizontally, <code>false</code> otherwise.
     * @see #setHorizontal
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isFixedMode() {
        return fixedMode;
    }

    /**
     * Sets the fixed mode of the layout. In fixed mode, the segments are built
     * with the fixed size instead of aiming at the aspect ratio. The fixed size
     * can be set by <code>setFixedSize</code>.
     * 
     * @param fixedMode <code>true</code> for fixed mode, <code>false</code> to
     *            have the layout aim at the aspect ratio.
     * @see #setFixedSize
     */
    public void setFixedMode(boolean fixedMode) {
        this.fixedMode = fixedMode;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Sets the preferred aspect ratio of the outside rectangle. The preferred
     * aspect of the outside rectangle is specified by a ratio between width and
     * height, making the aspect ratio a dimensionless value.
     * 
     * @param aspectRatio the preferred aspect ratio of the outside rectangle.
     * @throws IllegalArgumentException if the layout parameter is 0 or smaller.
     * @see #getAspectRatio
     */
    public void setAspectRatio(double aspectRatio) {
        // A positive value is required because doLayout divides by it when reversed is set.
        if (aspectRatio <= 0.0) { throw new IllegalArgumentException(); }
        this.aspectRatio = aspectRatio;
    }

    public double getFixedSize() {
        return fixedSize;
    }

    /**
     * Sets the size for the fixed layout mode.
     * 
     * @param fixedSize the size for the fixed layout mode.
     */
    public void setFixedSize(double fixedSize) {
        // Not range-checked here; in buildSegments the length of each segment is still floored at
        // 100.
        this.fixedSize = fixedSize;
    }

    /**
     * Sets the preferred orientation of routed segments. The preferred
     * orientation of routed segments is horizontal by default.
     * 
     * @param horizontal <code>true</code> if segments are preferred to be
     *            arranged horizontally, <code>false</code> otherwise.
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Without a delegate any graph is accepted; otherwise the answer is the delegate's.
     */
    public boolean canLayout(AbstractGraphLayout graph) {
        return (getDelegate() == null || getDelegate().canLayout(graph));
    }

    /**
     * Runs the delegate and then, if the graph is too wide or fixed mode is on, cuts and restacks
     * it.
     */
    public void doLayout(AbstractGraphLayout graph) {
        if (getDelegate() != null) {
            getDelegate().doLayout(graph);
        }
        // The delegate has already run, so a null or empty graph keeps its result and is otherwise
        // left untouched.
        if (graph == null || graph.numberOfNodes() <= 0) return;
        // Setup.
        double rangeStart, ratio = aspectRatio;
        ItemResolver nr1 = null, nr2 = null;
        // The two resolvers are bound in order nr1, nr2 and unbound in reverse order at the end,
        // so everything in between works on the bound graph.
        if (reversed) {
            nr1 = new ItemResolver((byte) 2);
            nr2 = new ItemResolver((byte) 1);
            nr1.bind(graph);
            nr2.bind(graph);
            ratio = 1.0 / aspectRatio;
        }
        Rectangle bounds = graph.getGraphBounds();
        // For example, 1200 by 300 gives 4.0, and with a ratio of 1.0 that triggers the split.
        // With height 0 the quotient is infinite, or NaN if the width is also 0, and a NaN
        // comparison is false.
        double aspect = (double) bounds.width / bounds.height;
        EventComparator ctor = new EventComparator();
        // Split only in fixed mode or when the graph is wider than preferred.
        if (fixedMode || ratio < aspect) {
            // Build a structure of segments.
            Cell[][] cellByEdge = new Cell[graph.edgeCount()][];
            // One begin event and one end event per node, at its left and right x. They are sorted
            // with EventComparator before the scan.
            ItemList sweep = buildEntries(graph, cellByEdge);
            sweep.sort(ctor);
            List range = new ArrayList();
            // Scan the segments, identify ranges, and insert "block events".
            rangeStart = ((NodeEvent) sweep.first()).weight;
            int seen = 0;
            BlockEvent be = null;
            // Counts the open node intervals. When the count rises from 0, a begin BlockEvent is
            // inserted before the event; when it falls back to 0, the block is closed and the
            // range is recorded. For example, nodes over [0,50], [30,80] and [200,260] give the
            // ranges [0,80] and [200,260].
            for (PointCursor cursor = sweep.firstCell(); cursor != null; cursor = cursor.next()) {
                NodeEvent se = (NodeEvent) cursor.current();
                if (se.begin) {
                    if (seen == 0) {
                        sweep.insertBefore(be = new BlockEvent(se.weight,
                            true), cursor);
                        rangeStart = se.weight;
                    }
                    ++seen;
                } else if (--seen == 0) {
                    be.extent = se.weight;
                    be = null;
                    // The cursor is moved onto the inserted closing event, so the loop continues
                    // after it instead of reading it as a NodeEvent.
                    cursor = sweep.insertAfter(new BlockEvent(se.weight, false),
                        cursor);
                    range.add(new double[] { rangeStart, se.weight });
                }
            }
            // If two or more ranges have been found, perform some layout.
            if (range.size() > 1) {
                // The edge cells join the same sweep and are re-sorted with the node and block
                // events, so buildSegments sees all of them in one ordered pass.
                addNodes(graph, cellByEdge, sweep);
                sweep.sort(ctor);
                // One entry per node index. The array is handed to each event's compute call in
                // buildSegments and read per node in assignSegments.
                LaneInfo[] states = new LaneInfo[graph.nodeCount()];
                LaneInfo[] candidate;
                if (fixedMode) {
                    candidate = buildSegments(sweep, cellByEdge, states,
                        fixedSize);
                } else {
                    candidate = chooseSegments(sweep, cellByEdge, states, ratio);
                }
                // Order matters here. insertBends must run before assignOrder so that consecutive
                // cells differ by at most one segment. assignTracks needs the positions from
                // assignOrder. connectSegments needs the tracks and the offsets set by
                // computeGaps. applyOffsets moves the nodes last, so routing still reads their
                // unshifted coordinates.
                assignSegments(graph, states, cellByEdge);
                insertBends(graph, cellByEdge, candidate);
                assignOrder(graph, cellByEdge);
                assignTracks(candidate);
                connectSegments(graph, cellByEdge, candidate,
                    computeGaps(candidate));
                applyOffsets(candidate, graph);
                (new EdgeBendStraightener()).doLayout(graph);
            }
        }
        if (reversed) {
            nr2.unbind(graph);
            nr1.unbind(graph);
        }
    }

    /**
     * Bisects the gap value passed to buildSegments, between 50 and the whole sweep extent plus
     * 1000, measuring each candidate with computeBounds. It returns an end candidate if the target
     * ratio lies outside their ratios. Otherwise it runs up to 20 halvings, keeping the gap whose
     * ratio r has the smallest |r/aspect - 1|. For example, low 0.8, high 5 and aspect 1.5 give
     * errors 0.47 and 2.33, so the search starts with gap 50 as the best.
     */
    private LaneInfo[] chooseSegments(ItemList sweep, Cell[][] eges,
        LaneInfo[] states, double aspect)
    {
        double low, high, egap = 50.0;
        LaneInfo[] seg1, seg2, seg;
        Rectangle2D.Double frame;
        // Create a rather small diagram.
        seg1 = buildSegments(sweep, eges, states, egap);
        frame = computeBounds(seg1);
        low = frame.width / frame.height;
        // Even the smallest gap is wider than wanted, so the narrowest candidate is the best
        // available.
        if (aspect < low) { return seg1; }
        // Build a "huge" diagram.
        double maxGap = ((CostFunction) sweep.lastCell().current()).weight
            - ((CostFunction) sweep.firstCell().current()).weight + 1000.0;
        seg2 = buildSegments(sweep, eges, states, maxGap);
        frame = computeBounds(seg2);
        high = frame.width / frame.height;
        // Even the widest candidate is narrower than wanted, so it is returned.
        if (aspect > high) { return seg2; }
        // Keep the best candidate for a "center diagram".
        double bestGap = maxGap;
        double bestRatio = high;
        if (Math.abs(low / aspect - 1.0) < Math.abs(bestRatio / aspect - 1.0)) {
            bestGap = egap;
            bestRatio = low;
        }
        // Use some bisection to find a good center diagram.
        for (int n = 0; n < 20; ++n) {
            double ng, nf;
            ng = maxGap * 0.5 + egap * 0.5;
            seg1 = buildSegments(sweep, eges, states, ng);
            frame = computeBounds(seg1);
            nf = frame.width / frame.height;
            if (Math.abs(nf / aspect - 1.0) < Math.abs(bestRatio / aspect - 1.0)) {
                bestGap = ng;
                bestRatio = nf;
            }
            // A ratio above the target means the candidate is too wide, so the upper bound
            // shrinks; otherwise the lower bound grows.
            if (nf > aspect) {
                maxGap = ng;
            } else {
                egap = ng;
            }
            // At most 20 probes, fewer once the bracket is narrower than 10.
            if (maxGap - egap < 10.0) break; // Stop once the interval is small.
        }
        // Rebuilt because seg1 holds the last probe, which need not be the best one, and
        // computeBounds has cleared the probes' offsets.
        seg = buildSegments(sweep, eges, states, bestGap);
        return seg;
    }

    /**
     * Measures a candidate as stacked. Each segment's bounds are shifted by the endTime and scale
     * offsets from computeGaps and widened by the corridor its crossing edges need, edgeSpacing *
     * count + padding (count 3, spacing 5 and padding 10 give 25). All of these are unioned
     * together.
     */
    private Rectangle2D.Double computeBounds(LaneInfo[] segs) {
        // Allocate space for segment separation.
        int[] selp = computeGaps(segs);
        // Starts with negative size, the same marker computeGaps checks with bounds.width < 0 for
        // segments without contents.
        Rectangle2D.Double scan = new Rectangle2D.Double(0, 0, -1, -1);
        for (int n = 0; n < segs.length; ++n) {
            LaneInfo state = segs[n];
            Rectangle2D.Double frame = (Rectangle2D.Double) state.bounds.clone();
            frame.x += state.endTime;
            frame.y += state.scale;
            if (selp[n] > 0) {
                // In horizontal mode odd segments grow to the left and even ones to the right,
                // matching the side their corridor takes in addBendPoints. In vertical mode the
                // corridor is always on the right.
                if (!horizontal) {
                    frame.width += edgeSpacing * selp[n] + padding;
                } else if ((n & 1) == 1) {
                    frame.x -= edgeSpacing * selp[n] + padding;
                    frame.width += edgeSpacing * selp[n] + padding;
                } else {
                    frame.width += edgeSpacing * selp[n] + padding;
                }
            }
            // In vertical mode the corridor of the previous segment's crossings is also counted:
            // on the left for even segments and on the right for odd ones.
            if (n > 0 && !horizontal && selp[n - 1] > 0) {
                if ((n & 1) == 0) {
                    frame.x -= edgeSpacing * selp[n - 1] + padding;
                    frame.width += edgeSpacing * selp[n - 1] + padding;
                } else {
                    frame.width += edgeSpacing * selp[n - 1] + padding;
                }
            }
            GeometryUtil.union(scan, frame, scan);
        }
        // Offsets are cleared so that the next computeGaps call, which adds to endTime, starts
        // from zero.
        for (int n = 0; n < segs.length; ++n) {
            LaneInfo state = segs[n];
            state.scale = 0.0;
            state.endTime = 0.0;
        }
        return scan;
    }

    private ItemList buildEntries(AbstractGraphLayout graph, Cell[][] eges) {
        ItemList sweep = new ItemList();
        for (NodeCursor nodes = graph.nodeCursor(); nodes.valid(); nodes.next()) {
            Node2 node = nodes.node();
            NodeLayout bounds = graph.getNodeLayout(node);
            sweep.add(new NodeEvent(node, bounds.getX(), true));
            sweep.add(new NodeEvent(node, bounds.getX() + bounds.getWidth(),
                false));
        }
        return sweep;
    }

    /**
     * Gives each edge an array of bendCount + 2 cells: the source (kind 0, index 0), one per bend
     * (kind 1, index equal to its slot), and the target (kind 2). All of them are added to the
     * sweep. For example, with 2 bends the array has 4 cells and the target gets index 2.
     */
    private void addNodes(AbstractGraphLayout graph, Cell[][] eges, ItemList sweep)
    {
        for (EdgeCursor edges = graph.edgeCursor(); edges.valid(); edges.next()) {
            Edge edge = edges.edge();
            int ne = 0;
            Cell[] cells = new Cell[graph.getEdgeLayout(edge).getBendCount() + 2];
            eges[edge.index()] = cells;
            sweep.add(cells[ne++] = new Cell(edge, graph
                .getAbsoluteSourcePoint(edge), 0, (byte) 0));
            ItemList list = graph.getEdgeBends(edge);
            for (PointCursor bends = list.firstCell(); bends != null; bends = bends.next(), ++ne)
            {
                Point2D2 pt = (Point2D2) bends.current();
                sweep.add(cells[ne] = new Cell(edge, pt, ne, (byte) 1));
            }
            // After the bend loop ne equals the last slot, so the target cell's index is ne - 1,
            // the same as the last bend's.
            sweep.add(cells[ne] = new Cell(edge, graph
                .getAbsoluteTargetPoint(edge), ne - 1, (byte) 2));
        }
    }

    /**
     * Moves the nodes collected in each segment's pending list by that segment's offsets. Segment
     * 0 is skipped and stays in place. In horizontal mode odd segments are mirrored on both axes
     * within their bounds.
     */
    private void applyOffsets(LaneInfo[] segs, AbstractGraphLayout graph) {
        for (int n = 1; n < segs.length; ++n) {
            LaneInfo state = segs[n];
            // Even segments, and every segment in vertical mode, are only translated.
            if ((n & 1) == 0 || !horizontal) {
                for (PointCursor cursor = state.pending.firstCell(); cursor != null; cursor = cursor
                    .next())
                {
                    Node2 node = (Node2) cursor.current();
                    NodeLayout bounds = graph.getNodeLayout(node);
                    bounds.setLocation(bounds.getX() + state.endTime, bounds
                        .getY()
                        + state.scale);
                }
            } else {
                for (PointCursor cursor = state.pending.firstCell(); cursor != null; cursor = cursor
                    .next())
                {
                    Node2 node = (Node2) cursor.current();
                    NodeLayout bounds = graph.getNodeLayout(node);
                    // Mirror the node inside the segment bounds.
                    bounds.setLocation(state.bounds.x + state.endTime
                        + (state.bounds.getMaxX() - (bounds.getX()
                            + bounds.getWidth())), state.scale + state.bounds.y
                        + (state.bounds.y + state.bounds.height) - (bounds.getY()
                            + bounds.getHeight()));
                    // Source and target points are negated, a half turn that keeps the edge ports
                    // on the same side of the mirrored node.
                    for (Edge edge = node.firstInEdge(); edge != null; edge = edge
                        .nextInEdge())
                    {
                        Point2D2 pt = graph.getTargetPoint(edge);
                        graph.setTargetPoint(edge, new Point2D2(-pt.x, -pt.y));
                    }
                    for (Edge edge = node.firstOutEdge(); edge != null; edge = edge
                        .nextOutEdge())
                    {
                        Point2D2 pt = graph.getSourcePoint(edge);
                        graph.setSourcePoint(edge, new Point2D2(-pt.x, -pt.y));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the bend list of each edge. For each existing bend, it adds corridor detours from
     * addBendPoints when the segment changes since the previous point, then adds the bend itself
     * moved into its segment's frame. The source and target points are not added to the line.
     */
    private void connectSegments(AbstractGraphLayout graph, Cell[][] eges,
        LaneInfo[] segs, int[] gaps)
    {
        for (EdgeCursor edges = graph.edgeCursor(); edges.valid(); edges.next()) {
            Edge edge = edges.edge();
            // Starts at 1 because set[0] is the source cell. This relies on insertBends having
            // kept set.length equal to the bend count plus 2.
            int ne = 1;
            ItemList list = graph.getEdgeBends(edge);
            ItemList line = new ItemList();
            Cell[] set = eges[edge.index()];
            LaneInfo state = set[0].segment;
            Point2D2 prev = graph.getAbsoluteSourcePoint(edge);
            for (PointCursor bends = list.firstCell(); bends != null; bends = bends.next(), ++ne)
            {
                Point2D2 pt = (Point2D2) bends.current();
                Cell cur = set[ne];
                LaneInfo next = cur.segment;
                addBendPoints(next, state, segs, prev, pt, line, cur.rank, gaps);
                prev = pt;
                state = next;
                if (horizontal) {
                    if ((next.index & 1) == 0) {
                        line.add(new Point2D2(pt.x + next.endTime, pt.y + next.scale));
                    } else {
                        // In horizontal mode odd segments are mirrored, so the bend gets the same
                        // reflection that applyOffsets gives to nodes.
                        double ty = (next.scale + next.bounds.y)
                            + (next.bounds.y + next.bounds.height - pt.y);
                        double tx = (next.bounds.x + next.endTime)
                            + (next.bounds.getMaxX() - pt.x);
                        line.add(new Point2D2(tx, ty));
                    }
                } else {
                    line.add(new Point2D2(pt.x + next.endTime, pt.y + next.scale));
                }
            }
            // Last segment
            Point2D2 pt = graph.getAbsoluteTargetPoint(edge);
            Cell cur = set[set.length - 1];
            LaneInfo next = cur.segment;
            // A corridor is needed only if the target sits in another segment than the last bend.
            if (set[set.length - 1].segment != state) {
                addBendPoints(next, state, segs, prev, pt, line, cur.rank, gaps);
            }
            // Post the result back to the edge.
            graph.setEdgeBendsFrom(edge, line);
        }
    }

    /**
     * Counts the distinct tracks of each segment's crossing cells and derives the segment offsets
     * from them. endTime lines up each segment's left edge with the previous one's, and scale
     * stacks it below the previous bottom plus padding. The second pass adds room for the
     * corridors. It also sets each segment's index to its array slot.
     */
    private int[] computeGaps(LaneInfo[] segs) {
        int[] selp = new int[segs.length];
        for (int n = 0; n < segs.length; ++n) {
            selp[n] = countValid(segs[n].selected);
        }
        // Adjust offsets: first pass.
        for (int n = 1; n < segs.length; ++n) {
            // Get states...
            LaneInfo p = segs[n - 1], cur = segs[n];
            cur.index = n;
            // Skip segments without contents.
            if (cur.bounds.width < 0) continue;
            // Snap to prev. segment horizontally.
            double ftm, last;
            // Aligns the left edges, using the previous segment's first-pass x offset.
            ftm = p.bounds.x + p.endTime - cur.bounds.x;
            if (horizontal) {
                last = p.bounds.getMaxY() + p.scale - cur.bounds.y + padding;
            } else if (selp[n - 1] > 0) {
                last = p.scale + p.bounds.getMaxY() - cur.bounds.y
                        + selp[n - 1] * edgeSpacing - edgeSpacing + padding * 2.0;
            } else {
                last = p.scale + p.bounds.getMaxY() - cur.bounds.y + padding;
            }
            // Tentative adjustment
            cur.endTime = ftm;
            cur.scale = last;
        }
        // Then adjust the other way.
        if (horizontal) {
            for (int n = 1; n < segs.length; ++n) {
                // Horizontal shifts go in pairs: segments 1 and 2 both use selp[1], and segments 3
                // and 4 use selp[3], so each mirrored odd segment and the even one after it move
                // together.
                int ix = ((n & 1) == 1) ? n : n - 1;
                LaneInfo target = segs[n];
                if (selp[ix] > 0) {
                    // Corridor width: count 3, spacing 5 and padding 10 give 3 * 5 - 5 + 10 = 20.
                    target.endTime += selp[ix] * edgeSpacing - edgeSpacing + padding;
                }
            }
        } else {
            for (int n = 1; n < segs.length; ++n) {
                LaneInfo target = segs[n];
                if (selp[n - 1] > 0) {
                    target.endTime += selp[n - 1] * edgeSpacing - edgeSpacing + padding;
                }
            }
        }
        return selp;
    }

    private void assignTracks(LaneInfo[] segs) {
        for (int n = 0; n < segs.length; ++n) {
            // Get contents for the segment.
            LaneInfo state = segs[n];
            // Assigns tracks to the crossing cells of each segment. After sorting with
            // ValueComparator, each change in position starts a new track, numbered from 0. For
            // example, positions 10, 10, 25 and 40 give tracks 0, 0, 1 and 2.
            state.selected.sort(new ValueComparator(this));
            int track = -1;
            double lp = Double.MAX_VALUE;
            double mn = Double.MAX_VALUE;
            double mx = -Double.MAX_VALUE;
            for (PointCursor cursor = state.selected.firstCell(); cursor != null; cursor = cursor
                .next())
            {
                Cell cell = (Cell) cursor.current();
                if (lp != cell.position) {
                    lp = cell.position;
                    ++track;
                }
                cell.rank = track;
                mx = Math.max(mx, cell.position);
                mn = Math.min(mn, cell.position);
            }
            // Extend the segment bounds by the covered range.
            if (state.selected.size() <= 0) continue;
            // Zero-width strips covering the crossing range are added at the boundary x, so the
            // corridor ends lie within this segment's bounds and the next segment's bounds.
            if (n > 0) {
                GeometryUtil.union(state.bounds, new Rectangle2D.Double(
                    segs[n - 1].startTime, mn, 0, mx - mn), state.bounds);
                GeometryUtil.union(state.bounds, new Rectangle2D.Double(
                    state.startTime, mn, 0, mx - mn), state.bounds);
            } else {
                GeometryUtil.union(state.bounds, new Rectangle2D.Double(
                    state.startTime, mn, 0, mx - mn), state.bounds);
            }
            if (n < segs.length - 1) {
                GeometryUtil.union(segs[n + 1].bounds, new Rectangle2D.Double(
                    state.startTime, mn, 0, mx - mn), segs[n + 1].bounds);
            }
        }
    }

    /**
     * For each step of an edge between consecutive cells in different segments, computes where the
     * line crosses the boundary (startTime) of the lower-index segment. The result is stored as
     * the later cell's position, and that cell is added to the lower segment's crossing list.
     */
    private void assignOrder(AbstractGraphLayout graph, Cell[][] eges) {
        for (EdgeCursor edges = graph.edgeCursor(); edges.valid(); edges.next()) {
            Edge edge = edges.edge();
            Cell[] set = eges[edge.index()];
            Cell last = set[0];
            for (int n = 1; n < set.length; ++n) {
                Cell cur = set[n];
                int delta = cur.segment.index - last.segment.index;
                if (delta != 0) {
                    Point2D2 ptm = Cell.point(last);
                    Point2D2 ptn = Cell.point(cur);
                    LaneInfo target;
                    if (delta > 0) {
                        target = last.segment;
                    } else {
                        target = cur.segment;
                    }
                    // After insertBends, delta is +1 or -1, so target is the segment whose
                    // boundary lies between the two points.
                    cur.position = interpolate(ptn, ptm, target);
                    target.selected.add(cur);
                }
                last = cur;
            }
        }
    }

    /**
     * Splits every edge step that skips segments. Bends are added at the intermediate boundaries
     * until each step spans one segment. The cell array and the graph's bend list are updated
     * together so their indices stay aligned. For example, from segment 0 to segment 3, bends are
     * added at the startTime of segments 0 and 1, assigned to segments 1 and 2, leaving a final
     * step from 2 to 3.
     */
    private void insertBends(AbstractGraphLayout graph, Cell[][] eges,
        LaneInfo[] segs)
    {
        for (EdgeCursor edges = graph.edgeCursor(); edges.valid(); edges.next()) {
            Edge edge = edges.edge();
            Cell[] items = eges[edge.index()];
            Cell last = items[0];
            for (int n = 1; n < items.length; ++n) {
                Cell curr = items[n];
                int ds = curr.segment.index - last.segment.index;
                if (ds != 0) {
                    // The signed number of segment boundaries between the two cells; each loop
                    // turn removes one.
                    int gap = ds;
                    while (gap > 1) {
                        // Extend with segments downstream.
                        List list = new ArrayList(Arrays.asList(items));
                        LaneInfo target = segs[last.segment.index + 1];
                        Point2D2 pf = Cell.point(last);
                        Point2D2 pl = Cell.point(curr);
                        double zi = interpolate(pl, pf, last.segment);
                        Point2D2 trg = new Point2D2(last.segment.startTime, zi);
                        last = new Cell(edge, trg, n, (byte) 1);
                        last.segment = target;
                        list.add(n, last);
                        ItemList ll = graph.getEdgeBends(edge);
                        // The bend list has no source entry, so cell slot n maps to bend slot n -
                        // 1.
                        ll.add(n - 1, trg);
                        graph.setEdgeBendsFrom(edge, ll);
                        // The cells after the inserted one move up a slot, so their stored index
                        // must follow.
                        for (int nn = n + 1; nn < list.size(); ++nn) {
                            Cell.setIndex((Cell) list.get(nn), nn);
                        }
                        items = (Cell[]) list.toArray(new Cell[list.size()]);
                        eges[edge.index()] = items;
                        // Keeps n on curr, which has moved one slot up.
                        ++n;
                        --gap;
                    }
                    while (gap < -1) {
                        // Extend with segments upstream
                        List list = new ArrayList(Arrays.asList(items));
                        // Upstream the new bend sits on the boundary of the lower segment, its
                        // startTime, and is assigned to that segment.
                        LaneInfo target = segs[last.segment.index - 1];
                        Point2D2 pf = Cell.point(last);
                        Point2D2 pl = Cell.point(curr);
                        double zi = interpolate(pl, pf, target);
                        Point2D2 trg = new Point2D2(target.startTime, zi);
                        last = new Cell(edge, trg, n, (byte) 1);
                        last.segment = target;
                        list.add(n, last);
                        ItemList ll = graph.getEdgeBends(edge);
                        ll.add(n - 1, trg);
                        graph.setEdgeBendsFrom(edge, ll);
                        for (int nn = n + 1; nn < list.size(); ++nn) {
                            Cell.setIndex((Cell) list.get(nn), nn);
                        }
                        items = (Cell[]) list.toArray(new Cell[list.size()]);
                        eges[edge.index()] = items;
                        ++n;
                        ++gap;
                    }
                }
                last = curr;
            }
        }
    }

    /**
     * Gives the end cells of each edge the segment stored for their node: the target cell for
     * incoming edges and the source cell for outgoing ones.
     */
    private void assignSegments(AbstractGraphLayout graph, LaneInfo[] segs,
        Cell[][] eges)
    {
        for (NodeCursor nodes = graph.nodeCursor(); nodes.valid(); nodes.next()) {
            Node2 node = nodes.node();
            LaneInfo state = segs[node.index()];
            for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
                Cell[] set = eges[edge.index()];
                set[set.length - 1].segment = state;
            }
            for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
                Cell cell = eges[edge.index()][0];
                cell.segment = state;
            }
        }
    }

    /**
     * Cuts the sorted sweep into segments for a target length egap. list holds the cells that
     * cross the current position. A cut is tried only when an event lies beyond every earlier
     * event. The length of a segment is egap minus the corridor widths of the previous and current
     * cuts, but never below 100. For example, with no crossing edges, egap 500 and a start at 0,
     * an event at 1200 causes cuts at 500 and 1000.
     */
    private LaneInfo[] buildSegments(ItemList sweep, Cell[][] edgeCells,
        LaneInfo[] states, double egap)
    {
        LaneInfo state;
        double lastTime, gf, maxus, mus, segStart, prevGf;
        int gap;
        ArrayList seps = new ArrayList();
        ItemList list, curr;
        curr = new ItemList(); // Current set
        list = new ItemList(); // Open interval crossing
        // The lowest double, so that the first event can already start a cut test.
        lastTime = -Double.MAX_VALUE;
        segStart = ((CostFunction) sweep.first()).weight;
        prevGf = 0.0;
        state = new LaneInfo(Double.MAX_VALUE);
        seps.add(state);
        maxus = segStart;
        for (PointCursor cursor = sweep.firstCell(); cursor != null; cursor = cursor.next()) {
            CostFunction ce = (CostFunction) cursor.current();
            // Need a new segment?
            if (lastTime < ce.weight && ce.weight > maxus) {
                // Adjust gap value to make allowance for several edges.
                gap = countValid(list);
                // The corridor width for the edges that cross here: 3 tracks, spacing 5 and
                // padding 10 give 20. No crossing edges give 0.
                gf = (gap > 0) ? gap * edgeSpacing - edgeSpacing + padding : 0.0;
                mus = Math.max(egap - prevGf - gf, 100.0);
                // Create as many segments as necessary to keep at gap.
                while (ce.weight >= segStart + mus) {
                    // The crossing list at the cut becomes the closed segment's parent, and a copy
                    // continues as the open list for the next segment.
                    ItemList closed = list;
                    list = new ItemList(list);
                    lastTime = Math.max(lastTime, segStart + mus);
                    prevGf = gf;
                    segStart = lastTime;
                    mus = Math.max(Math.max(egap - prevGf - gf, 100.0), segStart
                        - ce.getWeight() + 1.0);
                    state.parent = closed;
                    // Finish the current segment.
                    state.startTime = lastTime;
                    state = newSegment(state, seps, list, lastTime);
                }
                // One more cut exactly at the event, made only when the current segment has a
                // non-negative height in its bounds, which newSegment sets when edges cross.
                if (ce.weight > segStart && ce.getWeight() > segStart + mus) {
                    ItemList closed = list;
                    list = new ItemList(list);
                    double split = ce.weight;
                    prevGf = gf;
                    segStart = split;
                    // Only finish segments that have bounds.
                    if (state.bounds.height >= 0) {
                        mus = Math.max(Math.max(egap - prevGf - gf, 100.0), segStart
                            - ce.getWeight() + 1.0);
                        state.parent = closed;
                        state.startTime = split;
                        state = newSegment(state, seps, list, split);
                    }
                }
            }
            // maxus tracks the farthest weight seen, so an event at the same position as an
            // earlier one never causes a cut.
            maxus = Math.max(maxus, ce.getWeight());
            // Insert closing entities in the edge bucket.
            lastTime = ce.weight;
            // Each event updates the current set, the crossing list, the segment and the per-node
            // states.
            ce.compute(curr, list, state, edgeCells, states);
        }
        // Close the last segment and convert to plain array.
        state.startTime = lastTime;
        // The last segment ends at the weight of the last event.
        return (LaneInfo[]) seps.toArray(new LaneInfo[seps.size()]);
    }

    /**
     * Counts the tracks a crossing list needs. Distinct placed positions count once, and each
     * unplaced cell (position equal to -MAX_VALUE) counts on its own. A copy is sorted, so the
     * caller's order is kept. For example, positions -MAX, 10, 10 and 30 give 3. null gives 0.
     */
    private static int countValid(ItemList list) {
        int count = 0;
        if (list == null) return 0;
        // Create a clone list.
        list = new ItemList(list);
        // Sort according to the current allocation.
        list.sort(new SortKeyComparator());
        // Count the distinct positions.
        double lastPos = -Double.MAX_VALUE;
        for (PointCursor cursor = list.firstCell(); cursor != null; cursor = cursor.next()) {
            Cell ce = (Cell) cursor.current();
            if (ce.position == -Double.MAX_VALUE) {
                // Unplaced cells count each.
                ++count;
            } else if (ce.position > lastPos) {
                lastPos = ce.position;
                ++count;
            }
        }
        // Return the counter.
        return count;
    }

    /**
     * Appends a new segment whose index is its slot in seps. If edges cross the cut, it places
     * each crossing cell where its edge meets the closing segment's startTime and gives both
     * segments a strip one unit wide covering that y range.
     */
    private LaneInfo newSegment(LaneInfo ns1, ArrayList seps, ItemList curr,
        double xpos)
    {
        LaneInfo seg, ns = ns1;
        seg = new LaneInfo(Double.MAX_VALUE);
        seg.index = seps.size();
        seps.add(seg);
        if (curr.size() > 0) {
            // Compute the range of the crossing edges.
            double mn = Double.MAX_VALUE;
            double mx = -Double.MAX_VALUE;
            for (PointCursor cursor = curr.firstCell(); cursor != null; cursor = cursor.next()) {
                double offs;
                Cell cur = (Cell) cursor.current();
                AbstractGraphLayout layout;
                ItemList list;
                {
                    Edge e = Cell.edge(cur);
                    layout = (AbstractGraphLayout) e.owner();
                    list = layout.getEdgeBendsWithEnds(e);
                }
                Point2D2 pt = Cell.point(cur);
                // A source cell (kind 0) runs to element 1 of the point list that includes the
                // ends. Any other cell runs to element index + 1, the point after it.
                if (Cell.kind(cur) == 0) {
                    Point2D2 sp = (Point2D2) list.get(1);
                    offs = interpolate(pt, sp, ns1);
                } else {
                    Point2D2 sp = (Point2D2) list.get(Cell.index(cur) + 1);
                    offs = interpolate(pt, sp, ns1);
                }
                cur.position = offs;
                mn = Math.min(mn, offs);
                mx = Math.max(mx, offs);
            }
            // Create a "drawable" range for the segment.
            GeometryUtil.union(ns.bounds, new Rectangle2D.Double(
                ns1.startTime, mn, 1, mx - mn), ns.bounds);
            seg.bounds.setFrame(xpos, mn, 1, mx - mn);
        }
        return seg;
    }

    private double interpolate(Point2D2 pt, Point2D2 target, LaneInfo seg) {
        // Returns the y at which the line through pt and target reaches seg.startTime. For
        // example, pt (0,0), target (100,50) and startTime 40 give 50 + (-50)(-60)/(-100) = 20.
        // For a vertical line the midpoint of the two y values is used instead.
        if (pt.x == target.x) {
            return (target.y + pt.y) * 0.5;
        } else {
            double ts = (pt.y - target.y) * (seg.startTime - target.x)
                / (pt.x - target.x);
            return target.y + ts;
        }
    }

    /**
     * Adds the orthogonal detour an edge takes around each boundary between state and next,
     * through the corridor beside the stacked segments. Each track is shifted inward by track *
     * edgeSpacing, and trackOffs = (count - 1) * edgeSpacing puts track 0 farthest out. For
     * example, count 3, spacing 5 and track 1 give 10 - 5 = 5.
     */
    private void addBendPoints(LaneInfo next, LaneInfo state,
        LaneInfo[] segs, Point2D2 prev, Point2D2 cur, ItemList line, int track,
        int[] gaps)
    {
        int sgn = next.index - state.index;
        if (sgn != 0) {
            double pd = track * edgeSpacing;
            if (sgn > 0) {
                for (int ni = state.index; ni < next.index; ++ni) {
                    LaneInfo seg = segs[ni];
                    double trackOffs = gaps[ni] * edgeSpacing - edgeSpacing;
                    double zip = interpolate(prev, cur, seg);
                    LaneInfo adjacent = segs[ni + 1];
                    Rectangle2D.Double sb = seg.bounds;
                    // In horizontal mode, heading into an odd (mirrored) segment: the route leaves
                    // on the right, beyond both segments' right edges plus padding, and drops to
                    // the mirrored y in the adjacent segment.
                    if (horizontal && (next.index & 1) == 1) {
                        line.add(new Point2D2(seg.startTime + seg.endTime, zip
                            + seg.scale));
                        double xp = Math.max(seg.bounds.getMaxX() + seg.endTime
                            + padding, adjacent.bounds.getMaxX()
                            + adjacent.endTime + padding);
                        line.add(new Point2D2(xp + trackOffs - pd, zip + seg.scale));
                        double zf = adjacent.scale + adjacent.bounds.y
                            + (adjacent.bounds.y + adjacent.bounds.height - zip);
                        line.add(new Point2D2(xp + trackOffs - pd, zf));
                        line.add(new Point2D2(adjacent.endTime + adjacent.bounds.x
                            + (adjacent.bounds.getMaxX() - seg.startTime), zf));
                    } else if (horizontal) {
                        // Heading into an even segment, the route leaves the mirrored segment on
                        // its left side, past both left edges minus padding.
                        double zf = sb.y + seg.scale
                            + (sb.y + sb.height - zip);
                        line.add(new Point2D2(seg.bounds.x + seg.endTime
                            + (sb.getMaxX() - seg.startTime), zf));
                        double xp = Math.min(seg.bounds.x + seg.endTime - padding,
                            adjacent.bounds.x + adjacent.endTime - padding);
                        line.add(new Point2D2(xp - pd, zf));
                        double zfp = zip + adjacent.scale;
                        line.add(new Point2D2(xp - pd, zfp));
                        line.add(new Point2D2(seg.startTime + adjacent.endTime, zfp));
                    } else {
                        // In vertical mode the route leaves on the right, runs below the segment's
                        // bottom plus padding, then comes back in from the left of the next
                        // segment.
                        line.add(new Point2D2(seg.startTime + seg.endTime, zip
                            + seg.scale));
                        double xp = sb.getMaxX() + seg.endTime + padding;
                        line.add(new Point2D2(xp + trackOffs - pd, zip + seg.scale));
                        double zf = seg.scale + sb.getMaxY() + padding
                            + trackOffs - pd;
                        line.add(new Point2D2(xp + trackOffs - pd, zf));
                        line.add(new Point2D2(adjacent.bounds.x + adjacent.endTime
                            - padding - pd, zf));
                        line.add(new Point2D2(adjacent.bounds.x + adjacent.endTime
                            - padding - pd, zip + adjacent.scale));
                        line.add(new Point2D2(seg.startTime + adjacent.endTime, zip
                            + adjacent.scale));
                    }
                }
            } else {
                // The upward direction walks the boundaries in reverse, placing the crossing on
                // the adjacent, lower-index segment's boundary and using its gap count.
                for (int ni = state.index; ni > next.index; --ni) {
                    LaneInfo seg = segs[ni];
                    LaneInfo adjacent = segs[ni - 1];
                    double trackOffs = gaps[ni - 1] * edgeSpacing - edgeSpacing;
                    double zip = interpolate(cur, prev, adjacent);
                    if (horizontal) {
                        Rectangle2D.Double sb = adjacent.bounds;
                        // Horizontal, ending in an odd segment: the route passes on the left of
                        // both segments and enters the mirrored side.
                        if ((next.index & 1) == 1) {
                            double zf = sb.y + adjacent.scale
                                + (sb.y + sb.height - zip);
                            line.add(new Point2D2(adjacent.startTime
                                + seg.endTime, zip + seg.scale));
                            double xp = Math.min(adjacent.bounds.x
                                + adjacent.endTime, seg.bounds.x + seg.endTime);
                            line.add(new Point2D2(xp - padding - pd, zip + seg.scale));
                            line.add(new Point2D2(xp - padding - pd, zf));
                            line.add(new Point2D2(adjacent.endTime
                                + adjacent.bounds.x
                                + (adjacent.bounds.getMaxX() - adjacent.startTime), zf));
                            continue;
                        }
                        // Horizontal, otherwise: the route leaves the mirrored segment on the
                        // right, past both right edges plus padding and trackOffs.
                        double zf = zip + adjacent.scale;
                        double zfp = seg.scale + seg.bounds.y
                            + (seg.bounds.y + seg.bounds.height - zip);
                        double xp = Math.max(seg.bounds.getMaxX() + seg.endTime,
                            adjacent.bounds.getMaxX() + adjacent.endTime);
                        line.add(new Point2D2(seg.endTime + seg.startTime
                            + seg.bounds.getMaxX() - seg.startTime, zfp));
                        line.add(new Point2D2(xp + padding + trackOffs - pd, zfp));
                        line.add(new Point2D2(xp + padding + trackOffs - pd, zf));
                        line.add(new Point2D2(adjacent.startTime + adjacent.endTime, zf));
                        continue;
                    }
                    // In vertical mode the route leaves on the left, rises to below the adjacent
                    // segment's bottom, and enters it from the right corridor.
                    line.add(new Point2D2(adjacent.startTime + seg.endTime, zip
                        + seg.scale));
                    line.add(new Point2D2(seg.bounds.x + seg.endTime - padding - pd,
                        zip + seg.scale));
                    double zfpp = adjacent.scale + adjacent.bounds.getMaxY()
                        + padding + trackOffs - pd;
                    line.add(new Point2D2(seg.bounds.x + seg.endTime - padding - pd,
                        zfpp));
                    line.add(new Point2D2(adjacent.bounds.getMaxX()
                        + adjacent.endTime + padding + trackOffs - pd, zfpp));
                    line.add(new Point2D2(adjacent.bounds.getMaxX()
                        + adjacent.endTime + padding + trackOffs - pd, zip
                        + adjacent.scale));
                    line.add(new Point2D2(adjacent.startTime + adjacent.endTime, zip
                        + adjacent.scale));
                }
            }
        }
    }

}
