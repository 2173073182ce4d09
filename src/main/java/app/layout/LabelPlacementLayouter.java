package app.layout;

import app.geom.Geometry;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.ItemList;
import app.graph.NodeMap;
import app.layout.labeling.DefaultLabelStrategy;
import app.layout.labeling.LabelStrategy;

/**
 * Runs the delegate stage first, if one is set, then places edge labels on its result. Labels
 * whose flags are fixed keep their geometry.
 */
public  class LabelPlacementLayouter extends DelegatingLayoutStage {
		private LabelStrategy labelStrategy;

	public LabelPlacementLayouter()  {
			labelStrategy = new DefaultLabelStrategy();
			labelStrategy.setAvoidOverlap(true);
			labelStrategy.setPreferSideways(true);
		}

	/**
	 * Installs a different strategy for placing the labels.
	 * @see #getStrategy()
	 */
		public void setStrategy(final LabelStrategy strategy) {
			this.labelStrategy = strategy;
		}

	/**
	 * Gets the strategy currently used for placing the labels.
	 * By default, a {@link app.layout.labeling.DefaultLabelStrategy} is assigned.
	 */
		public LabelStrategy getStrategy() {
			return this.labelStrategy;
		}

	/**
	 * Always true, even when no label data is registered; that case only fails in doLayout.
	 */
	public boolean canLayout(
			final AbstractGraphLayout graph					) {
			return true;
		}

	public void doLayout(
			final AbstractGraphLayout graph					) {
			
			Keys delegate = this.getDelegate();
			if(delegate != null) {
				delegate.doLayout(graph);
			}
			
			placeLabels(graph);
		}

	private void placeLabels(final AbstractGraphLayout graph) {
			final TraceMapper f = new TraceMapper(graph);

			ItemList cs2 = new ItemList();
			final ItemList cs2auto = new ItemList();

			final NodeMap labelKey = graph.getDataProvider(
					LabelLayoutKeys.edgeLabelKey
				);
			// Thrown after the delegate has already run, so the graph keeps the delegate's layout.
			if(labelKey == null)
				throw new IllegalStateException(
					"No LabelLayoutData registered with graph!"
				);
			for(EdgeCursor ec = f.getEdgeCursor(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				Edge original = (Edge) f.keyOfLane(e);
				BlockRecord[] labels = f.getIncidentEdges(e);
				// The EdgeRoute array of the original edge must be at least as long as the labels
				// of the mapped edge, because label i is paired with entry i.
				EdgeRoute[] els = (EdgeRoute[]) labelKey.get(original);
				EdgeBends bbs = f.getEdgeLayout(e);
				NodeLayout srcBounds = f.getNodeLayout(e.getSourceNode());
				NodeLayout tgtBounds = f.getNodeLayout(e.getTargetNode());
				for(int i = 0; i < labels.length; i++) {
					EdgeRoute ls = els[i];
					if(ls.getListener().isFixed()) {
						// A fixed label keeps its box and is handed to the strategy as an obstacle.
						labels[i].setGeometry(ls.getGeometry());
						cs2auto.add(labels[i]);
						continue;
					}
					EdgeLabel l = (EdgeLabel) labels[i];
					// The label gets a model that offers the places the EdgeRoute's preferred
					// placement allows; its parameter starts as the one of the EdgeRoute's box.
					l.setBox(new EdgeLayoutCreator(ls,e));
					Object oldData = l.getBox().getKey();
					Geometry lb = l.getBox().createEdgeRoute(
							ls.getSize(),
							bbs,
							srcBounds,
							tgtBounds,
							oldData
						);
					l.setModelParameter(oldData);
					l.setBounds(lb);
					l.setStyle(ls.getListener());
					cs2.add(l);
				}
			}

			// With no movable labels, the strategy gets no context and is not applied.
			if(cs2.isEmpty())
				return;

			this.labelStrategy.setContext(new LabelPlacementContext());
			
			// cs2auto holds the fixed labels, cs2 the labels to place.
			this.labelStrategy.apply(f,cs2auto,cs2);

			// This second pass writes each placed label's final geometry into its EdgeRoute
			// payload. It skips the same fixed entries as the first pass, so the indices stay
			// paired.
			for(EdgeCursor ec = f.getEdgeCursor(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				Edge original = (Edge) f.keyOfLane(e);
				BlockRecord[] labels = f.getIncidentEdges(e);
				EdgeRoute[] els = (EdgeRoute[]) labelKey.get(original);
				for(int i = 0; i < labels.length; i++) {
					EdgeRoute ls = els[i];
					if(ls.getListener().isFixed())
						continue;
					BlockRecord l = labels[i];
					ls.setPayload(l.getBox().createEdgeRoute(
							ls.getSize(),
							f.getEdgeLayout(e),
							f.getNodeLayout(e.getSourceNode()),
							f.getNodeLayout(e.getTargetNode()),
							l.getModelParameter()
						));
				}
			}
		}
	}
