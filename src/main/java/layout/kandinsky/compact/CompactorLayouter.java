/*
 * Holds compaction and routing settings and runs both in compact. A CompactionRun first moves
 * nodes on the base layouter. A RoutingPipeline then routes over the run's layouter, filling a
 * temporary int map that the run applies back to the attached graph before the map is removed.
 * attach must be called before compact, since it supplies the base layouter and the graph that
 * receives the result. Settings are read at each compact call, so changing them between calls
 * takes effect on the next run.
 */
package layout.kandinsky.compact;

import app.graph.ItemList;
import app.graph.IntMap;
import app.layout.AbstractGraphLayout;
import app.layout.orthogonal.core.BaseLayouter;
import app.layout.orthogonal.core.LayoutDelegate;
import app.layout.orthogonal.core.NodeInfoProvider;
import app.layout.orthogonal.routing.FirstStrategy;
import app.layout.orthogonal.routing.PathSelector;
import app.layout.orthogonal.routing.RoutingPipeline;
import app.layout.orthogonal.routing.RoutingStrategy;
import app.layout.orthogonal.routing.SecondStrategy;
import app.layout.orthogonal.routing.ThirdStrategy;

/**
 * Compactor for orthogonal drawings that compresses the spacing between adjacent edges and nodes.
 */
public class CompactorLayouter implements CompactorConstants, LayoutDelegate
{
	/**
	 * Key of a node data map that ScaleComputer reads as an int distance per node.
	 */
	public static final Object BORDER_KEY = "y.layout.orthogonal.kandinsky.KanCompactor.BORDER_DPKEY";	

	private PathSelector pathSelector = new DefaultRouter();
	private short direction = DIRECTION_NONE;
	/**
	 * Picks the routing strategy in createStrategy: 0, 1 and 2 give the first, second and third
	 * strategy, and any other value gives null.
	 */
	protected short strategyType = MODE_ZERO;
	protected int iterations = 3;
	protected int maxSteps = 50;
	private boolean allowOverlap = false;	
	private boolean sortNodes;
	private boolean compactVertically;
	
	/**
	 * Passed unchanged to the routing pipeline, and the default is the largest long.
	 */
	private long borderDistance = Long.MAX_VALUE;
	private NodeInfoProvider nodeSizeMap;
	
	public long getBorderDistance() 
	{
		return this.borderDistance;
	}


	public void setBorderDistance(long borderDistance) 
	{
		this.borderDistance = borderDistance;
	}


	public boolean getCompactVertically() 
	{
		return compactVertically;
	}


	public void setCompactVertically(boolean compactVertically) 
	{
		this.compactVertically = compactVertically;
	}


	public NodeInfoProvider getNodeSizeMap() 
	{
		return nodeSizeMap;
	}


	public void setNodeSizeMap(NodeInfoProvider nodeSizeMap) 
	{
		this.nodeSizeMap = nodeSizeMap;
	}
	
	
	protected AbstractGraphLayout graph; 
	protected BaseLayouter baseLayout;

	
	/**
	 * The base layouter's graph is cast to AbstractGraphLayout, so it must be one.
	 */
	public void attach(BaseLayouter baseLayout) 
	{
		this.graph = (AbstractGraphLayout)baseLayout.getGraph();
		this.baseLayout = baseLayout;
	}

	
	public boolean getAllowOverlap() 
	{
		return allowOverlap;
	}
	
	
	public void setAllowOverlap(boolean allowOverlap) 
	{
		this.allowOverlap = allowOverlap;
	}

	
	public void setMaxSteps(int maxSteps) 
	{
		this.maxSteps = maxSteps;
	}

	
	public short getDirection() 
	{
		return direction;
	}

	
	public void setDirection(short direction) 
	{
		this.direction = direction;
	}
	
	
	public void setStrategyType(short strategyType) 
	{
		this.strategyType = strategyType;
	}

	
	public void setIterations(int iterations) 
	{
		this.iterations = iterations;
	}
	
	
	public int getIterations() 
	{
		return this.iterations;
	}


	public void setPathSelector(PathSelector pathSelector) 
	{
		this.pathSelector = pathSelector;
	}
	
	
	public void setSortNodes(boolean sortNodes) 
	{
		this.sortNodes = sortNodes;
	}
	
	
	public boolean getSortNodes() 
	{
		return this.sortNodes;
	}

	
	public void compact()
	{			
		CompactionRun compactionRun = new CompactionRun(this.baseLayout, this.direction, this.maxSteps, this.nodeSizeMap);
		compactionRun.setCompactVertically(this.compactVertically);
		compactionRun.setAllowOverlap(this.getAllowOverlap());
		compactionRun.run();
		
		RoutingPipeline pipeline = new RoutingPipeline();
		pipeline.setStrategy( createStrategy());
		pipeline.setLayouter( compactionRun.getLayouter());	
		pipeline.setBorderDistance(borderDistance);
		
		// Scratch map on the run's layouter graph: the pipeline fills it, apply reads it, and then
		// it is removed.
		IntMap borderMap = compactionRun.getLayouter().getGraph().createIntMap();

		// create inputs for edge routing		
		ItemList results = compactionRun.getResults();

		// Only the default router is handed the run's results, and a selector of another type gets
		// none.
		if (pathSelector instanceof DefaultRouter)
		{
			DefaultRouter router = (DefaultRouter)pathSelector;
			router.setResults(results);
		}
		
		pipeline.setPathSelector( pathSelector);				
		pipeline.setIterations( iterations);
		pipeline.setSortNodes(this.sortNodes);
		pipeline.setIntMap( borderMap);			
		pipeline.run();

		compactionRun.apply(borderMap, graph);

		
		compactionRun.getLayouter().getGraph().removeMap(borderMap);
	}


	protected RoutingStrategy createStrategy()
	{
        switch (this.strategyType) {
        case 0: {
            return new FirstStrategy();
        }
        case 1: {
            return new SecondStrategy();
        }
        case 2: {
            return new ThirdStrategy();
        }
        }
        return null;
	}
}
