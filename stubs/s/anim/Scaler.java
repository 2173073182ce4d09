/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package s.anim;

/**
 * Receives the progress of an animation, from 0 to 1.
 */
public interface Scaler {
  void setScale(double scale);
}
