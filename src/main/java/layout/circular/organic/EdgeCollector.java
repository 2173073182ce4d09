/*
 * Listener that turns each reported pair of NodeMapping objects into a CrossingEdge between their
 * nodes and appends it to the list that getEdges returns.
 */
package layout.circular.organic;

import app.graph.ItemList;
import app.geom.Listener;

class EdgeCollector implements Listener {
	private ItemList edges;
	private final OrganicCircularLayouter layouter;
	
	EdgeCollector(OrganicCircularLayouter oField) {
		layouter = oField;
		edges = new ItemList();
	} 
	
	public ItemList getEdges() {
		return edges;
	} 

	public void accept(Object o1, Object o2) {
		NodeMapping nodeMapping1 = (NodeMapping) o1;
		NodeMapping nodeMapping2 = (NodeMapping) o2;
		// A pair reported twice yields two entries.
		edges.add(new CrossingEdge(layouter, nodeMapping1.getNode(), nodeMapping2.getNode()));
	}

	public void onPair(Object o1, Object o2) {
		accept(o1, o2);
	}
}
