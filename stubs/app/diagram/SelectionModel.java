/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.HashSet;
import java.util.Set;

import app.model.Element;

/**
 * The selected elements of a diagram.
 */
public class SelectionModel {
  private final Set selected = new HashSet();

  public boolean isSelected(Element element) {
    return selected.contains(element);
  }

  public void setSelected(Element element, boolean value) {
    if (value) {
      selected.add(element);
    } else {
      selected.remove(element);
    }
  }
}
