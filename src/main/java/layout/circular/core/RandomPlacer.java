package layout.circular.core;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.util.RandomSource;

/**
 * Moves each node whose centre lies closer than the minimum distance to the centre of an earlier
 * node to the minimum distance from it, in a random direction.
 */
public class RandomPlacer implements Keys {
	private final RandomSource random;
	private final double minDistance;

	public RandomPlacer(RandomSource random, double minDistance) {
		this.random = random;
		this.minDistance = minDistance;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return true;
	}

	public void doLayout(AbstractGraphLayout graph) {
		Node2[] nodes = graph.getNodeArray();
		for (int i = 1; i < nodes.length; i++) {
			for (int j = 0; j < i; j++) {
				double x = graph.getCenterX(nodes[j]);
				double y = graph.getCenterY(nodes[j]);
				if (graph.getCenter(nodes[i]).distanceTo(x, y) < minDistance) {
					double angle = random.nextDouble(0.0, 2.0 * Math.PI);
					graph.setCenterXY(nodes[i], x + minDistance * Math.cos(angle), y + minDistance * Math.sin(angle));
				}
			}
		}
	}
}
