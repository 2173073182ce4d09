/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.EventObject;

/**
 * A change of a diagram.
 */
public class DiagramEvent extends EventObject {
  public DiagramEvent(Object source) {
    super(source);
  }
}
