package app.layout.orthogonal.routing;

/**
 * Fewest node crossings, then the shortest path, then fewest bends.
 */
public class SecondStrategy implements RoutingStrategy
{
	public int[] getCriteria()
	{
		return new int[] {NODE_CROSSINGS, LENGTH, BENDS};
	}
}
