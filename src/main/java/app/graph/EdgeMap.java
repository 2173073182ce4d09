package app.graph;

/**
 * A map whose keys are edges. It stores objects, ints, doubles and booleans.
 */
public interface EdgeMap extends Consumer {
}
