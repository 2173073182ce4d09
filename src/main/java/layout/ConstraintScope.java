package layout;

/**
 * The part of an edge a constraint holds for: an end point, or the side of the route toward an end.
 */
public interface ConstraintScope {
  boolean isSourceEnd();

  boolean isSourceSide();

  boolean isTargetEnd();

  boolean isTargetSide();
}
