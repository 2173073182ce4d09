package app.geom;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A piecewise linear function of x that is the upper envelope of the pieces put into it. Each
 * piece covers a closed x range and is a straight line there; outside all pieces the function has
 * the default value. Inserting and merging raise the function to the pointwise maximum.
 */
public class SegmentProfile {
  private double defaultValue;

  /** pieces {x0, x1, y at x0, slope}, sorted by x0, not overlapping */
  private ArrayList pieces = new ArrayList();

  public SegmentProfile(double defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * Makes the function the line through (min, y) with the given slope on [min, max], and the
   * default value elsewhere.
   */
  public void set(double min, double max, double y, double slope) {
    pieces = new ArrayList();
    if (min < max) {
      pieces.add(new double[] {min, max, y, slope});
    }
  }

  /**
   * Makes the function the constant value on [min, max] and the default value elsewhere. A
   * value equal to the default leaves no piece.
   */
  public void reset(double min, double max, double value) {
    pieces = new ArrayList();
    if (min < max && value != defaultValue) {
      pieces.add(new double[] {min, max, value, 0.0});
    }
  }

  /**
   * Raises the function to at least y on [min, max].
   */
  public void insert(double min, double max, double y) {
    SegmentProfile piece = new SegmentProfile(defaultValue);
    piece.reset(min, max, y);
    merge(piece);
  }

  /**
   * Returns the value at x; where two pieces meet, the larger of their values.
   */
  public double getValue(double x) {
    double value = defaultValue;
    boolean covered = false;
    for (int i = 0; i < pieces.size(); i++) {
      double[] p = (double[]) pieces.get(i);
      if (x >= p[0] && x <= p[1]) {
        double y = at(p, x);
        value = covered ? Math.max(value, y) : y;
        covered = true;
      }
    }
    return value;
  }

  /**
   * Makes this function the pointwise maximum of itself and the other one.
   */
  public void merge(SegmentProfile other) {
    if (other == null) {
      return;
    }
    TreeSet breaks = new TreeSet();
    addBreaks(breaks, pieces);
    addBreaks(breaks, other.pieces);
    ArrayList merged = new ArrayList();
    double newDefault = Math.max(defaultValue, other.defaultValue);
    Double previous = null;
    for (java.util.Iterator it = breaks.iterator(); it.hasNext();) {
      Double next = (Double) it.next();
      if (previous != null) {
        mergeInterval(previous.doubleValue(), next.doubleValue(), other, newDefault, merged);
      }
      previous = next;
    }
    pieces = merged;
    defaultValue = newDefault;
  }

  private static void addBreaks(TreeSet breaks, ArrayList list) {
    for (int i = 0; i < list.size(); i++) {
      double[] p = (double[]) list.get(i);
      breaks.add(Double.valueOf(p[0]));
      breaks.add(Double.valueOf(p[1]));
    }
  }

  /**
   * Adds the pieces of the maximum of both functions between the neighbouring break points a
   * and b, where each function is one line or its default value.
   */
  private void mergeInterval(double a, double b, SegmentProfile other, double newDefault,
      ArrayList merged) {
    double[] mine = pieceOver(pieces, a, b);
    double[] theirs = pieceOver(other.pieces, a, b);
    if (mine == null && theirs == null) {
      return;
    }
    double[] f = mine != null ? mine : new double[] {a, b, defaultValue, 0.0};
    double[] g = theirs != null ? theirs : new double[] {a, b, other.defaultValue, 0.0};
    double da = at(f, a) - at(g, a);
    double db = at(f, b) - at(g, b);
    if (da * db < 0.0) {
      // the lines cross inside the interval
      double x = a + (b - a) * da / (da - db);
      addLarger(f, g, a, x, newDefault, merged);
      addLarger(f, g, x, b, newDefault, merged);
    } else {
      addLarger(f, g, a, b, newDefault, merged);
    }
  }

  private static void addLarger(double[] f, double[] g, double a, double b, double newDefault,
      ArrayList merged) {
    double middle = (a + b) * 0.5;
    double[] upper = at(f, middle) >= at(g, middle) ? f : g;
    if (upper[3] == 0.0 && upper[2] == newDefault) {
      return;
    }
    merged.add(new double[] {a, b, at(upper, a), upper[3]});
  }

  private static double[] pieceOver(ArrayList list, double a, double b) {
    for (int i = 0; i < list.size(); i++) {
      double[] p = (double[]) list.get(i);
      if (p[0] <= a && p[1] >= b) {
        return p;
      }
    }
    return null;
  }

  private static double at(double[] piece, double x) {
    return piece[3] == 0.0 ? piece[2] : piece[2] + piece[3] * (x - piece[0]);
  }
}
