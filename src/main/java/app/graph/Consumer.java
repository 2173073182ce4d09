package app.graph;

/**
 * A data provider that can be written as well as read.
 */
public interface Consumer extends NodeMap, Group {
}
