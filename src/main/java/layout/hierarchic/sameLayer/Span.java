package layout.hierarchic.sameLayer;

/**
 * A row of items along an axis; each item covers a stretch that starts and ends at a coordinate
 * depending on where the row is cut.
 */
interface Span {
  double startAt(double coordinate);

  double endAt(double coordinate);
}
