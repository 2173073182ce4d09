/*
 * Scale provider for an unscaled grid: scale and step are 1, and sizes and positions are 0 for
 * every node. A node is flagged exactly when the attached layouter reports it compactable, so
 * attach must come first, and release has nothing to free.
 */
package layout.kandinsky.compact;

import app.graph.Node2;
import app.layout.orthogonal.core.BaseLayouter;

class UnitScale implements ScaleProvider
{
	private BaseLayouter layout;
	
	
	public boolean isUnit() 
	{
		return true;
	}

	
	public void attach(BaseLayouter l) 
	{
		layout = l;
	}

	
	public boolean isFlagged(Node2 b) 
	{
		return layout.isCompactable(b);
	}

	
	public int getSizeWidth(Node2 b) 
	{
		return 0;
	}

	
	public int getSizeHeight(Node2 b) 
	{
		return 0;
	}
	
	
	public boolean isFlaggedNode(Node2 v) 
	{
		return layout.isCompactable(v);
	}

	
	public double getScale() 
	{
		return 1;
	}

	
	public int getStep() 
	{
		return 1;
	}
	
	
	public boolean isActive() 
	{
		return true;
	}

	
	public int getPositionWidth(Node2 b) 
	{
		return 0;
	}

	
	public int getPositionHeight(Node2 b) 
	{
		return 0;
	}
	
	
	public void release() 
	{
		
	}
}
