package layout.kandinsky.compact;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.graph.ItemList;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.orthogonal.routing.PathSelector;

/**
 * The path selector of the compactor: the boxes of a node are those the compaction results give
 * it (its box with its halo, then one box per label), so that paths keep clear of labels too.
 */
public class DefaultRouter extends PathSelector
{
	private final Map boxes = new HashMap();

	/**
	 * The results of a compaction run: one CompactNode per node.
	 */
	public void setResults(ItemList results)
	{
		this.boxes.clear();
		for (Iterator it = results.iterator(); it.hasNext();)
		{
			CompactNode compactNode = (CompactNode)it.next();
			this.boxes.put(compactNode.node, compactNode.getBoxes());
		}
	}

	/**
	 * Nodes without a result take up their rectangle.
	 */
	public List getBoxes(AbstractGraphLayout graph, Node2 node)
	{
		List nodeBoxes = (List)this.boxes.get(node);
		return nodeBoxes != null ? nodeBoxes : super.getBoxes(graph, node);
	}
}
