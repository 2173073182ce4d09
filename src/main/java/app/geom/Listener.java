package app.geom;

/**
 * Receives pairs of objects, for example the pairs of boxes that {@link OverlapSweep} finds
 * overlapping.
 */
public interface Listener {
  void onPair(Object first, Object second);
}
