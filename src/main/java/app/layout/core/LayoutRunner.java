package app.layout.core;

import app.layout.AbstractGraphLayout;

/**
 * Runnable that runs the layouter on a graph.
 */
class LayoutRunner implements Runnable {
    private final AbstractGraphLayout graph;
    private final LayoutFacade layouter;

    /**
     * Creates a new instance of LayoutRunner.
     *
     * @param organicLayouter     the organic layouter to be used.
     * @param graph the graph on which the layout will be calculated.
     */
    LayoutRunner(final LayoutFacade organicLayouter, 
                        final AbstractGraphLayout graph) {
        layouter = organicLayouter;
        this.graph = graph;
    }
    
    /**
     * Runs the layouter on the graph.
     */
    public void run() {
        // Runs synchronously on the calling thread. Each run lays out the graph fixed at
        // construction.
        layouter.doLayout(graph);
    }
}
