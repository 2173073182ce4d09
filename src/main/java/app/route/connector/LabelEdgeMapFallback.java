package app.route.connector;

import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/** Returns the value of the edge label map and falls back to the
  * original edge label data provider where that map has no value.
  */
 class LabelEdgeMapFallback extends ForwardingMap
   {
     private final EdgeMap edgeLabelMap;
     private final NodeMap originalEdgeLabelData;

     LabelEdgeMapFallback(EdgeMap edgeLabelMap,NodeMap originalEdgeLabelData)
     {
       this.edgeLabelMap=edgeLabelMap;
       this.originalEdgeLabelData=originalEdgeLabelData;
     }

     public Object get(Object o)
     {
       // A null stored in the edge map looks the same as a missing value, so the original provider
       // is asked. The result is null when both lack a value.
       Object result = edgeLabelMap.get(o);
       if (result!=null) return result;
       if (originalEdgeLabelData!=null) return originalEdgeLabelData.get(o);
       return null;
     }
   }
