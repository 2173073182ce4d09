/*
 * Base for diagram edit tasks that remember the owner painter's scroll offset so restoreState can
 * put it back. The offset is captured at construction and again on each reset. Reset also captures
 * and registers the optional ScrollRestorer, and release unregisters and releases it before
 * calling the superclass release.
 */
package app.diagram;

import s.anim.Size;

abstract class DiagramEdit extends Task {

  final Painter owner;
  final Size store;
  double savedScrollX;
  double savedScrollY;
  private final ScrollRestorer restorer;

  /**
   * Instantiate a diagram edit task.
   */
  DiagramEdit(Painter owner, Size store, Phase phase,
              long delay, ScrollRestorer restorer) {
    super(phase, delay);
    this.owner = owner;
    this.store = store;
    this.restorer = restorer;
    savedScrollX = owner.getScrollX();
    savedScrollY = owner.getScrollY();
  }

  public void reset() {
    super.reset();
    savedScrollX = owner.getScrollX();
    savedScrollY = owner.getScrollY();
    // A null restorer is allowed; then only the scroll offset is kept.
    if (restorer != null) {
      restorer.capture(owner);
      RestoreUtil.register(owner, restorer);
    }
  }

  public void release() {
    if (restorer != null) {
      RestoreUtil.unregister(owner, restorer);
      restorer.release(owner);
    }
    super.release();
  }

  /**
   * Restore the saved scroll position.
   */
  void restoreState() {
    owner.setScroll(savedScrollX, savedScrollY);
  }
}
