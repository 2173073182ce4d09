/*
 * Data sink whose lookup maps Edge keys through the TraceMapper's lane keys. Keys of any other
 * type yield null.
 */
package app.layout;

import app.graph.Edge;
import app.graph.EdgeMap;

class MappedLookup extends DelegatingDataSink
{
  private final TraceMapper owner;

  MappedLookup( final TraceMapper owner, final EdgeMap laneKeyProvider )
  {
    super( owner, laneKeyProvider );
    this.owner = owner;
  }

  Object lookup(final Object key)
  {
    return key instanceof Edge ? TraceMapper.getLaneKeys( owner ).get( key ) : null;
  }
}
