/*
 * Orders the edges at a fixed node by facts about each edge's opposite endpoint, held in a depth
 * map. Endpoints missing from the map sort last. Those whose depth is below the threshold sort
 * before the rest. Ties are broken by comparing each endpoint's path of parent-chain indices,
 * built once per edge and cached.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;
import app.util.MathUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

final class PathComparator implements Comparator {

    private final Map cache;
    private final Node2 node;
    private final Map depths;
    private final int threshold;
    private final PathLayout layout;

    PathComparator(PathLayout layout, Node2 node, int threshold, Map depths) {
        this.layout = layout;
        cache = new HashMap();
        this.depths = depths;
        this.threshold = threshold;
        this.node = node;
    }

    public int compare(Object o1, Object o2) {
        boolean abort = Flags.abort;
        Edge edge = (Edge) o1;
        Edge edge1 = (Edge) o2;
        Node2 node2 = edge.getOpposite(node);
        Node2 node1 = edge1.getOpposite(node);
        DepthInfo depthinfo = (DepthInfo) depths.get(node2);
        DepthInfo depthinfo1 = (DepthInfo) depths.get(node1);
        if(depthinfo == null)
            if(depthinfo1 == null)
                return 0;
            else
                return 1;
        if(depthinfo1 == null)
            return -1;
        boolean md1 = depthinfo.depth < threshold;
        boolean md2 = depthinfo1.depth < threshold;
        if(md2 != md1)
            if(md1)
                return -1;
            else
                return 1;
        int depths1[] = (int[]) cache.get(edge);
        if(depths1 == null)
            cache.put(edge, depths1 = computeDepths(edge));
        int depths2[] = (int[]) cache.get(edge1);
        if(depths2 == null)
            cache.put(edge1, depths2 = computeDepths(edge1));
        int j = 0;
        do {
            // Finds the first position where the two paths differ, or where the shorter path ends.
            if(j >= depths1.length || j >= depths2.length || depths1[j] != depths2[j])
                break;
            j++;
            if(abort)
                break;
        } while(true);
        // A path that is a prefix of the other sorts first: [1] comes before [1,3]. At the first
        // difference the larger index comes first, so [1,5] sorts before [1,3].
        if(j == depths1.length)
            if(j == depths2.length)
                return 0;
            else
                return -1;
        if(j == depths2.length)
            return 1;
        else
            return MathUtil.compare(depths2[j], depths1[j]);
    }

    // collects the indices along the parent chain, filled from the end
    private final int[] computeDepths(Edge edge) {
        boolean abort = Flags.abort;
        Node2 node1 = edge.getOpposite(node);
        // The length is the absolute depth difference between the fixed node and the opposite
        // node, as recorded in PathLayout's lookup.
        int path[] = new int[Math.abs(PathLayout.lookupOf(layout).nodeInfo(node).getDepth() - PathLayout.lookupOf(layout).nodeInfo(node1).getDepth())];
        int i = path.length - 1;
        // Stops at the node whose parent is null, so the root's own index is not stored. Example:
        // length 2 and a chain of index 3, then index 1, then the root gives [1,3].
        for(DepthInfo dep = (DepthInfo) depths.get(edge.getOpposite(node)); dep.parent != null; dep = dep.parent) {
            if(abort)
                return path;
            path[i] = dep.index;
            i--;
            if(abort)
                break;
        }

        return path;
    }
}
