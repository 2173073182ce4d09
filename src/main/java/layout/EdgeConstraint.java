package layout;

/**
 * A constraint on the route of an edge, holding for the part of the edge its scope names.
 */
public interface EdgeConstraint {
  ConstraintScope getScope();
}
