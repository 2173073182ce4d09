/*
 * Interval made of a leading bound, a span and a trailing part that follows a settable mark but
 * stays at least the padding. A zero totalExtent stores span as the leading bound and zero as
 * span. A zero span makes the whole interval max(mark, leading). Example: leading 2, span 3,
 * padding 1: mark 10 gives trailing 5 and total 10, while mark 4 gives trailing 1 and total 6.
 */
package layout.hierarchic.sameLayer;

class Interval2 {
  private final double leading;
  private final double span;
  private final double minTrailing;
  private double mark;
  private final IntervalOwner owner;

  Interval2(IntervalOwner owner, double totalExtent, double span, double padding) {
    this.owner = owner;
    // A negative totalExtent or span is rejected with IllegalStateException.
    if (totalExtent < 0D || span < 0D) {
      throw new IllegalStateException();
    }
    minTrailing = padding;
    double calc;
    calc = totalExtent == 0D ? span : totalExtent;
    leading = calc;
    calc = totalExtent == 0D ? 0D : span;
    this.span = calc;
  }

  public double getMark() {
    return mark;
  }

  public void setMark(double mark) {
    this.mark = mark;
  }

  public double getLeadingBound() {
    if (span == 0D) {
      return getTotalExtent();
    }
    return leading;
  }

  public double getSpan() {
    return span;
  }

  public double getTrailingBound() {
    if (span == 0D) {
      return 0D;
    }
    return Math.max(minTrailing, mark - leading - span);
  }

  public double getTotalExtent() {
    if (span == 0D) {
      return Math.max(mark, leading);
    }
    return leading + span + getTrailingBound();
  }
}
