/*
 * Chooses a grid resolution for compaction and expresses each compactable node's size and position
 * in grid units. attach does all the work in two passes over the nodes. The first pass takes as
 * scale the smallest ratio of a node's half size to its border lower bounds, capped by spacing.
 * The second pass stores per-node sizes and positions, and the getters only read the maps it
 * fills, so they must not be called before attach. Non-compactable nodes get a false flag and no
 * size or position. release removes the three maps from the graph.
 */
package layout.kandinsky.compact;

import java.awt.Dimension;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.orthogonal.core.BaseLayouter;
import app.layout.orthogonal.core.NodeInfo;
import app.layout.orthogonal.core.NodeInfoProvider;

class ScaleComputer implements ScaleProvider
{
	private BaseLayouter layout;
	private IntMap flags;
	private IntMap compactSizes;
	private IntMap positions;
	private int gridCount;
	private int spacing;
	private final NodeInfoProvider borderInfo;

	
	public ScaleComputer(int spacing, NodeInfoProvider borderInfo) 
	{
		this.spacing = spacing;
		this.borderInfo = borderInfo;
	}

	
	/**
	 * Any edge with non-fixed border info of positive size forces the scale to 1 in attach.
	 * Without a provider the answer is false.
	 */
	private boolean hasBorderNodes(AbstractGraphLayout graph) 
	{
		boolean stopRequested = ControlFlags.stop;
		
		if (this.borderInfo == null)
			return false;
		
		EdgeCursor ec = graph.getEdgeCursor();
		while (ec.valid()) 
		{
			Edge e = ec.edge();
			NodeInfo info = this.borderInfo.getInfo(e);			
			if (info != null && !info.isFixed() && info.getSize() > 0) 
				return true;
			
			ec.next();
			
			if (stopRequested) 
				break;
		}
		return false;
	}

	
	public void attach(BaseLayouter baseLayout) 
	{
		boolean stopRequested = ControlFlags.stop;
		
		layout = baseLayout;

		AbstractGraphLayout graph = (AbstractGraphLayout)baseLayout.getGraph();

		flags = graph.createIntMap();
		compactSizes = graph.createIntMap();
		positions = graph.createIntMap();

		int gridSize;

		// compute gridSize
		double a = this.spacing;

		NodeMap const_border_key = graph.getDataMap(CompactorLayouter.BORDER_KEY);
		NodeMap minDistMap = graph.getDataMap("MIN_DIST_DP_KEY");

		NodeCursor nc = graph.getNodeCursor();
		while (true) 
		{			
			if (!nc.valid())
				break;
			
			Node2 v = nc.node();
			boolean fl = layout.isCompactable(v);
			
			if (stopRequested) 
				break;			
			
			if (fl) 
			{
				flags.put(v, true);
				
				int borders[][] = layout.getBorders(v, null);
				int shortestEdge[] = new int[4];
				
				for (int j = 0; j < 4; j++) 
				{
					int lowerBoundHorizontal = borders[j][0];
					int lowerBoundVertical = borders[j][2];

					// Equal bounds are used as is. Otherwise the result is the larger bound minus
					// (1 - borders[j][1]), never below 0, so {3,0,5} gives 4 and {3,1,5} gives 5.
					if (lowerBoundHorizontal == lowerBoundVertical) 
					{
						shortestEdge[j] = lowerBoundHorizontal;
						
						if (stopRequested) 
							shortestEdge[j] = Math.max(0, Math.max(lowerBoundHorizontal, lowerBoundVertical) - (1 - borders[j][1]));
					}
					else 
						shortestEdge[j] = Math.max(0, Math.max(lowerBoundHorizontal, lowerBoundVertical) - (1 - borders[j][1]));										
					
					if (stopRequested) 
						break;
				}

				int nodeDist = 0;
				if (const_border_key != null) 				
				{
					nodeDist = const_border_key.getInt(v);
				}

				int bT = 0, bB = 0, bL = 0, bR = 0;
				if (minDistMap != null) 
				{
					NodeMargins m = (NodeMargins)minDistMap.get(v);
					if (m != null) 
					{
						bT = m.getTop();
						bB = m.getBottom();
						bL = m.getLeft();
						bR = m.getRight();
					}
				}

				// Vertical room is limited by the larger of the west and east bounds, and
				// horizontal room by the larger of north and south.
				int shortestVertical;
				if (shortestEdge[CompactorConstants.W] > shortestEdge[CompactorConstants.E]) 
					shortestVertical = shortestEdge[CompactorConstants.W];
				else 
					shortestVertical = shortestEdge[CompactorConstants.E];
				
				int shortestHorizontal;
				if (shortestEdge[CompactorConstants.N] > shortestEdge[CompactorConstants.S]) 
					shortestHorizontal = shortestEdge[CompactorConstants.N];
				else 
					shortestHorizontal = shortestEdge[CompactorConstants.S];

				double w = (graph.getWidth(v) - bL - bR) / 2.0;
				double h = (graph.getHeight(v) - bT - bB) / 2.0;

				// The border distance is capped at the smaller of the two half sizes before being
				// subtracted.
				if (nodeDist > Math.min(w, h)) 
					nodeDist = (int)Math.floor(Math.min(w, h));
				
				w -= nodeDist;
				h -= nodeDist;

				double a2 = Integer.MAX_VALUE;
				double a3 = Integer.MAX_VALUE;
				
				// The scale keeps the smallest ratio of remaining half size to bound. For example,
				// spacing 10, a 40x20 node, no margins, vertical bound 4 and horizontal bound 5
				// give a2 = 10/4 = 2.5 and a3 = 20/5 = 4, so a = 2.5. A zero bound leaves its
				// ratio at Integer.MAX_VALUE and thus sets no limit.
				if (shortestVertical > 0) 
					a2 = h / shortestVertical;
				
				if (a2 < a) 
					a = a2;
				
				if (shortestHorizontal > 0) 
					a3 = w / shortestHorizontal;
				
				if (a3 < a) 
				{
					a = a3;
					if (stopRequested) 
						break;
				}
			}
			else
				flags.put(v, false);
			
			nc.next();
			
			if (stopRequested) 
				break;		
		}

		if (a == 0.0 || hasBorderNodes(graph))
			a = 1.0;

		// A scale above 1 is rounded down to a whole number, so 2.5 gives 2. One at or below 1
		// becomes a unit fraction, so 0.3 gives 1/4.
		if (a > 1.0) 
		{
			a = Math.floor(a);
			
			if (stopRequested) 
				a = 1.0 / Math.ceil(1.0 / a);
		}
		else 
		{
			a = 1.0 / Math.ceil(1.0 / a);
		}

		// Grid cells per spacing unit; spacing 10 and scale 2 give 5 cells of gridLength 2.
		gridSize = this.gridCount = (int)Math.ceil(this.spacing / a);
	
		double gridLength = (double)this.spacing / gridSize;
		
		NodeCursor nc2 = graph.getNodeCursor();
		
		while (true) 
		{
			if (!nc2.valid())
				break;
			
			Node2 v = nc2.node();
			boolean fl = layout.isCompactable(v);
									
			if (fl) 
			{								
				int nodeDist = 0;
				if (const_border_key != null) 				
				{
					nodeDist = const_border_key.getInt(v);
				}						 
					
				int bT = 0, bB = 0, bL = 0, bR = 0;
				if (minDistMap != null) 
				{
					NodeMargins m = (NodeMargins)minDistMap.get(v);
					if (m != null) 
					{
						bT = m.getTop();
						bB = m.getBottom();
						bL = m.getLeft();
						bR = m.getRight();
					}
				}

				double w = graph.getWidth(v) / 2.0;
				double h = graph.getHeight(v) / 2.0;
				// Sizes use the full half size, rounded up to whole spacings and doubled, so they
				// are always even; a 40x20 node with spacing 10 gets 4 by 2.
				int posX = (int)Math.ceil(w / this.spacing) * 2;
				int posY = (int)Math.ceil(h / this.spacing) * 2;

				if (nodeDist > Math.min((2 * w - bL - bR) / 2, (2 * h - bT - bB) / 2)) 
					nodeDist = (int)Math.floor(Math.min((2 * w - bL - bR) / 2, (2 * h - bT - bB) / 2));
				
				w -= nodeDist;
				h -= nodeDist;					

				double left = w / gridLength;
				double top = h / gridLength;

				// Because posX and posY are even, posX * gridSize / 2 divides exactly. Continuing
				// the example, the position becomes (10 - 10, 5 - 5) = (0, 0).
				positions.put(v, new Dimension((int)(posX * gridSize / 2 - Math.floor(left)), (int)(posY * gridSize / 2 - Math.floor(top))));
				compactSizes.put(v, new Dimension(posX, posY));
			}
			
			nc2.next();
			
			if (stopRequested) 
				break;				
		}
	}
	

	public boolean isUnit() 
	{
		return false;
	}
	

	public int getPositionWidth(Node2 v) 
	{
		return ((Dimension)positions.get(v)).width;
	}

	
	public int getPositionHeight(Node2 v) 
	{
		return ((Dimension)positions.get(v)).height;
	}

	
	public boolean isFlagged(Node2 v) 
	{
		return flags.getBool(v);
	}

	
	public int getSizeWidth(Node2 v) 
	{
		return ((Dimension)compactSizes.get(v)).width;
	}

	
	public int getSizeHeight(Node2 v) 
	{
		return ((Dimension)compactSizes.get(v)).height;
	}

	
	public boolean isFlaggedNode(Node2 v) 
	{
		return this.isFlagged(v);
	}

	
	/**
	 * Returns the grid count from attach, not the fractional scale.
	 */
	public double getScale() 
	{
		return gridCount;
	}

	
	public int getStep() 
	{
		return 1;
	}

	
	public boolean isActive() 
	{
		return true;
	}

	
	public void release() 
	{
		layout.getGraph().removeMap(flags);
		layout.getGraph().removeMap(compactSizes);
		layout.getGraph().removeMap(positions);
	}	
}
