package app.layout.node;

/**
 * The group node that a set of nodes or a policy belongs to.
 */
public interface GroupNode {
}
