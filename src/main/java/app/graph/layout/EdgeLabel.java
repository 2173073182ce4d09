package app.graph.layout;

/**
 * The rules the scope check of {@link EdgeRouteSetup} applies to an edge: those of
 * {@link DefaultBundlingParams}, with the distances and switches the inner layouter of the
 * {@link CompositeLayouter} sets.
 */
class EdgeLabel extends DefaultBundlingParams {
  private double minimum;
  private double anchor;
  private double priority;
  private double flag = 1;
  private double offset;
  private double scale;

  EdgeLabel(boolean originallyAffected) {
    super(originallyAffected);
    minimum = super.getMinLength();
    anchor = super.getMinSpacing();
    priority = super.getSpringConstant();
    offset = super.getCoefficientRatio();
    scale = super.getDeltaAngle();
  }

  /**
   * Above 0, only the segments that break a rule are rerouted, not the whole edge.
   */
  public boolean isSelfLoop() {
    return flag > 0;
  }

  protected double getMinLength() {
    return minimum;
  }

  protected double getMinSpacing() {
    return anchor;
  }

  protected double getSpringConstant() {
    return priority;
  }

  protected double getCoefficientRatio() {
    return offset;
  }

  /**
   * The distance that parallel segments of two edges keep.
   */
  protected double getDeltaAngle() {
    return scale;
  }

  static void setMinimum(EdgeLabel label, double value) {
    label.minimum = value;
  }

  static void setAnchor(EdgeLabel label, double value) {
    label.anchor = value;
  }

  static void setPriority(EdgeLabel label, double value) {
    label.priority = value;
  }

  static void setFlag(EdgeLabel label, double value) {
    label.flag = value;
  }

  static void setOffset(EdgeLabel label, double value) {
    label.offset = value;
  }

  static void setScale(EdgeLabel label, double value) {
    label.scale = value;
  }
}
