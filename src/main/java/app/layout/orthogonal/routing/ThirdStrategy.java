package app.layout.orthogonal.routing;

/**
 * Fewest node crossings, then fewest crossings with other edges, then fewest bends, then the
 * shortest path.
 */
public class ThirdStrategy implements RoutingStrategy
{
	public int[] getCriteria()
	{
		return new int[] {NODE_CROSSINGS, EDGE_CROSSINGS, BENDS, LENGTH};
	}
}
