/*
 * Orders edges around a set vertex, descending by the key of each edge's other endpoint, with ties
 * giving 0. setVertex and setKeys must be called first.
 */
package app.mesh.route;

import java.util.Comparator;

class ReverseIndexComparator implements Comparator {

	private app.graph.Node2 vertex;
	private int[] keys;

	public void setVertex(app.graph.Node2 vertex) {
		this.vertex = vertex;
	}

	public void setKeys(int[] keys) {
		this.keys = keys;
	}

	public int compare(Object lhs, Object rhs) {
		app.graph.Edge left = (app.graph.Edge)lhs;
		app.graph.Edge right = (app.graph.Edge)rhs;
		int l = keys[left.opposite(vertex).index()];
		int r = keys[right.opposite(vertex).index()];
		if(l < r)
			return 1;
		else if(l > r)
			return -1;
		else
			return 0;
	}
}
