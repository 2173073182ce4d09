package app.graph.layout;

import java.util.ArrayList;
import java.util.Collection;

import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.layout.Port;

/**
 * Shared helpers for reading, copying, reconciling and extending the
 * per-end port candidate lists.
 */
final class TileUtils {

  /**
   * Static helpers only; never instantiated.
   */
  private TileUtils() {}

  /** Returns the live (graph-owned) candidate list or {@code null}. */
  public static Collection getTiles(
      app.graph.Graph graph, app.graph.Edge edge, boolean source) {
    // Source and target candidates live under separate data keys.
    app.graph.NodeMap map =
        graph.getDataMap(source ? Port.SOURCE_PORT_KEY : Port.TARGET_PORT_KEY);
    // Returns null both when the graph has no map for this end and when the edge has no entry.
    return map != null ? (Collection) map.get(edge) : null;
  }

  /** Returns a detached copy of the candidate list, or {@code null}. */
  public static Collection copyTiles(
      app.graph.Graph graph, app.graph.Edge edge, boolean source) {
    app.graph.NodeMap map =
        graph.getDataMap(source ? Port.SOURCE_PORT_KEY : Port.TARGET_PORT_KEY);

    // A missing map and a missing entry both give null, not an empty list.
    if (map != null) {
      Collection current = (Collection) map.get(edge);

      if (current != null) {
        // A new list, so callers may clear or add to it, as reconcile does, without touching the
        // graph data.
        return new ArrayList(current);
      }
    }

    return null;
  }

  /**
   * Reconciles one port from each end: when both ports share a side, the port
   * with more sides drops the shared ones; if it is left with none, it takes
   * over the side next to one of the other port's sides. The chosen ports are
   * then written back into the provided collections.
   */
  public static void reconcile(
      AbstractGraphLayout layout,
      app.graph.Edge edge,
      Collection sourceTiles,
      Collection targetTiles) {
    // Non-routable edges return before any change, so both collections stay as given.
    if (!edge.isRoutable()) {
      return;
    }

    // A null collection is replaced by a local list, so the result reaches the caller only through
    // collections it passed in.
    if (sourceTiles == null) {
      sourceTiles = new ArrayList(1);
    }

    Port sourcePort;

    // An empty list means no preference; 255 sets all four side bits 1, 2, 4 and 8.
    if (sourceTiles.isEmpty()) {
      sourcePort = Port.ofSides(255);
    } else {
      // Only the first candidate is used; clear() later drops the rest.
      sourcePort = (Port) sourceTiles.iterator().next();
    }

    if (targetTiles == null) {
      targetTiles = new ArrayList(1);
    }

    Port targetPort;

    if (targetTiles.isEmpty()) {
      targetPort = Port.ofSides(255);
    } else {
      targetPort = (Port) targetTiles.iterator().next();
    }

    // Slots in the side arrays hold bits 1, 4, 2, 8 in that order, so neighbouring slots are
    // neighbouring sides in that cycle.
    if (sharesSide(sourcePort, targetPort)) {
      boolean[] sourceSides = maskToSides(sourcePort.getSides());
      boolean[] targetSides = maskToSides(targetPort.getSides());

      // On a tie the else branch runs, so the target end gives up the shared sides.
      if (countSides(sourceSides) > countSides(targetSides)) {
        for (int i = 0; i < targetSides.length; i++) {
          if (sourceSides[i]) {
            if (targetSides[i]) {
              sourceSides[i] = false;
            }
          }
        }

        if (countSides(sourceSides) == 0) {
          for (int i = 0; i < targetSides.length; i++) {
            if (targetSides[i]) {
              // the previous slot, wrapping around
              int j = (targetSides.length + i - 1) % targetSides.length;

              sourceSides[j] = true;
              targetSides[j] = false;

              break;
            }
          }
        }
      } else {
        // Example: source mask 1 and target mask 1. The target loses slot 0 and is left empty;
        // then slot 1 goes to it, giving source 1 and target 4.
        for (int i = 0; i < sourceSides.length; i++) {
          if (sourceSides[i]) {
            if (targetSides[i]) {
              targetSides[i] = false;
            }
          }
        }

        if (countSides(targetSides) == 0) {
          for (int i = 0; i < sourceSides.length; i++) {
            if (sourceSides[i]) {
              // the next slot, wrapping around
              int j = (sourceSides.length + i + 1) % sourceSides.length;

              targetSides[j] = true;
              sourceSides[j] = false;

              break;
            }
          }
        }
      }

      // Only the side mask changes; coordinates and exactness are carried over by withSides.
      sourcePort = withSides(sourcePort, sidesToMask(sourceSides));
      targetPort = withSides(targetPort, sidesToMask(targetSides));
    }

    // Each collection ends with exactly one port.
    sourceTiles.clear();
    sourceTiles.add(sourcePort);
    targetTiles.clear();
    targetTiles.add(targetPort);
  }

  /** Packs a four-slot side array into a side mask. */
  private static int sidesToMask(boolean[] b) {
    // The inverse of maskToSides. Bits other than 1, 2, 4 and 8 are lost when a mask passes
    // through both.
    int s = 0;

    if (b[0]) {
      s |= 1;
    }

    if (b[1]) {
      s |= 4;
    }

    if (b[2]) {
      s |= 2;
    }

    if (b[3]) {
      s |= 8;
    }

    return s;
  }

  /** Unpacks a side mask into a four-slot side array. */
  private static boolean[] maskToSides(int sides) {
    boolean[] r = new boolean[4];

    if ((sides & 1) != 0) {
      r[0] = true;
    }

    if ((sides & 4) != 0) {
      r[1] = true;
    }

    if ((sides & 2) != 0) {
      r[2] = true;
    }

    if ((sides & 8) != 0) {
      r[3] = true;
    }

    return r;
  }

  /** Counts the preferred sides in a four-slot side array. */
  private static int countSides(boolean[] b) {
    int c = 0;

    for (int i = 0; i < b.length; i++) {
      if (b[i]) {
        c++;
      }
    }

    return c;
  }

  /** Reports whether two ports prefer the same side. */
  private static boolean sharesSide(Port first, Port second) {
    // True if any one of the four side bits is set in both ports.
    boolean result = false;

    if (first.hasSide(1) && second.hasSide(1)) {
      result = true;
    } else {
      if (first.hasSide(2) && second.hasSide(2)) {
        result = true;
      } else {
        if (first.hasSide(4) && second.hasSide(4)) {
          result = true;
        } else {
          if (first.hasSide(8) && second.hasSide(8)) {
            result = true;
          }
        }
      }
    }

    return result;
  }

  /** Returns a copy of the given port with the side mask replaced. */
  private static Port withSides(Port port, int sides) {
    // Port.of is called with or without coordinates to match the original port.
    if (port.hasCoordinates()) {
      return Port.of(port.getX(), port.getY(), sides, port.isExact());
    }

    return Port.of(sides, port.isExact());
  }

  /**
   * Adds the port given by the constraint of the named end, if there is one,
   * to the collection, creating the collection when needed, and returns it.
   */
  public static Collection addTile(
      AbstractGraphLayout layout, app.graph.Edge edge, Collection result, boolean source) {
    FixableFlag flag;

    if (source) {
      flag = FixableFlag.forSource(layout, edge);
      layout.getEdgeEnds(edge).source();
    } else {
      flag = FixableFlag.forTarget(layout, edge);
      layout.getEdgeEnds(edge).target();
    }

    // With no constraint the collection is returned unchanged; it may still be null.
    if (flag != null) {
      Port port = Port.fromFlag(flag);

      // A fixed constraint pins the port to the current end point and keeps its sides.
      if (flag.isFixed()) {
        app.geom.Point2D2 pt =
            source
                ? layout.getEdgeEnds(edge).source()
                : layout.getEdgeEnds(edge).target();
        port = Port.of(pt.x, pt.y, port.getSides());
      }

      // The list is created only when there is a port to add.
      if (result == null) {
        result = new ArrayList(1);
      }

      result.add(port);
    }

    return result;
  }
}
