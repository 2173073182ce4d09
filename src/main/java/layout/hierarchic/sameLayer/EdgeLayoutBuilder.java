package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Edge;

/**
 * Gives the runs of edges tracks in a channel. Each edge has an {@link EdgeLayoutSpec}: the stretch
 * its run covers along the channel (its bounds), the room it keeps before and after its track
 * (minOffset and maxOffset) and its thickness. {@link #arrange()} sets the track coordinate of each
 * spec (its spacing) so that runs whose stretches overlap keep their room from each other.
 * <p>
 * A spec whose weight is set grows away from it: its track is at least the weight, and a later
 * run that overlaps an earlier one goes past it. A spec that has only a maxWeight grows the other
 * way, its track at most the maxWeight. Shorter runs are arranged first, so runs nest: the shorter
 * run keeps the track nearer to where the runs start. Tracks are rounded to the grid away from
 * where they start.
 */
class EdgeLayoutBuilder {
  private final GridSupport grid;
  private final Map specs = new HashMap();
  private final List order = new ArrayList();
  private double baseOffset;
  private double startCoordinate = Double.NaN;
  private boolean compact;

  EdgeLayoutBuilder(GridSupport grid) {
    this.grid = grid;
  }

  /**
   * The coordinate tracks start at when a spec has neither weight nor maxWeight and no start
   * coordinate is set.
   */
  void setBaseOffset(double baseOffset) {
    this.baseOffset = baseOffset;
  }

  /**
   * The coordinate tracks start at when a spec has neither weight nor maxWeight; NaN leaves it to
   * the base offset.
   */
  void setStartCoordinate(double startCoordinate) {
    this.startCoordinate = startCoordinate;
  }

  /**
   * When compact, runs whose stretches do not overlap may share a track; otherwise every run gets
   * a track of its own.
   */
  void setCompact(boolean compact) {
    this.compact = compact;
  }

  /**
   * Adds the spec of the edge's run from lower to upper, with the room the labels of the edge need
   * before and after its track.
   */
  EdgeLayoutSpec createSpec(Edge edge, double thickness, double minOffset, double maxOffset,
      double startOffset, double endOffset, double lower, boolean leftAllowed, double upper,
      boolean rightAllowed, boolean isFixed, double padding) {
    EdgeLayoutSpec spec = EdgeLayoutSpec.createAll(edge, thickness, lower, leftAllowed, upper,
        rightAllowed, -Double.MAX_VALUE, Double.MAX_VALUE, minOffset, maxOffset, startOffset,
        endOffset, isFixed, padding);
    specs.put(edge, spec);
    order.add(spec);
    return spec;
  }

  /**
   * Adds the spec of the edge's run without room for labels.
   */
  EdgeLayoutSpec createSimpleSpec(Edge edge, double thickness, double minOffset, double maxOffset,
      double lower, boolean leftAllowed, double upper, boolean rightAllowed, boolean isFixed,
      double padding) {
    return createSpec(edge, thickness, minOffset, maxOffset, 0, 0, lower, leftAllowed, upper,
        rightAllowed, isFixed, padding);
  }

  EdgeLayoutSpec getSpec(Edge edge) {
    return (EdgeLayoutSpec) specs.get(edge);
  }

  /**
   * The track of the edge's run, NaN before {@link #arrange()}.
   */
  double getSpacing(Edge edge) {
    EdgeLayoutSpec spec = getSpec(edge);
    return spec == null ? Double.NaN : spec.spacing;
  }

  /**
   * Sets the track of every spec.
   */
  void arrange() {
    List sorted = new ArrayList(order);
    Collections.sort(sorted, new Comparator() {
      public int compare(Object o1, Object o2) {
        EdgeLayoutSpec a = (EdgeLayoutSpec) o1;
        EdgeLayoutSpec b = (EdgeLayoutSpec) o2;
        int byLength = Double.compare(a.upperBound - a.lowerBound, b.upperBound - b.lowerBound);
        return byLength != 0 ? byLength : Double.compare(a.lowerBound, b.lowerBound);
      }
    });
    List placed = new ArrayList();
    for (int i = 0; i < sorted.size(); i++) {
      EdgeLayoutSpec spec = (EdgeLayoutSpec) sorted.get(i);
      boolean upwards = spec.weight == -Double.MAX_VALUE && spec.maxWeight != Double.MAX_VALUE;
      double track = upwards ? spec.maxWeight : spec.weight != -Double.MAX_VALUE ? spec.weight
          : !Double.isNaN(startCoordinate) ? startCoordinate : baseOffset;
      for (int j = 0; j < placed.size(); j++) {
        EdgeLayoutSpec other = (EdgeLayoutSpec) placed.get(j);
        boolean otherUpwards = other.weight == -Double.MAX_VALUE && other.maxWeight != Double.MAX_VALUE;
        if (otherUpwards != upwards || compact && !overlaps(spec, other)) {
          continue;
        }
        if (upwards) {
          double gap = Math.max(other.minOffset, spec.maxOffset) + other.halfSpacing + spec.halfSpacing;
          track = Math.min(track, other.spacing - gap);
        } else {
          double gap = Math.max(other.maxOffset, spec.minOffset) + other.halfSpacing + spec.halfSpacing;
          track = Math.max(track, other.spacing + gap);
        }
      }
      if (grid != null) {
        track = upwards ? grid.floorToGrid(track) : grid.ceilToGrid(track);
      }
      spec.spacing = track + spec.shift;
      placed.add(spec);
    }
  }

  /**
   * True when the stretches of the two runs share a point.
   */
  private static boolean overlaps(EdgeLayoutSpec a, EdgeLayoutSpec b) {
    return a.lowerBound <= b.upperBound && b.lowerBound <= a.upperBound;
  }
}
