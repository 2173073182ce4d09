/*
 * A boolean-only map that lays values written to typeStubs over a NodeMap. put with a boolean
 * writes only to typeStubs. getBool answers from typeStubs when it holds an entry for the key, and
 * from nodeMap otherwise. Every other put and get variant throws UnsupportedOperationException.
 */
package app.layout.grouping;

import app.graph.Consumer;
import app.graph.IntMap;
import app.graph.NodeMap;

class ChainedBoolMap implements Consumer
{
  private final NodeMap nodeMap;
  private final IntMap typeStubs;

  ChainedBoolMap(NodeMap nodeMap, IntMap typeStubs)
  {
    this.nodeMap = nodeMap;
    this.typeStubs = typeStubs;
  }

  public void put(Object key, Object value)
  {
    throw new UnsupportedOperationException();
  }

  public void put(Object key, int value)
  {
    throw new UnsupportedOperationException();
  }

  public void put(Object key, double value)
  {
    throw new UnsupportedOperationException();
  }

  public void put(Object key, boolean value)
  {
    typeStubs.put(key, value);
  }

  public Object get(Object key)
  {
    throw new UnsupportedOperationException();
  }

  public int getInt(Object key)
  {
    throw new UnsupportedOperationException();
  }

  public double getDouble(Object key)
  {
    throw new UnsupportedOperationException();
  }

  // values set on this map take precedence over the underlying map
  public boolean getBool(Object key)
  {
    boolean isStub;
    try {
      // A key counts as set on this map only when typeStubs returns a non-null value for it.
      isStub = typeStubs.get(key) != null;
    } catch (UnsupportedOperationException e) {
      throw e;
    }
    if (isStub) {
      return typeStubs.getBool(key);
    }
    // Keys never written through put fall through to the underlying map.
    return nodeMap.getBool(key);
  }
}
