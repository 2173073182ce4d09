/*
 * Describes one item projected onto an interval, with the side it may be ordered on, its offsets,
 * weights and margins. The static factories chain create, createWithMargins, createFull and
 * createAll, and each fills the arguments it lacks with defaults. Only createAll puts the bounds
 * in order and turns the two allowed-side flags into one side byte before the private constructor
 * stores everything.
 */
package layout.hierarchic.sameLayer;

import app.graph.NodeCollection;

/**
 * Describes an object that is projected onto an interval, together with its side, offsets and margins.
 */
class EdgeLayoutSpec {
  // possible values for the ordering side
  public static final byte FLAGS_BOTH = 0;
  /**
   * createAll picks FLAG_FIRST when only the first-listed allowed flag is set and FLAG_SECOND when
   * only the other is. Both set give FLAGS_BOTH and neither gives FLAGS_NONE.
   */
  public static final byte FLAG_FIRST = 2;
  public static final byte FLAG_SECOND = 1;
  public static final byte FLAGS_NONE = 3;

  // Interval on which this object is projected.
  public final double lowerBound;
  public final double upperBound;

  public double padding;
  public double leftMargin;
  public double rightMargin;

  public final boolean isFixed;

  public double spacing;
  /**
   * Half of the spacing argument; the spacing field does not keep that argument and starts as NaN.
   */
  final double halfSpacing;

  public final Object graph;

  /**
   * lowestValue and highestValue start at -Double.MAX_VALUE and Double.MAX_VALUE, the whole double
   * range.
   */
  double lowestValue;
  double highestValue;

  double minOffset;
  double maxOffset;

  double startOffset;
  double endOffset;

  /**
   * The larger of the two offsets, e.g. 5 for minOffset 5 and maxOffset -3.
   */
  double maxBound;

  public double weight;
  public double maxWeight;
  /**
   * Moves the arranged coordinate by this much.
   */
  public double shift;

  public byte side;

  /**
   * True only when the described object is a NodeCollection holding more than one node.
   */
  final boolean hasMultipleSources;
  final boolean isNodeOwner;

  LayoutInfo layoutInfo;

  /**
   * -1 until assigned.
   */
  int index;

  private EdgeLayoutSpec(Object graph, double spacing, double lowerBound, double upperBound, byte side, double weight, double maxWeight, double minOffset,
                         double maxOffset, double startOffset, double endOffset, boolean isFixed, double padding, double leftMargin, double rightMargin) {
    this.lowestValue = -1.7976931348623157E308D;
    this.highestValue = Double.MAX_VALUE;

    this.padding = 20.0D;

    this.index = -1;

    this.hasMultipleSources = ((graph instanceof NodeCollection)) && (((NodeCollection) graph).size() > 1);
    this.isNodeOwner = ((graph instanceof NodeOwner));

    this.maxBound = Math.max(minOffset, maxOffset);

    this.minOffset = minOffset;
    this.maxOffset = maxOffset;

    this.startOffset = startOffset;
    this.endOffset = endOffset;

    this.weight = weight;
    this.maxWeight = maxWeight;

    this.halfSpacing = (spacing * 0.5D);
    this.graph = graph;
    this.spacing = Double.NaN;
    this.side = side;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.isFixed = isFixed;

    this.padding = padding;
    this.leftMargin = leftMargin;
    this.rightMargin = rightMargin;
  }

  public byte getSide() {
    return this.side;
  }

  /**
   * Fills in weight -Double.MAX_VALUE and maxWeight Double.MAX_VALUE, then, through the later
   * factories, not fixed, padding 0 and start and end offsets 0.
   */
  static EdgeLayoutSpec create(Object graph, double spacing, double lowerBound, boolean leftAllowed, double upperBound,
                               boolean rightAllowed, double minOffset, double maxOffset) {

    return createWithMargins(graph, spacing, lowerBound, leftAllowed, upperBound, rightAllowed, -1.7976931348623157E308D,
        Double.MAX_VALUE, minOffset, maxOffset);
  }

  /**
   * Like create, but with the given fixed flag and padding.
   */
  static EdgeLayoutSpec createWithFlag(Object graph, double spacing, double lowerBound, boolean leftAllowed, double upperBound, boolean rightAllowed,
                                       double minOffset, double maxOffset, boolean isFixed, double padding) {

    return createFull(graph, spacing, lowerBound, leftAllowed, upperBound, rightAllowed, -1.7976931348623157E308D,
        Double.MAX_VALUE, minOffset, maxOffset, isFixed, padding);
  }

  /**
   * The two extra doubles become weight and maxWeight; leftMargin and rightMargin are later taken
   * from the bounds in createAll.
   */
  static EdgeLayoutSpec createWithMargins(Object graph, double spacing, double lowerBound, boolean leftAllowed, double upperBound,
                                          boolean rightAllowed, double weight, double maxWeight, double minOffset, double maxOffset) {

    return createFull(graph, spacing, lowerBound, leftAllowed, upperBound, rightAllowed, weight, maxWeight,
        minOffset, maxOffset, false, 0.0D);
  }

  /**
   * Start and end offsets are always 0 on this path.
   */
  static EdgeLayoutSpec createFull(Object graph, double spacing, double lowerBound, boolean leftAllowed, double upperBound, boolean rightAllowed,
                                   double weight, double maxWeight, double minOffset, double maxOffset, boolean isFixed, double padding) {

    return createAll(graph, spacing, lowerBound, leftAllowed, upperBound, rightAllowed, weight, maxWeight, minOffset, maxOffset, 0.0D, 0.0D,
        isFixed, padding);
  }

  // If the bounds are given in reverse order they are swapped, and the side is derived from the swapped flags.
  static EdgeLayoutSpec createAll(Object graph, double spacing, double lowerBound, boolean leftAllowed, double upperBound, boolean rightAllowed,
                                  double weight, double maxWeight, double minOffset, double maxOffset, double startOffset, double endOffset,
                                  boolean isFixed, double padding) {

    // Reversed bounds are swapped and each flag now counts for the other end. For example,
    // lowerBound 10, upperBound 4, leftAllowed true and rightAllowed false store the interval 4 to
    // 10 with side FLAG_SECOND, and leftMargin and rightMargin become 4 and 10.
    if (lowerBound > upperBound) {
      return new EdgeLayoutSpec(graph, spacing, upperBound, lowerBound,
          rightAllowed ? leftAllowed ? FLAGS_BOTH : FLAG_FIRST : leftAllowed ? FLAG_SECOND : FLAGS_NONE, weight, maxWeight, minOffset,
          maxOffset, startOffset, endOffset, isFixed, padding, upperBound, lowerBound);
    }

    // Ordered bounds: leftAllowed alone gives FLAG_FIRST and rightAllowed alone gives FLAG_SECOND.
    // The margins equal the bounds.
    return new EdgeLayoutSpec(graph, spacing, lowerBound, upperBound,
        leftAllowed ? rightAllowed ? FLAGS_BOTH : FLAG_FIRST : rightAllowed ? FLAG_SECOND : FLAGS_NONE, weight, maxWeight, minOffset,
        maxOffset, startOffset, endOffset, isFixed, padding, lowerBound, upperBound);
  }

  /**
   * The trailing NodeComparator argument is ignored; the call goes straight to the private
   * constructor, which this package-visible overload exposes.
   */
  EdgeLayoutSpec(Object graph, double spacing, double lowerBound, double upperBound, byte side, double weight, double maxWeight,
                 double minOffset, double maxOffset, double startOffset, double endOffset, boolean isFixed, double padding,
                 double leftMargin, double rightMargin, NodeComparator accessMarker) {
    this(graph, spacing, lowerBound, upperBound, side, weight, maxWeight, minOffset, maxOffset, startOffset, endOffset, isFixed, padding, leftMargin,
        rightMargin);
  }
}
