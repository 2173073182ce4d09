package layout.hierarchic.sameLayer;

/**
 * The box a node record takes up.
 */
final class NodeBounds {
  final double x;
  final double y;
  final double width;
  final double height;

  NodeBounds(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
