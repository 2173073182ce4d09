/*
 * Receives pairs of node entries, keeps the intersecting pair whose position values differ most,
 * and records whether a second intersecting pair was seen; callers read both results through the
 * static accessors after all pairs are fed in.
 */
package app.route.connector;

import app.geom.Listener;
import app.geom.PathSegment;
import app.geom.Point2D2;

/** Keeps the intersecting pair of entries with the largest position gap. */
class LongestGapFinder implements Listener {
  private BestPair best = null;
  private boolean differentEdges = false;
  private LongestGapFinder () { }

  public void onPair (Object o1, Object o2) {    
    NodeEntry p1 = (NodeEntry) o1;
    NodeEntry p2 = (NodeEntry) o2;

    Point2D2 crossing = PathSegment.intersection(p1, p2);
    if (crossing != null) {
      // Example: positions 3 and 8 give a gap of 5; a later pair with gap 5 keeps the first, since
      // only a strictly larger gap replaces it.
      int d = Math.abs(p2.position - p1.position);
      if (best != null) differentEdges = true;
      if (best == null || d > best.gap) {
        best = new BestPair(p1, p2, crossing, d, null);
        }
      }
    }

  LongestGapFinder (AccessMarker marker) {
    this();
    }

  static BestPair bestOf (LongestGapFinder finder) {
    return finder.best;
    }

  static boolean hasDifferentEdges (LongestGapFinder finder) {
    return finder.differentEdges;
    }
  }
