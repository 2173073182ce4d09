package layout.group;

import java.util.Iterator;

import app.graph.Consumer;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.model.GroupEdge;
import app.layout.model.GroupNode;
import app.layout.model.GroupState;
import app.util.Maps;

/**
 * A helper layout stage that runs the delegate and restores the origins and sizes of the rows and
 * columns of the group state afterwards.
 */
class BoundsRestoringLayouter extends DelegatingLayoutStage {
	/**
	 * Creates an instance for the given keys.
	 */
	BoundsRestoringLayouter(Keys keys) {
		super(keys);
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		// This stage never declines, so the delegate always runs.
		return true;
	}

	public void doLayout(AbstractGraphLayout graph) {
		boolean ret = Guide.interrupted;
		// Without a group state the delegate runs on the values as they are.
		GroupState groupState = GroupState.of(graph);
		Consumer xHistory = null;
		Consumer yHistory = null;

		if (groupState != null) {
			xHistory = Maps.create();
			yHistory = Maps.create();

			// The current origins and sizes are saved per row and column, and written back after the
			// delegate ran.
			for (Iterator it = groupState.nodes().iterator();
			     it.hasNext() && !ret; ) {
				GroupNode node = (GroupNode) it.next();
				xHistory.setDouble(node, node.getOrigin());
				yHistory.setDouble(node, node.getSize());
			}

			for (Iterator edges = groupState.edges().iterator();
			     edges.hasNext() && !ret; ) {
				GroupEdge edge = (GroupEdge) edges.next();
				xHistory.setDouble(edge, edge.getOrigin());
				yHistory.setDouble(edge, edge.getSize());
			}
		}

		// delegate to the next stage
		this.doLayoutDelegate(graph);

		if (groupState != null) {
			// restore the saved values
			for (Iterator it = groupState.nodes().iterator();
			     it.hasNext() && !ret; ) {
				GroupNode node = (GroupNode) it.next();
				node.setOrigin(xHistory.getDouble(node));
				node.setSize(yHistory.getDouble(node));
			}

			for (Iterator edges = groupState.edges().iterator();
			     edges.hasNext(); ) {
				GroupEdge edge = (GroupEdge) edges.next();
				edge.setOrigin(xHistory.getDouble(edge));
				edge.setSize(yHistory.getDouble(edge));
			}
		}
	}
}
