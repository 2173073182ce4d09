/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * The graph an object stream reads into or writes from.
 */
public class StreamContext {
}
