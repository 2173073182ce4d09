package family.layout;

import s.D.g.M;
import s.D.nv;
import s.D.se;
import s.D.sp;
import app.graph.NodeCollection;
import app.graph.IntMap;
import app.util.GraphHider;

class IntermediateLayouter extends nv {
    private final IntMap intermediateGroupMap;
    private final IntMap intermediateParentIDMap;
    private final IntMap intermediateNodeIDMap;
    private final IntMap intermediateInsetsMap;
    
    private final app.graph.NodeMap originalGroupDP;
    private final GraphHider groupHider;
    private final T outer;
    
    IntermediateLayouter(T outer, se dataKeys, GraphHider groupHider,
            app.graph.NodeMap originalGroupDP, IntMap intermediateGroupMap,
            IntMap intermediateParentIDMap, IntMap intermediateNodeIDMap,
            IntMap intermediateInsetsMap) {
        super(dataKeys);
        this.outer = outer;
        this.groupHider = groupHider;
        this.originalGroupDP = originalGroupDP;
        this.intermediateGroupMap = intermediateGroupMap;
        this.intermediateParentIDMap = intermediateParentIDMap;
        this.intermediateNodeIDMap = intermediateNodeIDMap;
        this.intermediateInsetsMap = intermediateInsetsMap;
    }
    
    public boolean canLayout(sp curGraph) {return true;}
    
    public void doLayout(sp curGraph) {
        // The n_6() contents are copied before groupHider.r() so the same nodes can be handed back
        // to groupHider.n afterwards.
        NodeCollection nc1 = new NodeCollection(groupHider.n_6());
        groupHider.r();
        // The four maps are registered only when originalGroupDP is non-null, but all four M keys
        // are removed afterwards in every case.
        if(originalGroupDP != null) {
            curGraph.n(M.r, intermediateGroupMap);
            curGraph.n(M.D, intermediateParentIDMap);
            curGraph.n(M.s_3, intermediateNodeIDMap);
            curGraph.n(M.n, intermediateInsetsMap);
        }
        // n_4 runs while groupHider.r() is in effect and, when set, with the four maps registered.
        n_4(curGraph);
        groupHider.n(nc1);
        curGraph.n_27(M.r);
        curGraph.n_27(M.D);
        curGraph.n_27(M.s_3);
        curGraph.n_27(M.n);
    }
}
