/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.model;

/**
 * An element of a diagram that can be selected.
 */
public interface Element {
}
