package app.layout;

import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * Wraps an existing provider and translates each key through the
 * mappings of a {@link TraceMapper} before delegating.
 */
class KeyTranslatingProvider implements NodeMap
{
	/**
	 * Keys are translated through the trace mapper before each call. A key with no mapping becomes
	 * null; the delegate is then never asked, and each getter returns its type's default: null, 0,
	 * 0.0 or false.
	 */
	NodeMap delegate;
  private final TraceMapper traceMapper;
	
	KeyTranslatingProvider(TraceMapper traceMapper, NodeMap dp)
	{
    this.traceMapper = traceMapper;
		this.delegate = dp;
	}
	
	/**
	 * @see NodeMap#get(Object)
	 */
	public Object get(Object key)
	{
		Object dpKey = translateKey(key);
		return dpKey != null ? delegate.get(dpKey) : null;
	}

	
	/**
	 * @see NodeMap#getInt(Object)
	 */
	public int getInt(Object key)
	{
		Object dpKey = translateKey(key);
		return dpKey != null ? delegate.getInt(dpKey) : 0;
	}

	
	/**
	 * @see NodeMap#getDouble(Object)
	 */
	public double getDouble(Object key)
	{
		Object dpKey = translateKey(key);
		return dpKey != null ? delegate.getDouble(dpKey) : 0;
	}
	
	
	/**
	 * @see NodeMap#getBool(Object)
	 */
	public boolean getBool(Object key)
	{
		Object dpKey = translateKey(key);
		return dpKey != null ? delegate.getBool(dpKey) : false;
	}
	
	
	/**
	 * Translates nodes, edges, vertex states and style segments through
	 * the mappings of the trace mapper; any other key is returned unchanged.
	 */
	Object translateKey(Object key)
	{
		Object result;
		
		// The first matching type wins. A null key matches none of these, falls through to the
		// else branch, and comes back as null.
		if (key instanceof Node2) {
			result = TraceMapper.getNodeKeys(traceMapper).get(key);
    }
		else if (key instanceof Edge) {
			result = TraceMapper.getLaneKeys(traceMapper).get(key);
		}
		else if (key instanceof NodeLabelLayout) {
			result = TraceMapper.getEdgeOriginals(traceMapper).get(key);
      }else if (
          key instanceof BlockRecord
      )
			result = TraceMapper.getBlockOriginals(traceMapper).get(key);
		else {
			result = key;
		}
		return result;
	}
}
