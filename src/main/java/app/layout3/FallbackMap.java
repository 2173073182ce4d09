/*
 * Looks a key up first in the context's edge layout map, when that map exists and holds a non-null
 * value for it, and otherwise in the context's edge layout table.
 */
package app.layout3;

import app.util.ForwardingMap;

class FallbackMap extends ForwardingMap
{
	private final SeriesParallelContext context;
	
	FallbackMap(SeriesParallelContext aContext)
	{
		context = aContext;
	}

	public Object get(Object arg)
	{
		if (SeriesParallelContext.getEdgeLayoutMap(context) != null)
		{
			if (SeriesParallelContext.getEdgeLayoutMap(context).get(arg) != null)
			{
				return SeriesParallelContext.getEdgeLayoutMap(context).get(arg);
			}
			else
			{
				return SeriesParallelContext.getEdgeLayoutTable(context).get(arg);
			}
		}
		return SeriesParallelContext.getEdgeLayoutTable(context).get(arg);
	}
	
	
}
