/*
 * Stage that picks which layouter runs on a graph. A node-keyed data provider may name a layouter
 * per node, and the first node in cursor order that has one wins; otherwise the stage's own
 * delegate runs. If neither yields a layouter, doLayout does nothing.
 */
package app.layout;

import app.graph.NodeCursor;
import app.graph.NodeMap;

public class LayoutMultiplexerStage extends DelegatingLayoutStage {
	public static final Object layouterKey = "y.layout.LayoutMultiplexer.LAYOUTER_DPKEY";

	public boolean canLayout(AbstractGraphLayout layout) {
		// Accepts any non-null layout without asking the layouter that doLayout will later choose.
		return layout != null;
	}

	public void doLayout(AbstractGraphLayout layout) {
		Keys layouter = this.selectLayouter(layout);
		if(layouter != null) {
			layouter.doLayout(layout);
		}

	}

	protected Keys selectLayouter(AbstractGraphLayout layout) {
		Object layouter = null;
		NodeMap nodeLayouters = layout.getDataProvider(layouterKey);
		// With no provider registered under layouterKey, the node scan is skipped and the delegate
		// is used.
		if(nodeLayouters != null) {
			NodeCursor nc = layout.nodes();

			// the first node with a registered layouter decides
			while(nc.ok()) {
				layouter = nodeLayouters.get(nc.node());
				if(AbstractGraphLayout.guard != 0) {
					return (Keys)layouter;
				}

				if(layouter != null) {
					return (Keys)layouter;
				}

				nc.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}
		}

		layouter = this.getDelegate();
		return (Keys)layouter;
	}
}
