package layout.kandinsky.compact;

/**
 * How far each side of a grown node box lies outside the node itself.
 */
class NodeMargins
{
	private final int top;
	private final int bottom;
	private final int left;
	private final int right;

	NodeMargins(int top, int bottom, int left, int right)
	{
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	public int getTop()
	{
		return this.top;
	}

	public int getBottom()
	{
		return this.bottom;
	}

	public int getLeft()
	{
		return this.left;
	}

	public int getRight()
	{
		return this.right;
	}
}
