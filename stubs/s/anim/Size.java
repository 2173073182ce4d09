/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package s.anim;

/**
 * An animated size.
 */
public interface Size {
  double getWidth();

  double getHeight();
}
