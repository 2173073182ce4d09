/*
 * Layers writable values over the node map a graph holds under a key: writes go to a new map made
 * by the graph, and reads look there first before falling back to the registered map. When no map
 * is registered and inheritValues is false, the constructor can leave the instance absent, so
 * reads give null or 0 and writes are dropped. commit should come last, because it disposes the
 * overlay and then restores the key's original map, or removes the key if none existed.
 */
package app.layout2;

import app.graph.Consumer;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * This map gives write access to a new map.
 * If queried for a value of a node not in the new map,
 * the value of the old map is returned.
 **/
class
OverlayMap
extends ForwardingMap
{
  private Graph base;

  private Object key;

  private boolean intMode;

  private Consumer overlay;

  private NodeMap fallback;

  private boolean absent;

  OverlayMap(Graph graph,Object key,boolean intMode,boolean inheritValues)
  {
    super();
    int abort=RunState.status;

    this.base=graph;
    this.key=key;
    this.intMode=intMode;

    // Null means nothing is registered under key, so reads see only the overlay.
    fallback=graph.getNodeMap(key);
    if(fallback==null&&!inheritValues)
    {
      absent=true;
      if(abort==0)
      {
        return;
      }
    }

    absent=false;

    if(intMode)
    {
      overlay=graph.createIntMap();
      if(abort!=0)
      {
        overlay=graph.createEdgeMap();
      }
    }
    else
    {
      overlay=graph.createEdgeMap();
    }
  }

  boolean
  isAbsent()
  {
    return absent;
  }

  void
  commit()
  {
    int abort=RunState.status;

    if(absent)
    {
      return;
    }

    if(intMode)
    {
      base.disposeMap((IntMap)overlay);
      if(abort!=0)
      {
        base.disposeMap((EdgeMap)overlay);
      }
    }
    else
    {
      base.disposeMap((EdgeMap)overlay);
    }

    // With a saved map, the key is pointed back at it; otherwise the key's map is removed.
    if(fallback!=null)
    {
      base.setNodeMap(key,fallback);
      if(abort==0)
      {
        return;
      }
    }
    base.removeNodeMap(key);
  }

  public Object
  get(Object node)
  {
    if(absent)
    {
      return null;
    }

    if(fallback!=null)
    {
      Object value=overlay.get(node);
      if(value!=null)
      {
        return value;
      }
      return fallback.get(node);
    }

    return overlay.get(node);
  }

  public int
  getInt(Object node)
  {
    if(absent)
    {
      return 0;
    }

    if(fallback!=null)
    {
      // An overlay entry counts as set only when get returns non-null; otherwise the fallback's
      // int is read.
      if(overlay.get(node)!=null)
      {
        return overlay.getInt(node);
      }
      return fallback.getInt(node);
    }

    return overlay.getInt(node);
  }

  public void
  put(Object node,Object value)
  {
    if(absent)
    {
    }
    else
    {
      overlay.put(node,value);
    }
  }

  public void
  setInt(Object node,int value)
  {
    if(absent)
    {
    }
    else
    {
      overlay.setInt(node,value);
    }
  }

}
