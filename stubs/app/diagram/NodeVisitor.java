/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * Receives the nodes and edges a neighbourhood walk reaches, level by level.
 */
public interface NodeVisitor {
}
