package app.layout.tree;

import app.algo.DepthFirstSearch;
import app.algo.TreeUtil;
import app.graph.Consumer;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Assigns the nodes of the graph to layers.
 */
class LayerPlacer implements LayoutCallback
{
  
  /**
   * Levels are computed once here. Only the root's level and this node's level are kept, because
   * the int map is disposed right after.
   */
  LayerPlacer(TreePlacer owner, PlacementContext placementHelper,
    AbstractGraphLayout layout, Node2 node)
  {
    this.owner = owner;
    
    context = placementHelper;
    graph = layout;
    this.node = node;
    
    IntMap node2Level = layout.createIntMap();
    this.rootNode = TreeUtil.findRootNode(layout);
    TreeUtil.assignLayers(layout, node2Level);
    levelCount = node2Level.getInt(this.rootNode);
    nodeLevel = node2Level.getInt(node);
    
    layout.disposeIntMap(node2Level);
  }

  
  public void apply(Consumer key, Consumer ready, Consumer policy)
  {
    // A map is created and registered only when no provider exists yet, and release removes only a
    // map created here.
    if (graph.getDataProvider(TreePlacer.KEY) == null)
    {
      layerMap = graph.createIntMap();
      graph.setDataProvider(TreePlacer.KEY, layerMap);
    }
    buildLayer(graph.getDataProvider(TreePlacer.KEY), key);
  }

  
  LayerBuilder buildLayer(NodeMap node2RepresentedLayer, Consumer key)
  {
    int mask = AbstractNodePlacer.mask;
    
    LayerBuilder layerBuilder = new LayerBuilder(owner, graph);
    // The spacing is passed to the builder at this point, so setSpacing must come before apply.
    layerBuilder.setSpacing(spacing);
    // levelCount must be at least 1, since non-root sinks go to layers[levelCount - 1].
    Layer[] layers = new Layer[levelCount]; 
    
    for (int i = 0; i < levelCount; ++i)
    {
      layers[i] = layerBuilder.getLayer(i);
      if (mask != 0)
      {
        break;
      }
    }

    // collect the nodes by a depth first search and visit them in reverse order
    NodeCollection nc = new NodeCollection();
    // For an empty graph the collection stays empty and no node is assigned a layer.
    if (!graph.isEmpty())
    {
      // start at a node without incoming edges, if there is one
      Node2 start = graph.firstNode();
      // Falls back to the first node when every node has an incoming edge, as in a cycle.
      for (NodeCursor cursor = graph.getNodeCursor(); cursor.valid(); cursor.next())
      {
        if (cursor.node().getInDegree() == 0)
        {
          start = cursor.node();
          break;
        }
      }
      DepthFirstSearch dfs = new CollectingDfs(this, nc);
      dfs.setDirected(true);
      dfs.start(graph, start);
    }
    // Reversing the search order lets nodes found later be assigned first, so a node's neighbors
    // should already have layers when it is reached.
    nc.reverse();
    
    for (NodeCursor cursor = nc.nodes(); cursor.valid(); cursor.next())
    {
      Node2 sn = cursor.node();
      Layer layer;
      // The out-degree test comes first, so a root without outgoing edges still goes to the last
      // layer.
      if (sn.getOutDegree() == 0)
      {
        // a node that has no outgoing edges goes to the last layer
        layer = layers[levelCount - 1];
      }
      else if (sn == rootNode)
      {
        // the rootNode goes to the first layer
        layer = layers[0];
      }
      else
      {
        // any other node goes to the layer before the smallest level of its neighbors
        int currentLevel = Integer.MAX_VALUE;
        for (NodeCursor neighborCursor = sn.getNeighbors(); neighborCursor.valid(); neighborCursor.next())
        {
          Node2 neighbor = neighborCursor.node();
          Layer neighborLayer = (Layer) node2RepresentedLayer.get(neighbor);
          // a neighbor not assigned yet, such as the parent, does not count
          if (neighborLayer == null) continue;
          int neighborLevel = neighborLayer.getLevel();
          
          if (neighborLevel < currentLevel)
          {
            currentLevel = neighborLayer.getLevel();
          }
          
          if (mask != 0)
          {
            break;
          }
        }
        // A neighbor at level 0 makes the index -1. Example: neighbors at levels 3 and 5 put the
        // node in layer 2.
        layer = layers[currentLevel - 1];
      }
      
      LayoutResult bounds = context.getNodeBox(sn);
      // The map is updated after each node, so nodes processed later see its layer.
      layer.addNode(sn, new NodeWrapper(owner.config, bounds), owner.config);
      ((IntMap) node2RepresentedLayer).put(sn, layer);
      
      if (mask != 0)
      {
        break;
      }
    }
    return layerBuilder;
  }
  
  
  /**
   * Clearing layerMap makes a second call do nothing.
   */
  public void release()
  {
    if (layerMap != null)
    {
      graph.disposeIntMap(layerMap);
      graph.removeDataProvider(TreePlacer.KEY);
      layerMap = null;
    }
  }

  
  /**
   * Returns the required distance between any two layers.
   */
  public double getSpacing()
  {
    return spacing;
  }

  
  /**
   * Sets the required distance between any two layers.
   */
  public void setSpacing(double spacing)
  {
    this.spacing = spacing;
  }

  
  private IntMap layerMap;
  
  private double spacing;
  private Node2 rootNode;
  
  private PlacementContext context;
  private AbstractGraphLayout graph;
  private Node2 node;
  
  private int levelCount;
  private int nodeLevel;
  
  
  private final TreePlacer owner;
}
