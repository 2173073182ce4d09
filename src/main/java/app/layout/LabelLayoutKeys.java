/*
 * Shared string keys for looking up label layout data; each key is built once by a static helper
 * when the interface is initialised.
 */
package app.layout;

public interface LabelLayoutKeys {
	Object edgeLabelKey = initEdgeLabelKey();
	Object nodeLabelKey = initNodeLabelKey();
	Object ignoreLabelKey = initIgnoreLabelKey();
	/**
	 * Alias: the node ignore key is the same object as ignoreLabelKey, so both keys find the same
	 * data.
	 */
	Object ignoreNodeLabelKey = ignoreLabelKey;

	static Object initEdgeLabelKey() {
		return "LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
	}

	static Object initNodeLabelKey() {
		return "LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY";
	}

	static Object initIgnoreLabelKey() {
		return "y.layout.LabelLayoutKeys.IGNORE_LABEL_KEY";
	}
}
