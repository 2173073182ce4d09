/*
 * Answers boolean lookups by reading the Endpoint stored under the key and reporting whether it is
 * a start endpoint.
 */
package app.layout.core2;

import app.graph.IntMap;
import app.util.ForwardingMap;

class DataBoolAccessor extends ForwardingMap {
	private final IntMap networkNode2Data;
	private final EndpointLayout owner;
	
	DataBoolAccessor(EndpointLayout owner, IntMap networkNode2Data) {
		this.owner = owner;
		this.networkNode2Data = networkNode2Data;
	}
	
	@Override
	public boolean getBool(Object key) {
		// The cast requires every looked-up key to hold an Endpoint.
		Endpoint endpoint = (Endpoint)networkNode2Data.get(key);
		return endpoint.isStart();
	}
}
