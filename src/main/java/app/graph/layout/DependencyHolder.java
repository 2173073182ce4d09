/*
 * attach swaps the graph's GROUP_KEY provider for a FallbackLookup built from this holder and the
 * fallback, keeping the original in edgeData, and detach puts that original back; neither does
 * anything when no provider was registered.
 */
package app.graph.layout;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import layout.group.GroupingDataKeys;

class DependencyHolder {
  NodeMap edgeData;
  
  void attach(AbstractGraphLayout layoutGraph, NodeMap fallback) {
    edgeData = layoutGraph.getDataProvider(GroupingDataKeys.GROUP_KEY);
    if (edgeData != null) {
      FallbackLookup lookup = new FallbackLookup(this, fallback);
      layoutGraph.addDataProvider(GroupingDataKeys.GROUP_KEY, lookup);
    }
  }
  
  void detach(AbstractGraphLayout layoutGraph) {
    if (edgeData != null) {
      layoutGraph.addDataProvider(GroupingDataKeys.GROUP_KEY, edgeData);
    }
  }

}
