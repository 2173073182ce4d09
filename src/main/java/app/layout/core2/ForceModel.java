package app.layout.core2;

/**
 * A force added to a {@link RestrictionContext}. A SPRING force is the force of its body; a SIZE
 * force pushes every body away from the other bodies near it, by weight times (strength / gap) to
 * the power exponent, where gap is the distance between the borders. In MODE_CLAMP the force on a
 * body is never longer than the temperature of the round.
 */
public class ForceModel {
	public static final int SPRING = 0;
	public static final int SIZE = 1;
	public static final int MODE_REPEL = 0;
	public static final int MODE_CLAMP = 1;

	private final Force body;
	private final int type;
	private final double exponent;
	private final double strength;
	private double weight = 1.0;
	private int mode = MODE_REPEL;
	private final ForceCalculator calculator;
	private app.layout.core2.grid.CellGrid grid;
	private int gridIteration = -1;

	public ForceModel(Force body, int type, double exponent, double strength) {
		this.body = body;
		this.type = type;
		this.exponent = exponent;
		this.strength = strength;
		this.calculator = type == SIZE ? new CellRepulsion(this) : null;
	}

	public Force getBody() {
		return body;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	static double strengthOf(ForceModel model) {
		return model.strength;
	}

	static double exponentOf(ForceModel model) {
		return model.exponent;
	}

	/**
	 * Adds the weighted force on the body to sum; scratch is overwritten.
	 */
	void addForce(Node2 node, LayoutContext2 context, MutableVector sum, MutableVector scratch) {
		scratch.clear();
		if (calculator != null) {
			calculator.update(node, context, scratch);
		} else {
			body.applyForce(node, context, scratch);
		}
		double length = Math.sqrt(scratch.getX() * scratch.getX() + scratch.getY() * scratch.getY() + scratch.getZ() * scratch.getZ());
		double factor = weight;
		if (mode == MODE_CLAMP && length * weight > context.getTemperature()) {
			factor = context.getTemperature() / length;
		}
		sum.addScaled(scratch, factor);
	}

	/**
	 * The cells of the bodies in the current round, with cells as wide as the strength; built
	 * once per round.
	 */
	static app.layout.core2.grid.CellGrid gridOf(ForceModel model, LayoutContext2 context) {
		if (model.grid == null || model.gridIteration != context.getIteration()) {
			model.grid = new app.layout.core2.grid.CellGrid(context.getFrame().getBodies(), Math.max(model.strength, 1.0));
			model.gridIteration = context.getIteration();
		}
		return model.grid;
	}
}
