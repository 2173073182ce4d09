/*
 * Runnable that, when run, calls LayoutEngine.executeTask with its engine and the index fixed at
 * construction, so each task stands for one indexed unit of work.
 */
package app.layout.core;

class RunnableTask implements Runnable {
    private int index;
    private final LayoutEngine this$0;

    private RunnableTask(LayoutEngine randomLayouter, int index) {
        this.this$0 = randomLayouter;
        this.index = index;
    }

    @Override
    public void run() {
        LayoutEngine.executeTask(this.this$0, this.index);
    }

    RunnableTask(LayoutEngine randomLayouter, int index, RandomLayouterAccess access) {
        this(randomLayouter, index);
    }
}
