package app.layout.core2;

/**
 * How long a simulation runs: at most the given number of rounds; each round the temperature, the
 * largest step a body may take, drops by the tolerance (a fraction); and the run stops early once
 * no body moved farther than the threshold times the edge length in a round.
 */
public class Settings {
	private long iterations = 300;
	private double tolerance = 0.02;
	private double threshold = 0.005;

	public long getMaxIterations() {
		return iterations;
	}

	public void setIterations(long iterations) {
		this.iterations = iterations;
	}

	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}
}
