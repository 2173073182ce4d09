/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * One step of an animation: reset starts it, release ends it, and its phase hears both.
 */
public abstract class Task {
  private final Phase phase;

  /**
   * The stand-in runs no scheduler, so the delay is not kept.
   */
  protected Task(Phase phase, long delay) {
    this.phase = phase;
  }

  public void reset() {
    if (phase != null) {
      phase.begin();
    }
  }

  public void release() {
    if (phase != null) {
      phase.end();
    }
  }
}
