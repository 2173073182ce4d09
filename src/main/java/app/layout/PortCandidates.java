package app.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ports a node offers to the ends of its edges, each with the number of ends it can take.
 * Sets are stored per node under KEY.
 */
public class PortCandidates {
	public static final Object KEY = "y.layout.PortCandidateSet.NODE_DP_KEY";
	public static final Object LABEL_KEY = KEY;

	private final List entries = new ArrayList();

	/**
	 * Adds a port that any number of edge ends may share.
	 */
	public void add(Port port) {
		add(port, Integer.MAX_VALUE);
	}

	public void add(Port port, int connections) {
		this.entries.add(new CandidateEntry(port, connections));
	}

	/**
	 * The entries in the order they were added, as PortCandidate instances.
	 */
	public Iterator candidates() {
		return this.entries.iterator();
	}

	public Iterator getCandidate() {
		return candidates();
	}

	public Iterator getCandidates() {
		return candidates();
	}
}
