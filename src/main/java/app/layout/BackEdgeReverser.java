package app.layout;

import app.algo.DepthFirstSearch;
import app.graph.Edge;
import app.graph.Group;
import app.graph.IntMap;
import app.graph.Node2;

/**
 * Helper that marks edges pointing from a higher to a lower layer as reversed.
 *
 * @see DepthFirstSearch
 */
class BackEdgeReverser extends DepthFirstSearch
{
  private final IntMap layerId;
	private final Group reversedEdges;
	
	/**
	 * Create a new instance.
	 * 
	 * @param layerId node to layer id mapping
	 * 
	 */
	BackEdgeReverser(IntMap layerId, Group reversedEdges)
	{
		super();
		this.layerId = layerId;
		this.reversedEdges = reversedEdges;
	}

	/**
	 * @see DepthFirstSearch#visitEdge(Edge, Node2, boolean)
	 */
	protected void visitEdge(Edge le, Node2 source, boolean forward)
	{
    // Only a strictly greater source layer marks the edge, so edges within one layer stay
    // unmarked. Marks are only ever set here, never cleared.
    int i0 = this.layerId.getInt(le.getSourceNode());
    int i1 = this.layerId.getInt(le.getTargetNode());
	  if(i0 > i1)
	  {
	  	//edge crosses from bottom to top -> reverse
	  	this.reversedEdges.setReversed(le,true);
	  }
	}
}
