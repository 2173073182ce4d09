package layout.hierarchic.sameLayer;

/**
 * The item an {@link Interval2} belongs to.
 */
interface IntervalOwner {
}
