/*
 * Pairs a node with an index and its own RandomSource, seeded at construction from the next int of
 * the RandomLayouter's shared generator. The order in which entries are created therefore decides
 * which seed each node gets.
 */
package app.layout.core;

import app.graph.Node2;
import app.util.RandomSource;

class NodeEntry {
    private Node2 node;
    private int index;
    private RandomSource seed;
    private final RandomLayouter this$0;

    private NodeEntry(RandomLayouter randomLayouter, Node2 node, int index) {
        this.this$0 = randomLayouter;
        this.node = node;
        this.index = index;
        this.seed = new RandomSource(RandomLayouter.getRandom(randomLayouter).nextInt());
    }

    public RandomSource getSeed() {
        return this.seed;
    }

    public Node2 getNode() {
        return this.node;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * The access argument is not used; this constructor only forwards to the private one.
     */
    NodeEntry(RandomLayouter randomLayouter, Node2 node, int index, RandomLayouterAccess access) {
        this(randomLayouter, node, index);
    }
}
