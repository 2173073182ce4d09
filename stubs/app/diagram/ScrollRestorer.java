/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * Saves what an animation changes on a painter and puts it back.
 */
public interface ScrollRestorer {
  void capture(Painter painter);

  void release(Painter painter);

  void releaseState(RotatedComponent state);
}
