/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * An item a diagram mode works on.
 */
public interface DiagramItem {
}
