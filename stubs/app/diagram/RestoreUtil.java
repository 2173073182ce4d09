/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * Takes the restorers of a painter while an animation runs. Animated changes take their end state
 * at once here, so no restorer is ever run and none is kept.
 */
public final class RestoreUtil {
  private RestoreUtil() {
  }

  public static void register(Painter painter, ScrollRestorer restorer) {
  }

  public static void unregister(Painter painter, ScrollRestorer restorer) {
  }
}
