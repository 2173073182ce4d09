/*
 * Runs the delegate layout between a capture pass and a restore pass. createRoutes stores a
 * geometry for every edge segment and node label not marked ignored, computed from the current
 * layout. The delegate then moves things, applyRoutes turns each stored geometry back into a model
 * parameter against the new bounds and bends, and clearRoutes drops the maps. A map is created
 * only when none is registered under its key yet, and only maps this stage created are removed.
 * The ignore map is read on both passes so that stored arrays stay index-aligned with segment
 * arrays.
 */
package app.layout;

import java.util.ArrayList;

import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;

/**
 * Wraps a delegate layout. Before the delegate runs, port geometries are stored under label keys,
 * relative to node centers when centering is set. Afterwards they are reapplied to the moved nodes, and the temporary
 * maps are removed.
 */
public class PortLayoutStage implements LayoutStage {
    /**
     * The wrapped layout; doLayout and canLayout do nothing useful while it is null.
     */
    private Keys delegate;

    /**
     * When true, createRoutes captures node label geometries; off by default, so nodes are skipped
     * unless enabled.
     */
    private boolean layoutNodes = false;

    /**
     * When true, createRoutes captures edge segment geometries.
     */
    private boolean layoutEdges = true;

    /**
     * Gates the restore of node label routes in applyRoutes; capturing them is controlled
     * separately by layoutNodes.
     */
    private boolean usePorts = false;

    private boolean centerNodes = false;

    /**
     * Gates the restore of edge segment routes in applyRoutes; capturing them is controlled by
     * layoutEdges.
     */
    private boolean updateEdges = true;

    /**
     * Read both when storing and when restoring, so within one doLayout the offset is added back
     * exactly as it was subtracted.
     */
    private boolean centerEdges = false;

    private boolean flipNodes = false;

    private boolean flipEdges = true;

    private boolean snapEdges = true;

    /**
     * Non-null only between createRoutes and clearRoutes, and only when this stage registered the
     * map itself.
     */
    private IntMap nodeRoutes;

    /**
     * Same ownership rule as nodeRoutes, for the edge label key.
     */
    private EdgeMap edgeRoutes;

    private NodeMap portMap;

    private NodeMap filter;

    public void setDelegate(Keys delegate) {
        this.delegate = delegate;
    }

    public Keys getDelegate() {
        return delegate;
    }

    public void doLayout(AbstractGraphLayout layout) {
        // Without a delegate nothing is captured, moved or restored.
        if (this.delegate != null) {
            if (this.getLayoutEdges() || this.getLayoutNodes()) {
                createRoutes(layout);
            }

            delegate.doLayout(layout);
            // Runs even when nothing was captured; it then works on any maps other code already
            // registered under the label keys.
            applyRoutes(layout);
            // Must follow applyRoutes, since applying reads the maps this call removes.
            clearRoutes(layout);
        }
    }

    public boolean getSnapEdges() {
        return snapEdges;
    }

    public void setSnapEdges(boolean snapEdges) {
        this.snapEdges = snapEdges;
    }

    public boolean getFlipNodes() {
        return flipNodes;
    }

    public void setFlipNodes(boolean reverseDirection) {
        this.flipNodes = reverseDirection;
    }

    public boolean getFlipEdges() {
        return flipEdges;
    }

    public void setFlipEdges(boolean reverseDirection) {
        this.flipEdges = reverseDirection;
    }

    public boolean canLayout(AbstractGraphLayout layout) {
        // Returns false when no delegate is set.
        return delegate != null ? delegate.canLayout(layout) : false;
    }

    private boolean hasPortMap() {
        return portMap != null;
    }

    private void createRoutes(AbstractGraphLayout input) {
        NodeMap lookup = input.getMap(Keys.edgeLabelKey);

        NodeMap ignore = input.getMap(Keys.ignoreLabelKey);

        // An existing map under the key is left in place and not overwritten, so applyRoutes later
        // reads that map instead.
        if (lookup == null && this.getLayoutEdges()) {
            this.edgeRoutes = input.newEdgeMap();
            input.setMap(Keys.edgeLabelKey, this.edgeRoutes);

            for (EdgeCursor ec = input.getEdgeCursor(); ec.ok(); ec
                    .next()) {
                Edge e = ec.edge();
                NodeLayout top = input.getBounds(e.getSource());
                NodeLayout bottom = input.getBounds(e.getTarget());
                EdgeBends eg = input.getEdgeLayout(e);

                BlockRecord[] segments = input.getStyleSegments(e);
                // One array per edge, in segment order with ignored segments left out; applyRoutes
                // depends on that order.
                ArrayList data = new ArrayList(segments.length);

                for (int i = 0; i < segments.length; ++i) {
                    if (ignore == null || !ignore.getBool(segments[i])) {
                        LayoutDataFactory df = segments[i].getBox();
                        // The geometry is computed from the segment's current size, the edge
                        // bends, both end node bounds and the segment's model parameter, before
                        // the delegate changes any of them.
                        Geometry route = df.createEdgeRoute(segments[i].getGeometry()
                                .getSize(), eg, top, bottom, segments[i]
                                .getModelParameter());

                        /* Keep the point while changing the direction */
                        if (this.flipEdges) {
                            // The point is read before setDirection so it can be put back
                            // afterwards.
                            Point2D2 src = route.getPoint();

                            route.setDirection(0, -1);
                            route.setPoint(src);
                        }

                        /* With centerEdges, store relative to the center of the source node */
                        if (this.getCenterEdges()) {
                            // Example: a source at (0, 0) sized 100 by 50 subtracts (50, 25).
                            route = route.translate(-(top.getX() + top
                                    .getWidth() * .5), -(top.getY() + top.getHeight()
                                    * .5));
                        }
                        data.add(new EdgeRoute(route, segments[i].getStyle()));
                    }
                }
                // An edge whose segments are all ignored still gets an empty array.
                edgeRoutes.set(e, data.toArray(new EdgeRoute[data.size()]));
            }
        }

        // The same variable is reused for the node label key; the edge result is no longer needed.
        lookup = input.getMap(Keys.nodeLabelKey);

        if (lookup == null && this.getLayoutNodes()) {
            this.nodeRoutes = input.newIntMap();
            input.setMap(Keys.nodeLabelKey, this.nodeRoutes);

            for (NodeCursor nc = input.getNodeCursor(); nc.ok(); nc
                    .next()) {
                Node2 node = nc.node();
                NodeLayout bounds = input.getBounds(node);
                NodeLabelLayout[] edges = input.getEdges(node);
                ArrayList data = new ArrayList(edges.length);

                for (int i = 0; i < edges.length; ++i) {
                    if (ignore == null || !ignore.getBool(edges[i])) {
                        Generator ag = edges[i].getModel();
                        Geometry path = ag.getLabelBounds(edges[i].getGeometry()
                                .getSize(), bounds, edges[i]
                                .getModelParameter());

                        if (this.flipNodes) {
                            Point2D2 src = path.getPoint();

                            path.setDirection(0, -1);
                            path.setPoint(src);
                        }
                        // With centerNodes, shifts the node center to the origin. Example: bounds
                        // at (10, 20) sized 40 by 30 subtract (30, 35).
                        if (this.getCenterNodes()) {
                            path = path.translate(-(bounds.getX() + bounds
                                    .getWidth() * .5), -(bounds.getY() + bounds
                                    .getHeight() * .5));
                        }
                        // Node label routes carry no style, unlike edge segment routes.
                        data.add(new EdgeRoute(path));
                    }
                }
                nodeRoutes.set(node, data.toArray(new EdgeRoute[data.size()]));
            }
        }
    }

    private void clearRoutes(AbstractGraphLayout input) {
        // A null field means the map was not created here, so a map registered by other code
        // stays.
        if (edgeRoutes != null) {
            input.removeMap(Keys.edgeLabelKey);
            input.disposeMap(edgeRoutes);
            // Reset so that the next doLayout can create and own a fresh map.
            edgeRoutes = null;
        }

        if (nodeRoutes != null) {
            input.removeMap(Keys.nodeLabelKey);
            input.disposeMap(nodeRoutes);
            nodeRoutes = null;
        }
    }

    private void applyRoutes(AbstractGraphLayout output) {
        NodeMap edgeLabels = output.getMap(Keys.edgeLabelKey);

        NodeMap nodeLabels = output.getMap(Keys.nodeLabelKey);

        NodeMap ignore = output.getMap(Keys.ignoreLabelKey);

        // Nothing was stored under either key, so there is nothing to restore.
        if (edgeLabels == null && nodeLabels == null) {
            return;
        }

        if (!updateEdges && !usePorts) {
            return;
        }

        // Edges are reached through their source's outgoing edges, so each edge is handled exactly
        // once.
        for (NodeCursor nc = output.getNodeCursor(); nc.ok(); nc
                .next()) {
            Node2 node = nc.node();

            /**
             * Node segments
             */
            if (nodeLabels != null && usePorts) {
                EdgeRoute[] routes = (EdgeRoute[]) nodeLabels.get(node);
                NodeLabelLayout[] edges = output.getEdges(node);

                if (routes != null && edges != null) {
                    if (ignore == null) {
                        // Without an ignore map, a node whose label count differs from the stored
                        // count keeps whatever the delegate produced.
                        if (routes.length == edges.length) {
                            for (int i = 0; i < edges.length; ++i) {
                                applyNodeRoute(output, node, edges[i], routes[i]);
                            }
                        }
                    } else {
                        // j advances only past labels that are not ignored, matching the entries
                        // createRoutes skipped.
                        for (int i = 0, j = 0; i < edges.length; ++i) {
                            if (!ignore.getBool(edges[i])) {
                                applyNodeRoute(output, node, edges[i],
                                        routes[j++]);
                            }
                        }
                    }
                }
            }

            /**
             * Segments of the outgoing edges
             */
            if (edgeLabels != null && updateEdges) {
                for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    EdgeRoute[] routes = (EdgeRoute[]) edgeLabels.get(e);
                    BlockRecord[] segments = output.getStyleSegments(e);

                    // Edges without a stored array, such as ones added by the delegate, are left
                    // untouched.
                    if (routes != null && segments != null) {
                        if (ignore == null) {
                            if (routes.length == segments.length) {
                                for (int i = 0; i < segments.length; ++i) {
                                    applyEdgeRoute(output, e, segments[i],
                                            routes[i]);
                                }
                            }
                        }

                        /**
                         * Only segments that are not in the ignore set.
                         */
                        else {
                            // Like the node case, j counts only non-ignored segments so it lines
                            // up with the stored array.
                            for (int i = 0, j = 0; i < segments.length; ++i) {
                                if (!ignore.getBool(segments[i])) {
                                    applyEdgeRoute(output, e, segments[i],
                                            routes[j++]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a stored geometry into a model parameter against the edge's new bends and node bounds.
     * It then asks the same factory for the geometry that parameter gives, so the segment ends up
     * with a pair the model produces itself.
     */
    private void applyEdgeRoute(AbstractGraphLayout output, Edge edge,
            BlockRecord sector, EdgeRoute route) {
        /**
         * Set port data for the segment
         */
        LayoutDataFactory df = sector.getBox();

        /* Geometry info */
        Geometry portGeometry = route.getGeometry();

        // Snapping happens before any centering, so with centerEdges it works in source-relative
        // coordinates.
        if (this.getSnapEdges()) {
            RouteSnapper.snap(portGeometry);
        }

        Object userData;

        /* Determine the edge bends */
        EdgeBends eg = output.getEdgeLayout(edge);

        /* Determine source and target node bounds */
        NodeLayout top = output.getBounds(edge.getSource());

        NodeLayout bottom = output.getBounds(edge.getTarget());

        // With centerEdges, routes were stored relative to the source center and are shifted back
        // to absolute coordinates, using the source's new bounds.
        if (this.getCenterEdges()) {

            /* Convert to absolute coordinate system */
            portGeometry = portGeometry.translate(top.getX()
                    + top.getWidth() * .5, top.getY() + top.getHeight() * .5);
        }

        /* Create user data object */
        userData = df.resolveRoute(portGeometry, eg, top, bottom);

        // Rebuilt from the resolved parameter rather than reusing portGeometry, so the stored
        // geometry is only a hint.
        Geometry path = df.createEdgeRoute(portGeometry.getSize(),
                eg, top, bottom, userData);

        /**
         * Assign port data
         */
        sector.setModelParameter(userData);
        // Parameter and geometry are written together so they stay consistent for later passes.
        sector.setGeometry(path);
    }

    /**
     * Node counterpart of applyEdgeRoute, using the label model and the node's new bounds only.
     */
    private void applyNodeRoute(AbstractGraphLayout output, Node2 node,
            NodeLabelLayout edge, EdgeRoute route) {
        Generator g = edge.getModel();
        NodeLayout b = output.getBounds(node);
        Object userData;
        Geometry portGeometry = route.getGeometry();

        // With centerNodes, routes were stored relative to the node center and become absolute
        // again around the node's new bounds.
        if (this.getCenterNodes()) {
            portGeometry = portGeometry.translate(b.getX()
                    + b.getWidth() * .5, b.getY() + b.getHeight() * .5);
        }

        /* Create user data object */
        userData = g.createParameter(portGeometry, b);

        // Recomputed from the new parameter, as for edge segments.
        Geometry path = g.getLabelBounds(portGeometry.getSize(), b,
                userData);

        /**
         * Assign port data
         */
        edge.setModelParameter(userData);
        edge.setGeometry(path);
    }

    public boolean getUpdateEdges() {
        return this.updateEdges;
    }

    public void setUpdateEdges(boolean updateEdges) {
        this.updateEdges = updateEdges;
    }

    public boolean getCenterEdges() {
        return this.centerEdges;
    }

    public void setCenterEdges(boolean centerEdges) {
        this.centerEdges = centerEdges;
    }

    public boolean getUsePorts() {
        return this.usePorts;
    }

    /**
     * Does not affect capture; with layoutNodes off there are normally no node routes to apply.
     */
    public void setUsePorts(boolean realizePorts) {
        this.usePorts = realizePorts;
    }

    public boolean getCenterNodes() {
        return this.centerNodes;
    }

    public void setCenterNodes(boolean centerNodes) {
        this.centerNodes = centerNodes;
    }

    public boolean getLayoutNodes() {
        return this.layoutNodes;
    }

    /**
     * Read only in doLayout and createRoutes; must be set before doLayout to have effect.
     */
    public void setLayoutNodes(boolean layoutNodes) {
        this.layoutNodes = layoutNodes;
    }

    public boolean getLayoutEdges() {
        return this.layoutEdges;
    }

    /**
     * Together with layoutNodes, decides whether createRoutes runs at all.
     */
    public void setLayoutEdges(boolean layoutEdges) {
        this.layoutEdges = layoutEdges;
    }
}
