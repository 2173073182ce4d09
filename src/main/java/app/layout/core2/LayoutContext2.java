package app.layout.core2;

import app.util.RandomSource;
import app.util.Tracker;

/**
 * What a force or a pass sees of the running simulation: its bodies, the round and temperature,
 * its random numbers and its distances.
 */
public abstract class LayoutContext2 {
	abstract RestrictionContext getRestrictions();

	/**
	 * The system time at which the run started.
	 */
	public abstract long getCreatedTime();

	/**
	 * The largest distance a body may move in the current round.
	 */
	public abstract double getTemperature();

	abstract void setTemperature(double temperature);

	public abstract NodeIndex getNodes();

	abstract void setFrame(Frame frame);

	public abstract int getIteration();

	abstract void setIteration(int iteration);

	public abstract RandomSource getRandom();

	/**
	 * Milliseconds since the run started.
	 */
	public abstract long getElapsedTime();

	abstract Frame getFrame();

	/**
	 * The preferred length of an edge.
	 */
	public abstract double getScale();

	/**
	 * The distance kept between the borders of nodes.
	 */
	public abstract double getSpacing();

	/**
	 * The node boxes as they are while the run goes on.
	 */
	abstract Tracker getCurrentState();

	/**
	 * The node boxes as they were when the run started.
	 */
	abstract Tracker getSavedState();

	abstract void dispose();
}
