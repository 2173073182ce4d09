package layout.hierarchic.sameLayer;

/**
 * The size a node record asks for.
 */
final class NodeSize {
  private final double width;
  private final double height;

  NodeSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  double getWidth() {
    return width;
  }

  double getHeight() {
    return height;
  }
}
