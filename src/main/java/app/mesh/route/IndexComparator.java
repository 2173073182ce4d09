/*
 * Orders edges around a set vertex, ascending by the key stored for each edge's other endpoint.
 * setVertex and setKeys must be called before compare.
 */
package app.mesh.route;

import java.util.Comparator;

class IndexComparator implements Comparator {

	private app.graph.Node2 vertex;
	private int[] keys;

	public void setVertex(app.graph.Node2 vertex) {
		this.vertex = vertex;
	}

	public void setKeys(int[] keys) {
		this.keys = keys;
	}

	public int compare(Object o1, Object o2) {
		app.graph.Edge e1 = (app.graph.Edge)o1;
		app.graph.Edge e2 = (app.graph.Edge)o2;
		int l = this.keys[e1.opposite(vertex).index()];
		int r = this.keys[e2.opposite(vertex).index()];
		if(l < r)
			return -1;
		else if(l > r)
			return 1;
		else
			return 0;
	}
}
