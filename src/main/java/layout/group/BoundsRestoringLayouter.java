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
 * A helper layout stage that runs the delegate with the group nodes and edges
 * reset to their original values and restores the previous values afterwards.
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

			// The current coordinates are saved per element before they are overwritten with the
			// origin values. The delegate then works on the origin values, and the saved ones are
			// written back afterwards.
			for (Iterator it = groupState.nodes().iterator();
			     it.hasNext() && !ret; ) {
				GroupNode node = (GroupNode) it.next();
				xHistory.setDouble(node, node.getX());
				yHistory.setDouble(node, node.getY());
				node.setX(node.getOriginX());
				node.setY(node.getOriginY());
			}

			for (Iterator edges = groupState.edges().iterator();
			     edges.hasNext() && !ret; ) {
				GroupEdge edge = (GroupEdge) edges.next();
				xHistory.setDouble(edge, edge.getY());
				yHistory.setDouble(edge, edge.getX());
				edge.setX(edge.getOriginX());
				edge.setY(edge.getOriginY());
			}
		}

		// delegate to the next stage
		this.doLayoutDelegate(graph);

		if (groupState != null) {
			// restore the saved values
			for (Iterator it = groupState.nodes().iterator();
			     it.hasNext() && !ret; ) {
				GroupNode node = (GroupNode) it.next();
				node.setX(xHistory.getDouble(node));
				node.setY(yHistory.getDouble(node));
			}

			for (Iterator edges = groupState.edges().iterator();
			     edges.hasNext(); ) {
				GroupEdge edge = (GroupEdge) edges.next();
				edge.setY(xHistory.getDouble(edge));
				edge.setX(yHistory.getDouble(edge));
			}
		}
	}
}
