/*
 * Map view over a NodeMap that replaces each stored ItemKey with the object the ItemResolver
 * resolves it to.
 */
package app.layout;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class ConvertingMapper extends ForwardingMap
{
  private final ItemResolver resolver;
  NodeMap provider;

  ConvertingMapper( final ItemResolver resolver, final NodeMap provider )
  {
    this.resolver = resolver;
    this.provider = provider;
  }

  public Object get(final Object key)
  {
    // Any value that is not an ItemKey, including a missing entry, yields null rather than the raw
    // value.
    if( provider.get( key ) instanceof ItemKey )
    {
      final ItemKey itemKey = (ItemKey) provider.get( key );
      return resolver.resolve( itemKey );
    }
    return null;
  }
}
