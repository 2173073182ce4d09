package app.layout.core2;

/**
 * A step of the simulation that works on all bodies of a frame at once: a pass that prepares the
 * states before the run, or a cage that puts the bodies back inside an area.
 */
public interface CageShape {
	void apply(LayoutContext2 context, Frame frame);
}
