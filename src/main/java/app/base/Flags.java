package app.base;

/**
 * A flag that the cost grids of the edge router flip while an abort is requested; nothing reads
 * it, and it keeps its default otherwise.
 */
public final class Flags {
  public static boolean toggled;

  private Flags() {
  }
}
