package app.layout.algo.stage;

import app.graph.EdgeMap;
import app.graph.IntMap;

/**
 * A stage that stops its work once its time limit has passed. It works on the edges marked in an
 * edge map and may treat the nodes flagged in a node map as obstacles.
 */
public interface TimeLimited {

	/**
	 * Returns the time limit in milliseconds.
	 */
	long getTimeLimit();

	void setTimeLimit(long timeMillis);

	/**
	 * Sets the map whose true entries mark the edges to work on.
	 */
	void setMarked(EdgeMap marked);

	/**
	 * Sets the map whose true entries mark the obstacle nodes.
	 */
	void setObstacles(IntMap obstacles);
}
