/*
 * Computes one movement step for a single layout node. It clears the node's force vector and lets
 * the engine add random, accumulated, attraction and repulsion contributions. It then records the
 * length of the resulting force and hands the force to the engine to move the node. setNode
 * rebinds the task to another node, which keeps the scratch vector and seed.
 */
package app.layout.core;

import app.util.RandomSource;

/**
 * Encapsulates the calculation of the new position of a single node.
 */
class LayoutTask implements Runnable {
    private LayoutNode2 node;
    private ForceVector scratch;
    private double total;
    private int seed;
    private final LayoutEngine engine;

    public LayoutTask(LayoutEngine engine, final LayoutNode2 node) {
        this.engine = engine;
        scratch = new ForceVector();
        this.node = node;
        // The seed is drawn once, so every run of this task starts a RandomSource from the same
        // seed.
        seed = LayoutEngine.getRandom(engine).nextInt();
    }
    
    public void setNode(LayoutNode2 n) {
      node = n;
    }

    public LayoutNode2 getNode() {
        return node;
    }

    /**
     * Length of the force vector computed in the last run.
     */
    public double getTotal() {
        return total;
    }

    public void run() {
        // Each run allocates a fresh flag buffer sized to the engine's node list; callers can
        // instead pass their own buffer to layoutNode.
        final boolean[] tmp = new boolean[LayoutEngine.getGraphNodes(engine).size()];
        layoutNode(tmp, new RandomSource(seed));
    }
    
    public void layoutNode(final boolean[] npBuffer, RandomSource random) {
        double m;

        //add forces
        node.forces.x = 0;
        node.forces.y = 0;
        node.forces.z = 0;
        final ForceVector forces = node.forces;

        // The randomize and accumulate steps run unless the engine mode is 1 or 3, and fixed nodes
        // run them in every mode. Forces are applied here only when the engine is not grouped.
        if((LayoutEngine.getMode(engine) != 1 && LayoutEngine.getMode(engine) != 3)
           || node.fixed){
            LayoutEngine.randomizeForces(engine, node, forces, random);

            LayoutEngine.accumulateForces(engine,node, forces);

            if(!LayoutEngine.isGrouped(engine)) {
                LayoutEngine.applyForces(engine,node, forces);
            }
        }

        //calculate displacement
        if(LayoutEngine.isSimpleMode(engine)) {
            LayoutEngine.applyAttraction(engine,node, forces, npBuffer);

            LayoutEngine.applyRepulsion(engine,node, forces, npBuffer, scratch);
            //traverse higher level
            if(LayoutFacade.ABORT) {
                LayoutEngine.applyGroupAttraction(engine, LayoutEngine.getGroups(engine), 
                                     node, forces, npBuffer);
                LayoutEngine.applyGroupRepulsion(engine, LayoutEngine.getUngroupedNodes(engine),
                                    node, forces, 
                                    npBuffer, scratch);
            }
        }
        //traverse tree
        else {
            LayoutEngine.applyGroupAttraction(engine, LayoutEngine.getGroups(engine), 
                                 node, forces, npBuffer);
            LayoutEngine.applyGroupRepulsion(engine, LayoutEngine.getUngroupedNodes(engine),
                                node, forces, npBuffer, 
                                scratch);
        }
      
        m = forces.length();
        // The force length stays readable through getTotal after the run.
        total = m;
        
        engine.applyMotion(node, forces,m);// move the node.
    }
}
