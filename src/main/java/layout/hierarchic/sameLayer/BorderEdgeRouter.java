package layout.hierarchic.sameLayer;

/**
 * A candidate stretch along a border: where it starts, how long it is, the margin it keeps and the
 * element it stands for, with the extent of the border and its origin and reference.
 */
final class BorderEdgeRouter {
  final double extent;
  final double start;
  final Object element;
  final double length;
  final double margin;
  final Object origin;
  final Object reference;

  BorderEdgeRouter(double extent, double start, Object element, double length, double margin,
      Object origin, Object reference) {
    this.extent = extent;
    this.start = start;
    this.element = element;
    this.length = length;
    this.margin = margin;
    this.origin = origin;
    this.reference = reference;
  }
}
