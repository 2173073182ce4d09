package app.layout.orthogonal.core;

/**
 * What the model keeps per edge. Subclasses of BaseLayouter hand out richer data through
 * createEdgeData.
 */
public class EdgeData
{
	private final BaseLayouter layouter;

	public EdgeData(BaseLayouter layouter)
	{
		this.layouter = layouter;
	}
}
