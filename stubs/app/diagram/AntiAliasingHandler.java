/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * Sets the rendering hints a view paints with.
 */
public interface AntiAliasingHandler {
}
