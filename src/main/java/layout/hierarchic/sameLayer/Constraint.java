package layout.hierarchic.sameLayer;

/**
 * A constraint handed out by a {@link ConstraintFactory}; it identifies the constraint when it is
 * removed again.
 */
public interface Constraint {
}
