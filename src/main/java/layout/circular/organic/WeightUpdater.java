/*
 * CageShape step that walks the layouter's graph with a node cursor and sets the weight in the
 * frame's node data to 1.0 for the nodes visited; the context argument is not read.
 */
package layout.circular.organic;

import app.layout.core2.CageShape;
import app.layout.core2.Frame;
import app.layout.core2.LayoutContext2;
import app.graph.NodeCursor;

class WeightUpdater implements CageShape {
	
	private final OrganicCircularLayouter layouter;
	
	WeightUpdater(OrganicCircularLayouter layouter) {
		this.layouter = layouter;
	}
	
	public void apply(LayoutContext2 context, Frame layout) {
		boolean z = Flags.ENABLED;
		NodeCursor cursor = layouter.getGraph().nodeCursor();
		do {
			if (!cursor.ok()) { break; }
			layout.getNodeData(cursor.current()).setWeight(1.0);
			cursor.next();
						
			if (z) break;
		} while (true);
	} 
}
