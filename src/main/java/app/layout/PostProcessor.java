package app.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Hands the label layout data of a graph to a layout with the preferred placements that
 * {@link #process(BlockListener)} gives: run puts copies of the labels in place of the originals,
 * and restore writes the boxes the layout gave the copies back to the originals and puts the
 * originals back in place.
 */
public class PostProcessor {
	private final Object key;
	private NodeMap original;
	private final Map copies = new HashMap();

	/**
	 * Works on the labels under the given key, or under the edge label key for null.
	 */
	public PostProcessor(Object key) {
		this.key = key != null ? key : LabelLayoutKeys.edgeLabelKey;
	}

	/**
	 * Returns the placement of a copied label: a copy of the given one.
	 */
	protected BlockListener process(BlockListener listener) {
		return new BlockListener(listener);
	}

	/**
	 * Does nothing when the graph has no labels under the key.
	 */
	public void run(AbstractGraphLayout graph) {
		this.original = graph.getDataProvider(this.key);
		this.copies.clear();
		if (this.original == null) {
			return;
		}
		graph.setDataProvider(this.key, new ForwardingMap() {
			public Object get(Object item) {
				return copiesOf(item);
			}
		});
	}

	private EdgeRoute[] copiesOf(Object item) {
		EdgeRoute[] labels = (EdgeRoute[]) this.original.get(item);
		if (labels == null) {
			return null;
		}
		EdgeRoute[] copy = (EdgeRoute[]) this.copies.get(labels);
		if (copy == null) {
			copy = new EdgeRoute[labels.length];
			for (int i = 0; i < labels.length; i++) {
				copy[i] = new EdgeRoute(new app.geom.Geometry(labels[i].getGeometry()), process(labels[i].getListener()));
			}
			this.copies.put(labels, copy);
		}
		return copy;
	}

	public void restore(AbstractGraphLayout graph) {
		if (this.original == null) {
			return;
		}
		for (Iterator it = this.copies.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			EdgeRoute[] labels = (EdgeRoute[]) entry.getKey();
			EdgeRoute[] copy = (EdgeRoute[]) entry.getValue();
			for (int i = 0; i < labels.length; i++) {
				labels[i].setPayload(copy[i].getGeometry());
			}
		}
		graph.setDataProvider(this.key, this.original);
		this.original = null;
	}
}
