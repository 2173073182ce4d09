/*
 * Routes edges in a layered layout through temporary helper nodes and restores the original edges
 * afterwards. routeAll runs four steps in a fixed order. buildDependencies gives each incoming
 * edge a helper node and records the pairing. buildComparators marks the helper nodes and builds
 * two orderings. routeSegments hands each lane-0 node to the subclass's routeEdge. assignTracks
 * copies tracks and end points from the helper edges back to each original edge and then deletes
 * the helper nodes. assignTracks must come last, because the earlier steps need the helper nodes
 * and the Dependencies map built in the first step.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.layout.Port;

import java.util.Comparator;

public abstract class AbstractEdgeRouter implements RoutingStrategy {

    /**
     * Passed with spacing into every PortRanking that buildComparators wraps around the built
     * comparators; defaults to 0.
     */
    private byte kind = 0;
    /**
     * Default of 4, also handed to PortRanking; changing it only affects comparators built by
     * later routeAll calls.
     */
    private int spacing = 4;

    protected AbstractEdgeRouter() {
        kind = 0;
        spacing = 4;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public byte getKind() {
        return kind;
    }

    public abstract void layoutEdges(AbstractGraphLayout abstractgraphlayout, LayerList layerlist, LayoutDataStore routingdata, RoutingSink routingsink);

    public void routeAll(AbstractGraphLayout layout, LayerList layers, LayoutDataStore data, RoutingSink sink) {
        Dependencies deps = buildDependencies(layout, layers, data, sink);
        // Index 0 holds the comparator built with false, which may be wrapped with target-port
        // ranking. Index 1 holds the one built with true, which may be wrapped with source-port
        // ranking.
        Comparator[] comparators = buildComparators(deps, layout, layers, data);
        routeSegments(comparators[0], comparators[1], layout, layers, data, sink);
        assignTracks(deps, layout, data, sink);
    }

    protected void routeSegments(Comparator comparator, Comparator comparator1, AbstractGraphLayout layout, LayerList layers, LayoutDataStore data, RoutingSink sink) {
        boolean flag = Flags.abort;
        int j = 0;
        do {
            
            if(j >= layers.size())
                break;
            PointCursor cursor = layers.getNode(j).getNodes().firstCursor();
            do {
                
                if(cursor == null)
                    break;
                Node2 node = (Node2) cursor.current();
                NodeData ndata = data.nodeInfo(node);
                // Only nodes whose NodeData lane is 0 are routed; nodes in any other lane are
                // skipped here.
                if(ndata.getLane() == 0)
                    routeEdge(node, comparator, comparator1, layout, data, sink);
                cursor = cursor.next();
            } while(!flag);
            j++;
        } while(!flag);
    }

    protected abstract void routeEdge(Node2 node2, Comparator comparator, Comparator comparator1, AbstractGraphLayout abstractgraphlayout, LayoutDataStore routingdata, RoutingSink routingsink);

    protected Dependencies buildDependencies(AbstractGraphLayout layout, LayerList list, LayoutDataStore data, RoutingSink sink) {
        boolean flag = Flags.abort;
        Dependencies dep = new Dependencies();
        int j = 0;
        do {
            
            if(j >= list.size())
                break;
            PointCursor cursor = list.getNode(j).getNodes().firstCursor();
            do {
                
                if(cursor == null)
                    break;
                Node2 node = (Node2) cursor.current();
                NodeData dat = data.nodeInfo(node);
                if(dat.getDegree() > 0) {
                    PointCursor cursor1 = dat.getFirstEdge();
                    do {
                        
                        if(cursor1 == null)
                            break;
                        Edge edge = (Edge) cursor1.current();
                        // An edge is split only when it is seen from its target node, so it is not
                        // handled a second time from its source.
                        if(edge.getTarget().equals(node)) {
                            // The helper node is created in the layout itself. Dependencies maps
                            // it back to the edge so assignTracks can restore that edge and then
                            // remove the node.
                            Node2 son = layout.createNode();
                            dep.put(son, edge);
                            // For a reversed edge the helper is attached and connected with the
                            // argument order and the two boolean flags swapped, compared with the
                            // forward case below.
                            if(data.edgeInfo(edge).isReversed()) {
                                sink.attach(son, node, edge, false, true);
                                sink.connect(son, edge.getSource(), edge, false, true);
                                if(flag) {
                                    sink.connect(node, son, edge, true, false);
                                    sink.attach(edge.getSource(), son, edge, true, false);
                                }
                            } else {
                                sink.connect(node, son, edge, true, false);
                                sink.attach(edge.getSource(), son, edge, true, false);
                            }
                        }
                        cursor1 = cursor1.next();
                    } while(!flag);
                }
                cursor = cursor.next();
            } while(!flag);
            j++;
        } while(!flag);
        return dep;
    }

    protected void assignTracks(Dependencies dep, AbstractGraphLayout layout, LayoutDataStore data, RoutingSink sink) {
        boolean flag = Flags.abort;
        // Walks every helper node recorded by buildDependencies. Each one stands for exactly one
        // original edge, returned by dep.getEdge.
        NodeCursor cursor = dep.getGraph().nodes();
        do {
            
            if(!cursor.valid())
                break;
            Node2 son = cursor.node();
            Edge edge = dep.getEdge(son);
            // Old bends are cleared before new end points are set, so the restored edge keeps only
            // what this loop assigns.
            layout.clearEdgeBends(edge);
            LayoutDataProvider prov = data.edgeInfo(edge);
            int degree = son.getDegree();
            // With degree above zero the helper's predecessor and successor edges are read.
            // Otherwise its first and last edges are used, with target tracks and source points
            // instead.
            if(degree > 0) {
                Edge edge1 = son.getPredecessorEdge();
                Edge edge2 = son.getSuccessorEdge();
                LayoutDataProvider prov1 = data.edgeInfo(edge1);
                LayoutDataProvider prov2 = data.edgeInfo(edge2);
                // This tells which helper edge leaves from the original target, so that the right
                // helper edge supplies each end. A track is written only when it differs from the
                // original edge's current value; true goes with the original's target track and
                // false with its source track.
                if(edge1.getSource() == edge.getTarget()) {
                    if(prov1.getSourceTrack() != prov.getTargetTrack())
                        sink.setTrack(edge, true, prov1.getSourceTrack());
                    if(prov2.getTargetTrack() != prov.getSourceTrack())
                        sink.setTrack(edge, false, prov2.getTargetTrack());
                    layout.setSourcePoint(edge, layout.getTargetPoint(edge2));
                    layout.setTargetPoint(edge, layout.getSourcePoint(edge1));
                } else {
                    if(prov2.getSourceTrack() != prov.getTargetTrack())
                        sink.setTrack(edge, true, prov2.getSourceTrack());
                    if(prov1.getSourceTrack() != prov.getSourceTrack())
                        sink.setTrack(edge, false, prov1.getSourceTrack());
                    layout.setSourcePoint(edge, layout.getTargetPoint(edge2));
                    layout.setTargetPoint(edge, layout.getTargetPoint(edge1));
                }
            } else {
                Edge edge1 = son.getFirstEdge();
                Edge edge2 = son.getLastEdge();
                LayoutDataProvider prov1 = data.edgeInfo(edge1);
                LayoutDataProvider prov2 = data.edgeInfo(edge2);
                if(edge1.getTarget() == edge.getTarget()) {
                    if(prov1.getTargetTrack() != prov.getTargetTrack())
                        sink.setTrack(edge, true, prov1.getTargetTrack());
                    if(prov2.getTargetTrack() != prov.getSourceTrack())
                        sink.setTrack(edge, false, prov2.getTargetTrack());
                    layout.setSourcePoint(edge, layout.getSourcePoint(edge1));
                    layout.setTargetPoint(edge, layout.getSourcePoint(edge2));
                } else {
                    if(prov2.getTargetTrack() != prov.getTargetTrack())
                        sink.setTrack(edge, true, prov2.getTargetTrack());
                    if(prov1.getTargetTrack() != prov.getSourceTrack())
                        sink.setTrack(edge, false, prov1.getTargetTrack());
                    layout.setSourcePoint(edge, layout.getSourcePoint(edge2));
                    layout.setTargetPoint(edge, layout.getSourcePoint(edge1));
                }
            }
            // The edge is reinserted only after its tracks and both end points are set.
            layout.reInsertEdge(edge);
            cursor.next();
        } while(!flag);
        // Helper nodes are removed in a separate pass, after every original edge has been
        // restored.
        cursor = dep.getGraph().nodes();
        do {
            
            if(!cursor.valid())
                break;
            layout.removeNode(cursor.node());
            cursor.next();
        } while(!flag);
    }

    /**
     * Builds the two orderings used by routeSegments. It returns them as {built with false, built
     * with true}.
     */
    private Comparator[] buildComparators(Dependencies dep, AbstractGraphLayout gra, LayerList list, LayoutDataStore data) {
        boolean flag = Flags.abort;
        // Sized from the current node count, which includes the helper nodes already created, so
        // each helper's getIndex() has a slot.
        int posInfo[] = new int[gra.nodeCount()];
        ComparatorFactory fac = ComparatorFactory.create(gra, list, data, posInfo, new int[gra.nodeCount()], new byte[gra.edgeCount()], new int[gra.edgeCount()], new byte[gra.edgeCount()], new int[gra.edgeCount()], (byte) 1, (byte) 0);
        NodeCursor cursor = dep.getGraph().nodes();
        do {
            
            if(!cursor.valid())
                break;
            Node2 son = cursor.node();
            // A value of -1 marks a helper node in posInfo; the factory receives this same array.
            posInfo[son.getIndex()] = -1;
            cursor.next();
        } while(!flag);
        Comparator comp = fac.build(true);
        // A PortRanking over source ports is wrapped around the chain comparator only if the built
        // result is a ComponentComparator. Otherwise it is returned as built.
        if(comp instanceof ComponentComparator) {
            ComponentComparator comp1 = (ComponentComparator) comp;
            comp1.setChainComparator(new PortRanking(gra.getDataProvider(Port.SOURCE_KEY), comp1.getChainComparator(), kind, spacing));
        }
        Comparator comp2 = fac.build(false);
        // Likewise, target-port ranking is wrapped around the chain comparator only for a
        // SidePortComparator result.
        if(comp2 instanceof SidePortComparator) {
            SidePortComparator comp3 = (SidePortComparator) comp2;
            comp3.setChainComparator(new PortRanking(gra.getDataProvider(Port.TARGET_KEY), comp3.getChainComparator(), kind, spacing));
        }
        return new Comparator[] {
            comp2, comp
        };
    }
}
