/*
 * Wraps a LayoutContext2 and forwards every call to it except getRandom, which returns a generator
 * of its own seeded from the wrapped one. Setters write through, so changes to temperature,
 * iteration and frame are shared with the wrapped context.
 */
package app.layout.core2;

import app.util.RandomSource;
import app.util.Tracker;

/**
 * Delegates the {@link LayoutContext2} but replaces the random number generator with a seeded version.
 */
class SeededSimulation extends LayoutContext2 {
	private final LayoutContext2 context;
	private RandomSource random;
	
	SeededSimulation(LayoutContext2 context) {
		this.context = context;
		// Draws one value from the wrapped generator, which advances that generator.
		random = new RandomSource(context.getRandom().nextInt());
	}

	@Override
	RestrictionContext getRestrictions() {
		return context.getRestrictions();
	}

	@Override
	public long getCreatedTime() {
		return context.getCreatedTime();
	}

	@Override
	public double getTemperature() {
		return context.getTemperature();
	}

	@Override
	void setTemperature(double temperature) {
		context.setTemperature(temperature);
	}

	@Override
	public NodeIndex getNodes() {
		return context.getNodes();
	}

	@Override
	void setFrame(Frame frame) {
		context.setFrame(frame);
		
	}

	@Override
	public int getIteration() {
		return context.getIteration();
	}

	@Override
	void setIteration(int startLoopIteration) {
		context.setIteration(startLoopIteration);
	}

	@Override
	public RandomSource getRandom() {
		// The same generator is returned on each call, so draws continue a single sequence.
		return random;
	}

	@Override
	public long getElapsedTime() {
		return context.getElapsedTime();
	}

	@Override
	Frame getFrame() {
		return context.getFrame();
	}

	@Override
	public double getScale() {
		return context.getScale();
	}

	@Override
	public double getSpacing() {
		return context.getSpacing();
	}

	@Override
	Tracker getCurrentState() {
		return context.getCurrentState();
	}

	@Override
	Tracker getSavedState() {
		return context.getSavedState();
	}

	@Override
	void dispose() {
		// Disposes the wrapped context too, so neither object should be used afterwards.
		context.dispose();
	}

}
