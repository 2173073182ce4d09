/*
 * Write-through sink that accepts only Node2 keys: translateKey maps each one through
 * TraceMapper's node-key map, and any other key becomes null, which the parent's set methods skip.
 */
package app.layout;

import app.graph.IntMap;
import app.graph.Node2;

class NodeKeyedSink extends DelegatingDataSink
  {
    private final TraceMapper mapper;

    NodeKeyedSink(TraceMapper mapper, IntMap target2SourceNodeMap)
      {
        super(mapper, target2SourceNodeMap);
        this.mapper = mapper;
      }

    Object translateKey(Object key)
      {
        if (key instanceof Node2)
          {
            return TraceMapper.getNodeKeys(this.mapper).get(key);
          }
        return null;
      }
  }
