package app.layout;

import app.graph.Edge;
import app.util.ForwardingMap;

/**
 * Provides the source side value of an edge; an edge with an owner gets the
 * owner's value if the source check passes, else <code>null</code>.
 */
class SourceFallbackProvider extends ForwardingMap
{
  private final BendConverter bendConverter;

  SourceFallbackProvider(BendConverter bendConverter)
  {
    this.bendConverter = bendConverter;
  }

	public Object get(Object key)
	{
    // An edge without an owner is looked up directly. An owned edge must be an Edge and reads its
    // owner's entry only if checkSource passes; otherwise the result is null, never the edge's own
    // entry.
    Object owner = BendConverter.getEdgeOwners(bendConverter).get(key);
		if(owner == null)
			return BendConverter.getSourceNodeDP(bendConverter).get(key);
		else
		{
			if(BendConverter.checkSource(bendConverter,(Edge)key, BendConverter.getEdgeOwners(bendConverter)))
				return BendConverter.getSourceNodeDP(bendConverter).get(owner);
			else
				return null;
		}
	}
}
