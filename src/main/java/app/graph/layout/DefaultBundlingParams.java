/*
 * Concrete AbstractBundler that answers every routing parameter from private fields filled with
 * fixed defaults in the constructor, and reports no self loop and no auto compatibility. Only the
 * coefficient and the delta angle can change afterwards, through the two static setters; every
 * other getter returns its constructor value.
 */
package app.graph.layout;

class DefaultBundlingParams extends AbstractBundler {
  private double edgeWidth;
  private double minSpacing;
  private double deltaAngle;
  private double springConstant;
  private double stepSize;
  private double compatibilityMin;
  private double coefficient;
  private double cycles;
  private double maxIterations;
  private double maxCycles;
  private double minBundleSize;
  private double spacingFactor;
  private double pointDist;
  private double maxBundleLength;
  
  /**
   * getMinLength is not overridden, so the minimum length checked at edge ends is edgeWidth, 10.0
   * with these defaults.
   */
  public DefaultBundlingParams(boolean originallyAffected) {
    super(originallyAffected);
    edgeWidth = 10.0;
    minSpacing = 10.0;
    deltaAngle = 3.0;
    springConstant = 5.0;
    stepSize = 10.0;
    compatibilityMin = 10.0;
    coefficient = 1.0;
    cycles = 13;
    maxIterations = 3000;
    maxCycles = 13;
    minBundleSize = 20.0;
    spacingFactor = 3.0;
    pointDist = 4.5;
    maxBundleLength = 10000;
  }
  
  public boolean isSelfLoop() {
    return false;
  }

  protected double getEdgeWidth() {
    return edgeWidth;
  }

  protected double getMinSpacing() {
    return minSpacing;
  }

  protected double getDeltaAngle() {
    return deltaAngle;
  }

  protected double getSpringConstant() {
    return springConstant;
  }

  protected double getStepSize() {
    return stepSize;
  }

  protected double getCompatibilityMin() {
    return compatibilityMin;
  }

  protected double getCoefficient() {
    return coefficient;
  }

  /**
   * The ratio is the coefficient itself, so setCoefficient changes both; with the defaults each is
   * 1.0.
   */
  protected double getCoefficientRatio() {
    return getCoefficient();
  }

  protected double getCycles() {
    return cycles;
  }

  protected double getMaxIterations() {
    return maxIterations;
  }

  protected double getMaxCycles() {
    return maxCycles;
  }

  protected double getMinBundleSize() {
    return minBundleSize;
  }

  protected double getSpacingFactor() {
    return spacingFactor;
  }

  protected double getPointDist() {
    return pointDist;
  }

  protected double getMaxBundleLength() {
    return maxBundleLength;
  }

  protected boolean isAutoCompatible() {
    return false;
  }

  /**
   * Static so package code can set a field of a given instance; it returns the assigned value, as
   * a Java assignment expression does.
   */
  static double setCoefficient(DefaultBundlingParams params, double value) {
    return params.coefficient = value;
  }

  static double setDeltaAngle(DefaultBundlingParams params, double value) {
    return params.deltaAngle = value;
  }

}
