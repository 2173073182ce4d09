package app.layout;

/**
 * A layout algorithm: canLayout tells whether doLayout can process a graph, and doLayout computes
 * the layout in place. The constants are the keys of data providers that layouts read from the
 * graph. The label keys are the LabelLayoutKeys objects.
 */
public interface Keys extends LabelLayoutKeys {
	Object DEFAULT_KEY = "y.layout.Layouter.DEFAULT_KEY";
	Object EDGE_BENDS_KEY = "y.layout.Layouter.EDGE_BENDS_DPKEY";
	Object NODE_ID_KEY = "y.layout.Layouter.NODE_ID_DPKEY";
	Object EDGE_ID_KEY = "y.layout.Layouter.EDGE_ID_DPKEY";
	Object GROUP_KEY = "y.layout.Layouter.GROUP_DPKEY";
	Object NODE_TYPE_KEY = "y.layout.Layouter.NODE_TYPE_DPKEY";
	Object ANCHOR_KEY = "y.layout.Layouter.ANCHOR_DPKEY";
	Object VALUES_KEY = "y.layout.Layouter.VALUES_DPKEY";
	Object LAYER_KEY = "y.layout.Layouter.LAYER_DPKEY";
	Object ORDER_KEY = "y.layout.Layouter.ORDER_DPKEY";

	/**
	 * Returns false when doLayout cannot process the graph.
	 */
	boolean canLayout(AbstractGraphLayout graph);

	void doLayout(AbstractGraphLayout graph);
}
