package app.diagram;

import s.anim.Size;

/**
 * The end size of a state command; every read goes through to the size it was given.
 */
final class SizeTracker implements Size {
  private final Size size;

  SizeTracker(StatefulCommand command, Size size) {
    this.size = size;
  }

  public double getWidth() {
    return size.getWidth();
  }

  public double getHeight() {
    return size.getHeight();
  }
}
