/*
 * Map view that turns a Node2 into its TraceMapper node key, then reads the original provider with
 * that key.
 */
package app.layout;

import app.graph.Node2;
import app.graph.NodeMap;
import app.util.ForwardingMap;

class NodeProviderMapper extends ForwardingMap
{
  private final TraceMapper traceMapper;
  private final NodeMap originalProvider;

  NodeProviderMapper( final TraceMapper traceMapper, final NodeMap originalProvider )
  {
    this.traceMapper = traceMapper;
    this.originalProvider = originalProvider;
  }

  public Object get(final Object key)
  {
    Object itemKey = null;
    if( key instanceof Node2 )
    {
      itemKey = TraceMapper.getNodeKeys( traceMapper ).get( key );
      // Unmapped nodes and keys that are not nodes give null. Without an original provider, the
      // node key itself is returned.
      if( itemKey != null )
      {
        return originalProvider == null ? itemKey : originalProvider.get( itemKey );
      }
    }
    return null;
  }
}
