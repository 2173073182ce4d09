/*
 * Carries the state that the steps of one simulation run read: the owning restriction context, the
 * frame and random source, and the temperature and iteration that the round loop sets before each
 * round. It also keeps a tracker over the node boxes, built when the frame is set.
 */
package app.layout.core2;

import app.graph.NodeCollection;
import app.util.RandomSource;
import app.util.Tracker;

/**
 * The context of one run of a {@link RestrictionContext}.
 */
class RunContext extends LayoutContext2 {
	private final RestrictionContext restrictions;
	/**
	 * Taken once at construction; getElapsedTime measures from it.
	 */
	private final long createdTime = System.currentTimeMillis();
	private final RandomSource random;
	private Frame frame;
	private double temperature;
	private int iteration;
	private Tracker savedState;

	RunContext(RestrictionContext restrictions, Frame frame, RandomSource random) {
		this.restrictions = restrictions;
		this.random = random;
		setFrame(frame);
	}

	RestrictionContext getRestrictions() {
		return restrictions;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public double getTemperature() {
		return temperature;
	}

	void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public NodeIndex getNodes() {
		return frame;
	}

	/**
	 * A new frame also starts a new saved state with the boxes of its graph.
	 */
	void setFrame(Frame frame) {
		this.frame = frame;
		// The tracker takes in every node the frame's graph has at this call.
		this.savedState = new Tracker(frame.getGraph());
		this.savedState.track(new NodeCollection(frame.getGraph().nodes()));
	}

	public int getIteration() {
		return iteration;
	}

	void setIteration(int iteration) {
		this.iteration = iteration;
	}

	public RandomSource getRandom() {
		return random;
	}

	public long getElapsedTime() {
		return System.currentTimeMillis() - createdTime;
	}

	Frame getFrame() {
		return frame;
	}

	public double getScale() {
		return restrictions.getEdgeLength();
	}

	public double getSpacing() {
		return restrictions.getSpacing();
	}

	/**
	 * Builds a new tracker on each call over every node of the graph at that moment, the way
	 * setFrame builds the saved one.
	 */
	Tracker getCurrentState() {
		Tracker current = new Tracker(frame.getGraph());
		current.track(new NodeCollection(frame.getGraph().nodes()));
		return current;
	}

	Tracker getSavedState() {
		return savedState;
	}

	/**
	 * Forgets the saved boxes; the graph keeps the result of the run.
	 */
	void dispose() {
		// The new tracker is given no nodes, unlike the one setFrame builds.
		savedState = new Tracker(frame.getGraph());
	}
}
