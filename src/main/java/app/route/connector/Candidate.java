package app.route.connector;

import app.geom.DoubleRect;

/**
 * A rectangle weighed in the search for a free point near a node: a free place (an anchor) at
 * some distance from the point the search aims at, an obstacle, or a cell a route passes. An
 * obstacle that must not be touched counts as a hit.
 */
class Candidate {
  private final DoubleRect rect;
  private final int hits;
  private final double length;

  /**
   * A free place at the given distance from the point the search aims at.
   */
  Candidate(DoubleRect rect, double distance) {
    this(rect, 0, distance);
  }

  /**
   * An obstacle; a hard one must not be touched.
   */
  Candidate(DoubleRect rect, boolean hard) {
    this(rect, hard ? 1 : 0, 0);
  }

  /**
   * A cell a route passes.
   */
  Candidate(LayoutStore cell) {
    this(cell.getBounds(), 0, 0);
  }

  private Candidate(DoubleRect rect, int hits, double length) {
    this.rect = rect;
    this.hits = hits;
    this.length = length;
  }

  DoubleRect getRect() {
    return rect;
  }

  int getHits() {
    return hits;
  }

  /**
   * How far a free place lies outside the search box: 0, since free places are parts of it.
   */
  double getGap() {
    return 0;
  }

  /**
   * The distance of a free place from the point the search aims at.
   */
  double getLength() {
    return length;
  }

  /**
   * The bends a route needs to reach a free place from its node: none, since free places border
   * the node.
   */
  int getTurns() {
    return 0;
  }
}
