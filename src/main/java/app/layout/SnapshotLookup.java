/*
 * Layers values written through putValue and putFlag over the provider registered under a key when
 * this lookup was built. restore disposes the local int map and then either reinstates that
 * provider or removes the key.
 */
package app.layout;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Temporary map layered over the data provider of a graph.
 * Delegation is performed if lookup fails 
 **/
class SnapshotLookup extends ForwardingMap {
    private Graph owner;
    private Object key;
	private IntMap savedMap;
	private NodeMap savedDP;
	
	SnapshotLookup(final Graph _owner, final Object _k) {
		owner = _owner;
		key = _k;
		// Captured before any replacement, so restore brings back whatever was registered at
		// construction.
		savedDP = _owner.getDataProvider(_k);
		savedMap = _owner.createIntMap();
	}
	
	void restore() {
		owner.disposeIntMap(savedMap);
		if (savedDP!=null) {
			owner.setDataProvider(key,savedDP);
		} else {
			owner.removeDataProvider(key);
		}
	}
	
    public Object get(  Object n) {		
		if (savedDP!=null) {
			final Object lr = savedMap.get(n);
			// A local value wins; the saved provider answers only when nothing was stored here.
			return (lr==null)?savedDP.get(n):lr;
		}
		return savedMap.get(n);		
	}
			
	public boolean getBool( Object e) {
		if (savedDP!=null) {
			final Object lr = savedMap.get(e);
			return (lr==null)?savedDP.getBool(e):savedMap.getBool(e);
		}
		return savedMap.getBool(e);
	}
			    	    
	public void putValue(Object i, Object bounds) {
		savedMap.set(i,bounds);
	}
    
	public void putFlag(Object obj, boolean b) {
		savedMap.setBool(obj,b);
	}
}
