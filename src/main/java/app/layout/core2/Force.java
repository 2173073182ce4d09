package app.layout.core2;

/**
 * A force acting on one body of the simulation. The force is written into the given vector, which
 * is returned.
 */
public interface Force {
	GraphFactory applyForce(Node2 body, LayoutContext2 context, MutableVector force);
}
