package app.layout;

import app.graph.ItemList;

/**
 * The constructor leaves bounds unset. getWeight is abstract, so a subclass may return something
 * other than the weight field.
 */
abstract class CostFunction {
    LaneInfo bounds;
    double weight;

    protected CostFunction(double weight) {
        this.weight = weight;
    }

    /**
     * Get the weight of this CostFunction.
     */
    public abstract double getWeight();

    /**
     * Evaluate this CostFunction on a specified region.
     * 
     * @param graph the layout graph defining the input data.
     * @param realize a second layout graph.
     * @param bounds the region, specified by a <code>NodeState</code> object.
     * @param matrix a two-dimensional array of cells in the region.
     * @param depth an array of node states.
     */
    public abstract void compute(ItemList graph, ItemList realize,
            LaneInfo bounds, Cell[][] matrix, LaneInfo[] depth);
}
