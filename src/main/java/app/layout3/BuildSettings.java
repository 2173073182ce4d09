package app.layout3;

import java.util.Comparator;

/**
 * The settings of a series-parallel layout run.
 */
class BuildSettings
{
	/**
	 * Key of the data provider that gives a node its {@link NodePlacer}.
	 */
	public static final Object NODE_LAYOUT_KEY = "app.layout3.BuildSettings.NODE_LAYOUT_KEY";

	/**
	 * Key of the data provider that gives a node the comparator that orders
	 * the parallel parts starting at it.
	 */
	public static final Object NODE_COMPARATOR_KEY = "app.layout3.BuildSettings.NODE_COMPARATOR_KEY";

	/**
	 * Flag the loops of a run test to stop early; it keeps its default.
	 */
	static int active;

	private final NodePlacer defaultNodeLayout = new RouteInfo((byte)0);
	private final SpacingInfo defaultEdgeLayout = new SpacingInfo();
	private byte mode;
	private double nodeGap = 20.0d;
	private final double spacingUnit = 10.0d;
	private final double margin = 5.0d;
	private double padding = 20.0d;
	private final double ratio = 10.0d;
	private final double extent = 10.0d;
	private final double unit = 0.5d;
	private boolean compact;
	private boolean balanced;

	/**
	 * Returns the port placement of nodes without one of their own.
	 */
	public NodePlacer getDefaultNodeLayout()
	{
		return defaultNodeLayout;
	}

	/**
	 * Returns the clearances of edges without a descriptor of their own.
	 */
	public SpacingInfo getDefaultEdgeLayout()
	{
		return defaultEdgeLayout;
	}

	/**
	 * Returns the order of parallel parts at nodes without a comparator of
	 * their own; null keeps the order the parts have in the given drawing.
	 */
	public Comparator getDefaultComparator()
	{
		return null;
	}

	/**
	 * Returns the routing mode: 0 routes edges with two bends, 1 with four
	 * bends stepped by the unit spacing, 2 with diagonal segments.
	 */
	public byte getMode()
	{
		return mode;
	}

	public void setMode(byte aMode)
	{
		mode = aMode;
	}

	/**
	 * Returns the least vertical distance between a node and the placement
	 * next to it.
	 */
	public double getNodeGap()
	{
		return nodeGap;
	}

	public void setNodeGap(double gap)
	{
		nodeGap = gap;
	}

	/**
	 * Returns the vertical distance the horizontal segments of the routes
	 * keep from the nodes.
	 */
	public double getSpacingUnit()
	{
		return spacingUnit;
	}

	/**
	 * Returns the distance between the horizontal segments of neighbouring
	 * routes.
	 */
	public double getMargin()
	{
		return margin;
	}

	/**
	 * Returns the horizontal distance between parallel parts.
	 */
	public double getPadding()
	{
		return padding;
	}

	public void setPadding(double aPadding)
	{
		padding = aPadding;
	}

	/**
	 * Returns the grid size whose half diagonal is the unit spacing of mode
	 * 1.
	 */
	public double getRatio()
	{
		return ratio;
	}

	/**
	 * Returns the least vertical distance of mode 2 for a diagonal segment.
	 */
	public double getExtent()
	{
		return extent;
	}

	/**
	 * Returns the slope that gives the vertical distance of mode 2 for the
	 * horizontal run of a diagonal segment.
	 */
	public double getUnit()
	{
		return unit;
	}

	/**
	 * Tells whether the labels of nodes take room in the layout.
	 */
	public boolean isCompact()
	{
		return compact;
	}

	/**
	 * Tells whether the labels of edges are placed by the layout.
	 */
	public void setCompact(boolean nodeLabels)
	{
		compact = nodeLabels;
	}

	public boolean isBalanced()
	{
		return balanced;
	}

	public void setBalanced(boolean edgeLabels)
	{
		balanced = edgeLabels;
	}
}
