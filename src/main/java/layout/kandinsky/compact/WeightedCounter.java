/*
 * Holds a group of edges with an int count and an Integer weight, 10 unless set, and prints them
 * as the edges separated by spaces followed by =count[weight].
 */
package layout.kandinsky.compact;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;

public class WeightedCounter {
	private Integer weight = new Integer(10);
	private int count;

	private EdgeGroup nodes;

	public WeightedCounter() {
		nodes = new EdgeGroup();
	}
	
	
	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	
	public Integer getWeight() {
		return weight;
	}

	
	public void setCount(int count) {
		this.count = count;
	}

	
	public int getCount() {
		return count;
	}
	
	
	public void addNode(Edge e) {
		nodes.add(e);
	}
	
	
	public EdgeCursor cursor() {
		return nodes.cursor();
	}
	
	
	/**
	 * Two less than the number of edges, so negative for fewer than two.
	 */
	public int getAdjustedSize() {
	  int result = nodes.size() - 2;
		return result;
	}
	
	
	public String toString() {
		String text = "";
		EdgeCursor ecur = this.cursor();
		while (ecur.valid()) {
			Edge e = ecur.edge();
			text = text + e + " ";
			ecur.next();
		}
		text = text + "=" + count + "[" + weight + "]";
		return text;		
	}

}
