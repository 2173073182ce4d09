package app.route.connector;

import app.geom.DoubleRect;
import app.util.MathUtil;
import java.util.Comparator;

/**
 * Orders candidates by the left and then the upper side of their rectangles.
 */
class CandidateOrder implements Comparator {
  public int compare(Object o1, Object o2) {
    DoubleRect a = ((Candidate) o1).getRect();
    DoubleRect b = ((Candidate) o2).getRect();
    int byX = MathUtil.compare(a.x, b.x);
    return byX != 0 ? byX : MathUtil.compare(a.y, b.y);
  }
}
