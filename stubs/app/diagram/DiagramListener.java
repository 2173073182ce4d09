/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.EventListener;

/**
 * Listener for diagram changes.
 */
public interface DiagramListener extends EventListener {
}
