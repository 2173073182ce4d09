package app.util;

/**
 * A position that something starts from.
 */
public interface StartPosition {
  double getStartX();

  double getStartY();
}
