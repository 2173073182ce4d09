/*
 * Holds BorderEdgeRouter candidates in insertion order. On request it builds one new router from
 * the candidate whose start plus length reaches furthest.
 */
package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.Iterator;

class CandidateSet {
  private ArrayList candidates;

  CandidateSet() {
    candidates = new ArrayList();
  }

  void add(BorderEdgeRouter candidate) {
    candidates.add(candidate);
  }

  void remove(BorderEdgeRouter candidate) {
    candidates.remove(candidate);
  }

  /**
   * Keeps the first candidate with the largest end (start + length), and the largest end + margin
   * over all candidates. Their difference becomes the new router's fifth argument. Example: (start
   * 0, length 5, margin 2) and (3, 4, 1) give ends 5 and 7, so the second wins and 8 - 7 = 1 is
   * passed. An empty set returns null.
   */
  BorderEdgeRouter pickBest(double extent) {
    boolean layoutInProgress = LayoutContext.flag;
    double bestEnd = -1.7976931348623157E308D;
    BorderEdgeRouter best = null;
    double minStart = -1.7976931348623157E308D;
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      BorderEdgeRouter candidate = (BorderEdgeRouter) it.next();
      double end = candidate.start + candidate.length;
      if (layoutInProgress) {
        break;
      }

      if (best == null || end > minStart) {
        best = candidate;
        minStart = end;
      }

      bestEnd = Math.max(bestEnd, end + candidate.margin);
      if (layoutInProgress) {
        break;
      }
    }

    return best != null ? new BorderEdgeRouter(
      extent,
      best.start,
      best.element,
      best.length,
      bestEnd - minStart,
      best.origin,
      best.reference
    ) : null;
  }
}
