package app.layout.orthogonal.core;

/**
 * The length an edge asks for, and whether that length is fixed.
 */
public class NodeInfo
{
	private final int size;
	private final boolean fixed;

	public NodeInfo(int size, boolean fixed)
	{
		this.size = size;
		this.fixed = fixed;
	}

	public int getSize()
	{
		return this.size;
	}

	public boolean isFixed()
	{
		return this.fixed;
	}
}
