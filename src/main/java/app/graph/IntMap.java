package app.graph;

/**
 * A map whose keys are nodes. Despite the name it stores objects, ints, doubles and booleans.
 */
public interface IntMap extends Consumer {
}
