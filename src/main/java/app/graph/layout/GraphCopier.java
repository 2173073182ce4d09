/*
 * Rebuilds the edges of a source layout graph in a target graph and returns a group of every edge
 * it creates, merging source nodes that share a center into one target node. A source node whose
 * center is a key of nodeMap is tied to the target node stored there: a degree-one node is
 * replaced by it and its edge end is pinned to the center, while a busier node gets its own copy
 * joined to the stored node by one connector edge. copyGraph drives the work, with init and
 * cleanup setting up and releasing the per-call state that mapNode and copyNode use.
 */
package app.graph.layout;

import java.util.HashMap;
import java.util.Map;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Group;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.geom.Point2D2;
import app.layout.PortConstraintKeys;
import app.route.connector.RouterState;

/**
 * Copies the edges of a source graph into a target graph. Nodes are identified
 * by their centers, so source nodes with the same center share one copy.
 */
class GraphCopier {
    
  private final Map copiedNodes;
  private Map nodeMap;
  private AbstractGraphLayout sourceGraph;
  private AbstractGraphLayout targetGraph;
  /**
   * Per-call node map of the target graph marking stored nodes handed out for degree-one sources;
   * it is disposed in cleanup.
   */
  private IntMap selectionAttr;
  private Consumer edgeAttr;
  private EdgeGroup createdEdges;

  private GraphCopier() {
    super();
    copiedNodes = new HashMap();
  }
  
  private void init(AbstractGraphLayout targetGraph, AbstractGraphLayout sourceGraph, Map nodeMap) {
    this.sourceGraph = sourceGraph;
    this.targetGraph = targetGraph;
    this.nodeMap = nodeMap;
    createdEdges = new EdgeGroup();
    selectionAttr = targetGraph.createNodeMap();
    edgeAttr = null;
  }
  
  private void cleanup() {
    copiedNodes.clear();
    targetGraph.disposeNodeMap(selectionAttr);
    edgeAttr = null;
    sourceGraph = null;
    targetGraph = null;
    nodeMap = null;
  }

  EdgeGroup copyGraph(AbstractGraphLayout targetGraph, AbstractGraphLayout sourceGraph, Map nodeMap, Map groupMap) {
  	int flag = RouterState.flag;
    init(targetGraph, sourceGraph, nodeMap);
    Group sourceGroup;
    Group targetGroup;
    // Group values are written only when the target graph supplies both source and target group
    // data as Group instances; otherwise both stay null and groupMap is never read.
    if (this.targetGraph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY) instanceof Group &&
      this.targetGraph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY) instanceof Group)
    {
      sourceGroup = (Group)this.targetGraph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
      targetGroup = (Group)this.targetGraph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
      if(flag != 0) {
    	  sourceGroup = null;
    	  targetGroup = null;
      }
    } else {
      sourceGroup = null;
      targetGroup = null;
    }
    
    EdgeCursor ec = sourceGraph.edges();
    for (; ec.ok(); ) {
      Edge e = ec.edge();
      Node2 sourceNode = mapNode(e.source());
      Node2 targetNode = mapNode(e.target());
      Edge copy = targetGraph.createEdge(sourceNode, targetNode);
      createdEdges.add(copy);
      if(flag != 0) return this.createdEdges;
          // Example: a degree-one source node at (5,5) with a nodeMap entry maps to the stored
          // node, so this edge's source point is set to (5,5) and, given a groupMap, its source
          // group becomes groupMap.get((5,5)).
          if (this.selectionAttr.getBool(sourceNode)) {
              Point2D2 p = sourceGraph.getCenter(e.source());
              targetGraph.setAbsoluteSourcePoint(copy, p);
              if(groupMap != null && sourceGroup != null)
            	  sourceGroup.set(copy, groupMap.get(p));
          }
          if (this.selectionAttr.getBool(targetNode)) {
              Point2D2 p = sourceGraph.getCenter(e.target());
              targetGraph.setAbsoluteTargetPoint(copy, p);
              if(groupMap != null && targetGroup != null)
            	  targetGroup.set(copy, groupMap.get(p));
          }
      ec.next();
    }
    // cleanup does not clear createdEdges, so the returned group still holds the copies and the
    // connector edges.
    cleanup(); 
    return this.createdEdges;
  }
  
  private Node2 mapNode(Node2 node) {
    final Point2D2 center = this.sourceGraph.getCenter(node);
    
    if (this.nodeMap != null && this.nodeMap.containsKey(center)) {
      // A degree-one node is replaced by the stored node itself, which is marked so the calling
      // edge pins its end to the center.
      if (node.degree() == 1) {
        Node2 copy = (Node2)this.nodeMap.get(center);        
        this.selectionAttr.setBool(copy, true);
        return copy;
      } else if (copiedNodes.containsKey(center)) {
        return (Node2)copiedNodes.get(center);
      } else {
        Node2 newNode = copyNode(node);
        Node2 copy = (Node2)this.nodeMap.get(center);
        Edge newEdge = this.targetGraph.createEdge(newNode, copy);
        this.targetGraph.setAbsoluteTargetPoint(newEdge, center);
        this.createdEdges.add(newEdge);
        return newNode;
      }
    }
    
    return copyNode(node);
  }
  
  /**
   * Creates at most one target node per center, placed at that center; a repeated center returns
   * the earlier copy.
   */
  private Node2 copyNode(Node2 node) {
    final Point2D2 center = this.sourceGraph.getCenter(node);
    
    if (this.copiedNodes.containsKey(center)) {
      return (Node2)this.copiedNodes.get(center);
    }
    final Node2 newNode = this.targetGraph.createNode();
    this.targetGraph.setCenter(newNode, center);
    this.copiedNodes.put(center, newNode);
    return newNode;
  }

  // Lets other classes of this package create an instance.
  GraphCopier(AccessMarker access) {
    this();
  }
}
