package layout.group;

import app.graph.Bucket;

class NodeSlots {
	Bucket layers = new Bucket();
	Bucket nodes = new Bucket();
	Bucket edges = new Bucket();
	/**
	 * Each field holds its own Bucket instance, so the four are never shared.
	 */
	Bucket groups = new Bucket();
}
