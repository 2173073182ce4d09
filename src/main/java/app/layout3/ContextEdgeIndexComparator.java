package app.layout3;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.EdgeMap;
import app.util.MathUtil;

/**
 * Sorts edges according to the index of the first edge recorded in the
 * node information of their target nodes.
 */
class ContextEdgeIndexComparator implements Comparator
{
	private final SeriesParallelContext context;
	private final EdgeMap edgeIndex;

	/**
	 * Creates a new comparator.
	 * @param aContext The underlying layout context.
	 * @param aEdgeIndex The index map associated with the internal edges
	 * of the layout.
	 */
	ContextEdgeIndexComparator(SeriesParallelContext aContext,
			EdgeMap aEdgeIndex)
	{
		context = aContext;
		edgeIndex = aEdgeIndex;
	}
	
	/**
	 * Compares the indexes of two edges.
	 * @param o1 An object compared to <code>o2</code>.
	 * @param o2 An object compared to <code>o1</code>.
	 * @return The comparison result.
	 */
	public int compare(Object o1, Object o2)
	{
		Edge e1 = (Edge)o1;
		Edge e2 = (Edge)o2;
		// Both targets must have node info with at least one edge info, because get(0) on an empty
		// list throws.
		LabelPlacement nodeInfo1 = context.getNodeInfo(e1.target());
		LabelPlacement nodeInfo2 = context.getNodeInfo(e2.target());
		Edge srcEd = ((Flags)nodeInfo1.getEdgeInfos().get(0)).getEdge();
		Edge srcEd2 = ((Flags)nodeInfo2.getEdgeInfos().get(0)).getEdge();
		
		// Edges are ordered by the edgeIndex value of the first edge recorded at their targets,
		// not by their own index.
		return MathUtil.compare(edgeIndex.getInt(srcEd), edgeIndex.getInt(srcEd2));
	}
}
