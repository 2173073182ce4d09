package app.layout.tree;

import java.util.Comparator;

import app.geom.Bounds;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * Abstract port constraint object.
 * 
 * Constraints can be applied at resizing and/or repositioning time.
 * 
 */
abstract class ConstraintPass {
	// enabled/disabled state of the object
	private boolean enabled = false;
	/**
	 * orders must hold at least two arrays, one for the left marks at index and one for the right
	 * marks at secondIndex.
	 */
	int index = 0;
	int secondIndex = 1;
	

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean on) {
		enabled = on;
	}
	
	/**
	 * Adjust node size depending on the constraints settings and the order
	 * arrays, making spaces for constraint nodes.
	 */
	abstract void applyConstraint(Node2 v, OrderArray left,
			OrderArray right, OrderArray[] orders,  LayoutState state);

					   
		   
	/**
	 * Resize node.
	 */		
	abstract void adjustSize(Node2 v, Bounds size, LayoutState state);

	
	abstract int getPriority();

	/**
	 * Pass the comparator on to the options, unless this pass is enabled
	 * and the node has no comparator in the state table.
	 * 
	 * @param graph
	 * @param v
	 * @param inner
	 */
	protected void applyComparator(
			LayoutState graph, Node2 v, Comparator inner) {
		NodeMap table = graph.getTable();	
		// The table comparator is only checked for presence. When this pass is enabled and the
		// node has none, the call does nothing.
		Comparator outer = 
			table == null || table.get(v) == null 
			? null : (Comparator)table.get(v);
				
			if (outer == null && isEnabled())
				return;
			
			graph.getOptions().setComparator(v, null, inner);
				
	}
	
	
	/**
	 * Mark the entries of both order arrays with this pass's priority
	 * while they exceed the opposite bound, capping them to it.
	 * 
	 */
	public void mergeOrders(int right, int left, OrderArray leftOrderArray, OrderArray rightOrderArray, OrderArray[] orders) {
		
		int ub;
		
		// Stops at the first entry not above the opposite bound, even if later entries exceed it.
		// Unset Integer.MAX_VALUE entries are capped too.
		for (ub = left; 
			ub < leftOrderArray.size() 
				&& right < leftOrderArray.get(ub); 
		ub++) {
			orders[index].set(ub, getPriority()); 
			// Inside the loop right is below the entry, so the entry always becomes right, e.g.
			// entries 5, 7, 1 with right 2 become 2, 2, 1.
			leftOrderArray.set(ub, 
					Math.min(right, leftOrderArray.get(ub)));
		}
		
		// now for the right array			
		for (ub = right; 
			ub < rightOrderArray.size() 
				&& left < rightOrderArray.get(ub); 
		ub++) {
			orders[secondIndex].set(ub, getPriority());
			rightOrderArray.set(ub, Math.min(left, rightOrderArray.get(ub)));
		}
				
	}

	

}
