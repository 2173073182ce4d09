package app.layout;

import app.graph.Edge;
import app.util.ForwardingMap;

/**
 * Provides the target side value of an edge; an edge with an owner gets the
 * owner's value if the target check passes, else <code>null</code>.
 */
class SecondaryFallbackProvider extends ForwardingMap
{
  private final BendConverter bendConverter;

  SecondaryFallbackProvider(BendConverter bendConverter)
  {
    this.bendConverter = bendConverter;
  }

	public Object get(Object key)
	{
    // An edge without an owner is looked up directly. An owned edge must be an Edge and reads its
    // owner's entry only if checkTarget passes; otherwise the result is null, never the edge's own
    // entry.
    Object owner = BendConverter.getEdgeOwners(bendConverter).get(key);
		if(owner == null)
			return BendConverter.getTargetNodeDP(bendConverter).get(key);
		else
		{
			if(BendConverter.checkTarget(bendConverter,(Edge)key, BendConverter.getEdgeOwners(bendConverter)))
				return BendConverter.getTargetNodeDP(bendConverter).get(owner);
			else
				return null;
		}
	}

}
