package app.layout.grid2;

import app.layout.BoundedPartitionStrategy;
import app.layout.GridRouter;
import app.layout.LayoutExecutor;
import app.layout.PartitionStage;
import app.layout.PortLabelPlacer;
import app.layout.PortRouter;
import app.layout.SpacingRouter;
import app.route.connector.GridSpacing;
import app.geom.Bounds;

/**
 * Partition stage that places its parts on a grid with a given
 * aspect ratio.
 */
public class GridView extends PartitionStage 
{

	int spacing;

	int margin;

	/**
	 * Size of the grid.
	 */
	int gridSize;

	/**
	 * Aspect ratio of the layout.
	 */
	double aspectRatio;

	/**
	 * Constructs a new default implementation of 
	 * the grid view.
	 */
	public GridView() 
	{
		this.setPartitionFinder(new BoundedPartitionStrategy());
		GridPartitionStrategy component = new GridPartitionStrategy();
		component.setEnabled(true);
		component.setMode((byte) 3);
		// setGridSize passes the spacing only when the finder is a GridPartitionStrategy, which
		// this call installs.
		setPartitionFinder(component);
		setAfterStage(new LayoutExecutor());
		setFinalStage(new PortLabelPlacer());
		// These setters run last so that they reach the stages installed above.
		setAspectRatio(1);
		setGridSize(20);
	}

	/**
	 * Returns the size of the grid.
	 * 
	 * @return the size of the grid.
	 * 
	 * @see #setGridSize
	 */
	public int getGridSize() 
	{
		return gridSize;
	}
	
	/**
	 * Sets the size of the grid and passes it on to the partition finder
	 * and the layout stages.
	 * 
	 * @param value the size of the grid, at least 1.
	 * 
	 * @throws IllegalArgumentException if the value is less than 1.
	 * 
	 * @see #getGridSize()
	 */
	public void setGridSize(int value) 
	{
		boolean singlePass = GridPartitionStrategy.singlePass;
		if (value < 1)
			throw new IllegalArgumentException("Illegal value for grid size: "+value);
		this.gridSize = value;
		
		if (getPartitionFinder() instanceof GridPartitionStrategy) 
			((GridPartitionStrategy) getPartitionFinder()).setGridSpacing(value);
		
		// The executor keeps a minimum distance of twice the grid size
		if (getAfterStage() instanceof LayoutExecutor) 
		{
			LayoutExecutor comp = (LayoutExecutor) getAfterStage();
			comp.getLayouter().setMinDistance(2 * value);
			comp.getLayouter().setGridSpacing(value);
		}
		
		// Only the first matching kind of final stage is adjusted
		PortRouter fin = getFinalStage();
		if (fin instanceof GridRouter)
		{
			GridRouter port = (GridRouter) fin;
			port.getSpacing().setSpacing(new GridSpacing(0.0, 0.0, value));
			if (!singlePass)
				return;
		}
		if (fin instanceof SpacingRouter)
		{
			SpacingRouter port = (SpacingRouter) fin;
			// The limit is half the grid size, capped at 20, using int division. A value of 5
			// gives 2, 30 gives 15, and 50 gives 20.
			port.getRouteSpacing().setLimit(Math.min(20, value/2));
			if (!singlePass)
				return;
		}
		// The spacing ratio is fixed at 0.125 whatever the grid size.
		if (fin instanceof PortLabelPlacer)	
			((PortLabelPlacer) fin).setSpacingRatio(0.125);
	}

	/**
	 * Returns the current aspect ratio.
	 * 
	 * @return returns the aspect ratio.
	 * @see #setAspectRatio
	 */
	public double getAspectRatio() 
	{
		return aspectRatio;
	}
	
	/**
	 * Sets the aspect ratio depending on the validity of the value
	 * (must be a positive none-zero value).
	 * 
	 * @throws IllegalArgumentException if the value is invalid.
	 * 
	 * @param value the non-zero positive aspect ratio to set.
	 */
	public void setAspectRatio(double value) 
	{
		if (value <= 0)
			throw new IllegalArgumentException("Aspect ratio must be " +
					"greater than zero: "+value);
		this.aspectRatio = value;
		
		if (this.getAfterStage() instanceof LayoutExecutor)
			((LayoutExecutor) getAfterStage()).getLayouter().
				setRatio(new Bounds(value, 1.0));
		if (this.getFinalStage() instanceof PortLabelPlacer)
			((PortLabelPlacer) getFinalStage()).setSpacingRatio(0.125);
	}
}
