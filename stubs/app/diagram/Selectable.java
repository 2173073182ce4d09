/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * Something that can be selected.
 */
public interface Selectable {
  boolean isSelected();

  void setSelected(boolean selected);
}
