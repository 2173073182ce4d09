/*
 * Builds the active layout filters once, then brackets a layout run around them. The constructor
 * creates up to four filters, in a fixed order, one for each facade mode that is nonzero, and all
 * of them share one owner map. applyFilters prepares the graph and its data, then applies each
 * filter in list order. The prepare, refresh and apply-all phases walk the list backwards. release
 * resets the filters forward and finishes them backwards, then restores the data and the edges.
 * release reads dataMapper, which only applyFilters assigns, so applyFilters must run first.
 */
package app.layout.grouping;

import java.util.ArrayList;
import java.util.Iterator;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.Keys;
import app.layout.PortConstraintKeys;
import app.layout.core.LayoutFacade;
import layout.group.GroupingDataKeys;
import layout.group.Guide;
import app.util.ConsumerHolder;
import app.util.DataMapper;
import app.util.Maps;

/**
 * Internal class which manages all filters which are used for layouting a graph.
 */
public class FilterManager {
    
    /**
     * Key under which applyFilters stores the new-parent-ID map while a Guide is active; release
     * removes it again.
     */
    static final Object newParentKey = "FilterManager.NEW_PARENT_ID_DPKEY";
    
    /**
     * Key for a ChainedBoolMap over the flag map and a fresh movable map; it is present only while
     * the filters' apply runs.
     */
    static final Object movableElementsKey = "FilterManager.MOVABLE_ELEMENTS_DPKEY";
    
    /**
     * Holds only the filters whose mode was nonzero, in the order path, grouping, group layout,
     * parallel.
     */
    private final ArrayList filters; 
    
    /**
     * Edges that applyFilters reversed because their slack was negative; release reverses them
     * back and then empties this.
     */
    private final EdgeGroup pendingNodes;

    private DataMapper dataMapper;

    /**
     * Shared with every filter and read by isMemberOfFilter; release sets it to null, so
     * membership is false afterwards.
     */
    private IntMap ownerMap;

    private ConsumerHolder anchorHelper;
    
    public FilterManager(LayoutFacade lm) {
        filters = createFilters(lm);
        pendingNodes = new EdgeGroup();
    }
    
    private ArrayList createFilters(LayoutFacade lm) {
        ArrayList result = new ArrayList();
        ownerMap = Maps.newIntMap();
        // A mode of 0 disables its filter; if all four modes are 0 the list is empty and every
        // public phase returns at once.
        if (lm.getPathMode() != 0) {
            result.add(new PathCollector(lm, ownerMap));
        }
        if (lm.getGroupingMode() != 0) {
            result.add(new GroupingFilter(lm, ownerMap));
        }
        if (lm.getGroupLayoutMode() != 0) {
            result.add(new PathFilter(lm, ownerMap));
        }
        if (lm.getParallelMode() != 0) {
            result.add(new ParallelEdgeLayout(lm, ownerMap));
        }
        return result;
    }

    ArrayList getFilters() {
        return filters;
    }
    
    public boolean hasFilters() {
        return !filters.isEmpty();
    }
    
    public void applyFilters(AbstractGraphLayout alg) {
        if (!hasFilters()) {
            return;
        }
        // Replacement maps registered below stay in effect until release calls restore.
        dataMapper = new DataMapper(alg);
        if (alg.getData(Keys.ANCHOR_KEY) != null) {
            anchorHelper = new ConsumerHolder(Maps.newIntMap(), alg, Keys.ANCHOR_KEY);
        }
        NodeMap flagMap = alg.getData(LayoutFacade.FLAG_MAP_KEY);
        IntMap movable = Maps.newIntMap();
        if (flagMap != null) {
            alg.setData(movableElementsKey, new ChainedBoolMap(flagMap, movable));
        }
        // Without a flag map every edge is prepared; with one, only edges that have a flagged
        // source or target are rerouted.
        if (flagMap == null) {
            BusRouteGeometry.prepare(alg);
        } else {
            for (EdgeCursor ec = alg.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                if (flagMap.getBool(e.source()) || flagMap.getBool(e.target())) {
                    BusRouteGeometry.routeEdge(alg, e);
                }
            }
        }
        if (Guide.isActive(alg)) {
            IntMap newParentId = Maps.newIntMap();
            alg.setData(newParentKey, newParentId);
            
            NodeMap pidKeyMap = alg.getData(GroupingDataKeys.PARENT_ID_KEY);
            // The replacement wraps the caller's parent-ID map together with newParentId, which
            // filters can fill during apply.
            dataMapper.register(GroupingDataKeys.PARENT_ID_KEY, new ParentIdFallbackMap(this, newParentId, pidKeyMap));
            
            NodeMap idKey = alg.getData(GroupingDataKeys.NODE_ID_KEY);
            dataMapper.register(GroupingDataKeys.NODE_ID_KEY, new NodeIdFallbackMap(this, idKey));
        }
        
        final NodeMap edgeSlackKey = alg.getData(LayoutFacade.EDGE_SLACK_KEY);
        if (edgeSlackKey != null) {
            // edges with a negative slack are reversed and remembered
            EdgeMap reversed = Maps.newEdgeMap();
            for (EdgeCursor ec = alg.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                double slack = edgeSlackKey.getDouble(e);
                // Zero and positive slack are left untouched. Edges collected here are reversed
                // back, with bends cleared, in release.
                if (slack < 0) {
                    // For example, an edge A→B with slack -2 becomes B→A for the whole run.
                    alg.reverseEdge(e);
                    pendingNodes.add(e);
                    reversed.put(e, true);
                }
            }
            // The slack map is replaced even when no edge was reversed.
            dataMapper.register(LayoutFacade.EDGE_SLACK_KEY, new DirectednessFunction(this, edgeSlackKey));
            if (!pendingNodes.isEmpty()) {
                // fix source and target group ID map
                NodeMap sourceGroupKey = alg.getData(PortConstraintKeys.SOURCE_GROUP_KEY);
                NodeMap targetGroupKey = alg.getData(PortConstraintKeys.TARGET_GROUP_KEY);
                // The replacement lookups get the reversed-edge map plus both original maps, in
                // target-then-source order for the source key and source-then-target order for the
                // target key.
                if (sourceGroupKey != null || targetGroupKey != null) {
                    dataMapper.register(PortConstraintKeys.SOURCE_GROUP_KEY, new ReversedGroupLookup(this, reversed, targetGroupKey, sourceGroupKey));
                    dataMapper.register(PortConstraintKeys.TARGET_GROUP_KEY, new ReversedEdgeSourceMap(this, reversed, sourceGroupKey, targetGroupKey));
                }
            }
        }

        // Filters are applied in creation order; the later phases walk the list in reverse.
        for (Iterator it = filters.iterator(); it.hasNext();) {
            EdgeLayoutBase mgr = (EdgeLayoutBase) it.next();
            mgr.apply(alg);
        }
        // Once the filters are done, the movable entries they collected are exposed through a
        // replacement for the flag-map key.
        if (flagMap != null) {
            // clear data structure
            alg.removeData(movableElementsKey);
            dataMapper.register(LayoutFacade.FLAG_MAP_KEY, new MovableElementLookup(this, movable, flagMap));
        }
    }

    public void prepareAllFilters() {
        if (!hasFilters()) {
            return;
        }
        // Reverse order: parallel, group layout, grouping, path.
        for (int i = filters.size() - 1; i >= 0; i--) {
            EdgeLayoutBase elb = (EdgeLayoutBase) filters.get(i);
            elb.prepareAll();
        }
    }
    
    public void refreshFilters(IntMap portOffsets) {
        if (!hasFilters()) {
            return;
        }
        for (int i = filters.size() - 1; i >= 0; i--) {
            EdgeLayoutBase elb = (EdgeLayoutBase) filters.get(i);
            elb.collectPositions(portOffsets);
        }
    }
    
    public void applyAllFilters() {
        if (!hasFilters()) {
            return;
        }
        for (int i = filters.size() - 1; i >= 0; i--) {
            EdgeLayoutBase elb = (EdgeLayoutBase) filters.get(i);
            elb.applyAll();
        }
    }
    
    /**
     * Returns false before a filter records the node and after release.
     */
    public boolean isMemberOfFilter(Node2 e) {
        return ownerMap != null && ownerMap.get(e) != null;
    }
    
    public void release(AbstractGraphLayout target) {
        if (!hasFilters()) {
            return;
        }
        // All filters are reset front to back before any finishes back to front, and both steps
        // run before the data mapper is restored.
        for (int i = 0; i < filters.size(); i++) {
            ((EdgeLayoutBase) filters.get(i)).resetAll();
        }
        for (int i = filters.size() - 1; i >= 0; i--) {
            ((EdgeLayoutBase) filters.get(i)).finishAll();
        }
        dataMapper.restore();
        if (target.getData(newParentKey) != null) {
            target.removeData(newParentKey);
        }
        if (anchorHelper != null) {
            anchorHelper.release();
        }
        
        // Each edge is reversed back to its input direction, and its bends are cleared.
        for (EdgeCursor rc = pendingNodes.cursor(); rc.ok(); rc.next()) {
            Edge e = rc.edge();
            target.reverseEdge(e);
            BusRouteGeometry.clearBends(target.getEdgeLayout(e));
        }
        pendingNodes.clear();
        ownerMap = null;
    }

}
