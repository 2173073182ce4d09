/*
 * Extends EdgeRecord with one extra boolean flag and its accessors.
 */
package app.mesh.route;

public class FlaggedEdgeRecord extends EdgeRecord {

	private boolean flag;

	boolean getFlag() {
		return flag;
	}

	void setFlag(boolean flag) {
		this.flag = flag;
	}
}
