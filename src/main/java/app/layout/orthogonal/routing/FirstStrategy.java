package app.layout.orthogonal.routing;

/**
 * Fewest node crossings, then fewest bends, then the shortest path.
 */
public class FirstStrategy implements RoutingStrategy
{
	public int[] getCriteria()
	{
		return new int[] {NODE_CROSSINGS, BENDS, LENGTH};
	}
}
