package app.layout2;

import java.util.HashSet;

import app.algo.EdgeMarking;
import app.algo.GraphChecker;
import app.algo.GraphConnectivity;
import app.algo.TopologicalSort;
import app.algo.RankSolver;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointIterator;
import app.layout.AbstractGraphLayout;
import layout.hierarchic.sameLayer.LayerList;
import layout.hierarchic.sameLayer.LayeredPlacer;
import layout.hierarchic.sameLayer.NodeAction;
import layout.hierarchic.sameLayer.LayoutDataStore;
import app.util.GraphHider;
import app.util.Maps;
import app.util.ScopedIndex;

/**
 * Layerer that removes edges from the graph and assigns the layers with a solver
 * whose running time is limited by a maximum duration.
 */
public class
TimedSolver
implements Layerer,NodeAction
{
  /**
   * A reduced path weight below this counts as zero, so rounding left over after repeated
   * subtraction of doubles does not keep an edge from becoming a candidate.
   */
  private static final double EPSILON=0.001d;

  /**
   * The default means no limit; the value is handed to RankSolver.solve by computeTotal.
   */
  private long maxDuration=Long.MAX_VALUE;

  protected NodeMap weights;

  protected Object config;

  private boolean nested;

  public
  TimedSolver()
  {
    this(null);
  }

  public
  TimedSolver(Object config)
  {
    super();
    this.config=config;
  }

  public boolean
  getNested()
  {
    return nested;
  }

  public void
  setNested(boolean nested)
  {
    this.nested=nested;
  }

  public long
  getMaxDuration()
  {
    return maxDuration;
  }

  public void
  setMaxDuration(long maxDuration)
  {
    // Zero is accepted; only negative durations are rejected.
    if(maxDuration<0)
    {
      throw new IllegalArgumentException("Maximum duration must be non-negative: "+maxDuration);
    }
    this.maxDuration=maxDuration;
  }

  /**
   * Assigns the layers, using the map registered under the configured key as weights, if a key is set.
   * @param graph the layout graph
   * @param layers receives the layers
   * @param inverted receives the edges reversed to point downwards
   * @return the largest value computed over all passes
   */
  public int
  assignLayers(AbstractGraphLayout graph,IntMap layers,EdgeGroup inverted)
  {
    // Without a configured key the solver runs with null weights.
    int layerCount=solveWithWeights(graph,layers,inverted,config!=null?graph.getNodeMap(config):null);
    // The removed edges go back into the graph. Those that now point upwards are reversed and
    // reported; the others keep their direction.
    for(EdgeCursor c=inverted.edgeCursor();c.valid();c.next())
    {
      graph.reInsertEdge(c.edge());
    }
    inverted.clear();
    inverted.addAll(OrderedKey.reversedEdges(graph,layers));
    return layerCount;
  }

  /**
   * Assigns the layers using the given weights.
   * @param graph the layout graph
   * @param layers receives the layers
   * @param inverted receives the removed edges
   * @param weights the weights used by the solver, may be <code>null</code>
   * @return the largest value computed over all passes
   */
  public int
  solveWithWeights(AbstractGraphLayout graph,IntMap layers,EdgeGroup inverted,NodeMap weights)
  {
    // The status is read once here, so later checks in this method use this snapshot.
    int status=RunState.status;

    this.weights=weights;

    IntMap propagationLayers=null;
    EdgeMap treeEdgeMap=null;

    boolean nested=getNested();
    {
      if(nested)
      {
        propagationLayers=graph.createIntMap();
        treeEdgeMap=graph.createEdgeMap();
        if(status!=0)
        {
          propagationLayers=null;
          treeEdgeMap=null;
        }
      }
    }

    int layerCount;
    // Stays 0 when there are no layers; otherwise it holds the largest computeTotal result over
    // all passes.
    int bestEstimate=0;
  layering:
    {
      IntMap levels=graph.createIntMap();
      layerCount=GraphConnectivity.countLayers(graph,levels);
      ScopedIndex scope=new ScopedIndex(graph,levels);
      for(int i=0;i<layerCount;++i)
      {
        scope.put(new Integer(i));
        relaxWithFallback(graph,inverted,propagationLayers,treeEdgeMap);

        bestEstimate=Math.max(bestEstimate,computeTotal(graph,layers));
        if(status!=0)
        {
          break layering;
        }
      }
      scope.close();
      graph.disposeMap(levels);
    }

    // The maps exist only in nested mode, matching the creation above.
    if(nested)
    {
      graph.disposeMap(treeEdgeMap);
      graph.disposeMap(propagationLayers);
    }

    return bestEstimate;
  }

  private void
  relaxWithFallback(AbstractGraphLayout graph,EdgeGroup inverted,IntMap propagationLayers,EdgeMap treeEdgeMap)
  {
    try
    {
      // In nested mode a successful relaxation returns early, so extractMarked runs only when
      // nested mode is off or the status is non-zero.
      if(getNested())
      {
        relaxNestedEdges(graph,inverted,propagationLayers,treeEdgeMap);
        if(RunState.status==0)
        {
          return;
        }
      }
      extractMarked(graph,inverted);
    }
    catch(IllegalArgumentException thw0)
    {
      throw thw0;
    }
  }

  private void
  relaxNestedEdges(AbstractGraphLayout graph,EdgeGroup inverted,IntMap propagationLayers,EdgeMap treeEdgeMap)
  {
    int status=RunState.status;

    try
    {
      // Fewer than two nodes or two edges leaves the graph and the inverted group unchanged.
      if(graph.getNodeCount()<2)
      {
        return;
      }
      if(graph.getEdgeCount()<2)
      {
        return;
      }

      GraphHider nestedEdges=new GraphHider(graph);

      {
        NodeCursor nodes=graph.nodes();
      nodeLoop:
        while(nodes.valid())
        {
          Node2 node=nodes.node();

          {
            EdgeCursor edges=node.edges();
            while(edges.valid())
            {
              Edge edge=edges.edge();
              // Critical edges go straight to the collector and never take part in the parallel
              // edge grouping below.
              boolean isTreeEdge=edge.isSelfLoop();
              if(status!=0)
              {
                // the node cursor was not advanced, so this handles the same node again
                if(isTreeEdge)
                {
                  continue nodeLoop;
                }
                break nodeLoop;
              }
              if(isTreeEdge)
              {
                nestedEdges.addEdge(edge);
              }
              else
              {
                // propagationLayers remembers the first non-critical edge seen for each target. A
                // later edge from the same source to that target joins it: its weight is added to
                // the first edge and treeEdgeMap maps it to the first edge. For example, three
                // parallel edges of weight 1 leave the first edge with weight 3.
                Edge outEdge=(Edge)propagationLayers.get(edge.target());
                if(outEdge!=null&&outEdge.source()==node)
                {
                  treeEdgeMap.setDouble(outEdge,treeEdgeMap.getDouble(outEdge)+edgeWeight(edge));
                  treeEdgeMap.put(edge,outEdge);
                  nestedEdges.addEdge(edge);
                }
                else
                {
                  propagationLayers.put(edge.target(),edge);
                  treeEdgeMap.setDouble(edge,edgeWeight(edge));
                }
              }
              edges.next();
              if(status!=0)
              {
                break;
              }
            }
          }

          nodes.next();
          if(status!=0)
          {
            break;
          }
        }
      }

      HashSet invertedEdgeSet=new HashSet();

      // large graphs use the marking algorithm, small ones the exact collection
      if(graph.getNodeCount()>500)
      {
        EdgeMarking.markPaths(graph,new SetBackedMap(invertedEdgeSet),treeEdgeMap);
        if(status!=0)
        {
          collectCriticalEdges(graph,new SetBackedMap(invertedEdgeSet),treeEdgeMap);
        }
      }
      else
      {
        collectCriticalEdges(graph,new SetBackedMap(invertedEdgeSet),treeEdgeMap);
      }

      {
        nestedEdges.flush();

        EdgeCursor c=graph.edges();
        while(c.valid())
        {
          Edge edge=c.edge();
          // An edge is removed when it is marked itself or when the edge it was grouped with is
          // marked, so parallel edges leave the graph together.
          if(invertedEdgeSet.contains(edge)||invertedEdgeSet.contains(treeEdgeMap.get(edge)))
          {
            graph.removeEdge(edge);
            inverted.add(edge);
          }
          c.next();
          if(status!=0)
          {
            return;
          }
        }
      }
    }
    catch(IllegalArgumentException thw0)
    {
      throw thw0;
    }
  }

  private static void
  collectCriticalEdges(Graph graph,EdgeMap marked,NodeMap treeEdgeMap)
  {
    int status=RunState.status;

    try
    {
      // A trivial graph gets no marks at all.
      if(GraphChecker.isTrivial(graph))
      {
        return;
      }
    }
    catch(IllegalArgumentException thw0)
    {
      throw thw0;
    }

    GraphHider criticalSubGraphEdges=new GraphHider(graph);

    EdgeMap pathWeight=Maps.createDoubleMap();

    // Each edge starts with its accumulated group weight and is unmarked, except critical edges,
    // which are marked from the start.
    EdgeCursor c=graph.edges();
    while(c.valid())
    {
      Edge edge=c.edge();
      try
      {
        pathWeight.setDouble(edge,treeEdgeMap.getDouble(edge));
        marked.setBool(edge,false);
        if(edge.isSelfLoop())
        {
          criticalSubGraphEdges.addEdge(edge);
          marked.setBool(edge,true);
        }
      }
      catch(IllegalArgumentException thw0)
      {
        throw thw0;
      }
      c.next();
      if(status!=0)
      {
        break;
      }
    }

    EdgeGroup toPrune=new EdgeGroup();

  L10:
    for(;;)
    {
      // Each round subtracts the smallest weight in the group from every edge in it. For weights
      // 3, 1 and 2 the minimum is 1, giving 2, 0 and 1, so the edge that reaches zero becomes a
      // prune candidate.
      EdgeGroup outDegreeZero=EdgeMarking.sourceGroup(graph,true);
      if(outDegreeZero.isEmpty())
      {
        break;
      }

      double minimum=Double.MAX_VALUE;
      {
        EdgeCursor zeroCursor=outDegreeZero.cursor();
        while(zeroCursor.valid())
        {
          double d=pathWeight.getDouble(zeroCursor.edge());

          if(d<minimum)
          {
            minimum=d;
          }

          zeroCursor.next();
          if(status!=0)
          {
            break;
          }
        }
      }

      {
        EdgeCursor zeroCursor=outDegreeZero.cursor();
        while(zeroCursor.valid())
        {
          Edge e=zeroCursor.edge();

          double d=pathWeight.getDouble(e)-minimum;
          pathWeight.setDouble(e,d);

          if(d<EPSILON)
          {
            criticalSubGraphEdges.addEdge(e);
            toPrune.add(e);
          }

          zeroCursor.next();
          if(status!=0)
          {
            break L10;
          }
        }
      }
    }

    {
      // Candidates are tried in ValueComparator order over the accumulated weights. Each one is
      // taken out of the collector and is put back and marked only when GraphChecker.isTrivial
      // reports false without it.
      toPrune.sort(new ValueComparator(treeEdgeMap));
      EdgeCursor c2=toPrune.cursor();
      while(c2.valid())
      {
        Edge e=c2.edge();

        try
        {
          criticalSubGraphEdges.removeEdge(e);
          if(status!=0)
          {
            return;
          }
          if(!GraphChecker.isTrivial(graph))
          {
            criticalSubGraphEdges.addEdge(e);
            marked.setBool(e,true);
          }
        }
        catch(IllegalArgumentException thw0)
        {
          throw thw0;
        }

        c2.next();
        if(status!=0)
        {
          break;
        }
      }

      criticalSubGraphEdges.flush();
    }
  }

  /**
   * Returns the weight of the given edge. Subclasses may override this
   * to give edges different weights.
   */
  protected double
  edgeWeight(Edge target)
  {
    // With the default of 1, the weight of an edge group equals the number of parallel edges in
    // it.
    return 1d;
  }

  /**
   * Removes the marked edges from the graph and assigns the layers of the remaining graph.
   * @param graph used for input edges
   * @param layers receives the layers
   * @param removedEdges edges that have been removed
   * @param weights the weights used by the solver
   * @return the value computed by {@link #computeTotal(Graph,IntMap)}
   */
  public int
  computeValue(Graph graph,IntMap layers,EdgeGroup removedEdges,NodeMap weights)
  {
    // Stored for computeTotal, which reads this field.
    this.weights=weights;

    extractMarked(graph,removedEdges);
    return computeTotal(graph,layers);
  }

  /**
   * See {@link #extractMarked(Graph,EdgeGroup)}
   */
  public void
  extractMarked(AbstractGraphLayout graph,EdgeGroup treeBasedNestedEdges)
  {
    extractMarked((Graph)graph,treeBasedNestedEdges);
  }

  /**
   * Removes the edges marked by {@link EdgeMarking#markSources} from the graph.
   * @param graph used for input edges
   * @param treeBasedNestedEdges receives the edges that have been removed
   */
  public void
  extractMarked(Graph graph,EdgeGroup treeBasedNestedEdges)
  {
    int status=RunState.status;

    EdgeMap marked=Maps.createEdgeMap();
    EdgeMarking.markSources(graph,marked);

    EdgeCursor c=graph.edges();
    while(c.valid())
    {
      Edge edge=c.edge();
      try
      {
        if(marked.getBool(edge))
        {
          graph.removeEdge(edge);
          treeBasedNestedEdges.add(edge);
        }
      }
      catch(IllegalArgumentException thw0)
      {
        throw thw0;
      }
      c.next();
      if(status!=0)
      {
        return;
      }
    }
  }

  public int
  computeTotal(Graph graph,IntMap layers)
  {
    // maxDuration bounds the running time of the solver.
    return RankSolver.solve(graph,layers,weights,null,maxDuration);
  }

  /**
   * Computes the length of the longest path.
   * @param graph used for input edges
   * @param levels the level position map assigned to the nodes
   * @return length of the longest path in graph
   */
  public int
  longestPathLength(Graph graph,IntMap levels)
  {
    int status=RunState.status;

    // Levels only propagate forward, so a node's level is final when it is visited only if all its
    // sources come earlier in the sorted order.
    NodeCollection c=TopologicalSort.collectNodes(graph);

    NodeCursor b=c.cursor();
    while(b.valid())
    {
      levels.setInt(b.node(),0);
      b.next();
      if(status!=0)
      {
        break;
      }
    }

    int longest=0;

    b=c.cursor();
    while(b.valid())
    {
      Node2 node=b.node();

      int x=levels.getInt(node);
      if(status!=0)
      {
        return x+longest;
      }

      try
      {
        if(x>longest)
        {
          longest=x;
        }
      }
      catch(IllegalArgumentException thw0)
      {
        throw thw0;
      }

      EdgeCursor edges=node.edges();
      while(edges.valid())
      {
        Edge edge=edges.edge();
        try
        {
          if(x+weights.getInt(edge)>levels.getInt(edge.target()))
          {
            levels.setInt(edge.target(),x+weights.getInt(edge));
          }
        }
        catch(IllegalArgumentException thw0)
        {
          throw thw0;
        }
        edges.next();
        if(status!=0)
        {
          break;
        }
      }
      b.next();
      if(status!=0)
      {
        break;
      }
    }

    // This counts levels, not the highest index: levels 0 to 3 give 4.
    return longest+1;
  }

  protected void
  propagateLevels(Graph graph,IntMap levels,int maxLevel)
  {
    int status=RunState.status;

    // Every value in levels must lie in 0..maxLevel, or the bucket lookup below fails.
    NodeCollection[] buckets=new NodeCollection[maxLevel+1];
    for(int i=0;i<=maxLevel;++i)
    {
      buckets[i]=new NodeCollection();
      if(status!=0)
      {
        break;
      }
    }

    {
      NodeCursor b=graph.nodes();
      while(b.valid())
      {
        buckets[levels.getInt(b.node())].add(b.node());
        b.next();
        if(status!=0)
        {
          break;
        }
      }
    }

  outer:
    for(int i=maxLevel-1;i>=0;--i)
    {
      for(PointIterator b=buckets[i].iterator();b.hasNext();)
      {
        Node2 node=(Node2)b.current();
        if(status!=0)
        {
          break outer;
        }
        if(node.degree()==0)
        {
          b.next();
          continue;
        }

        // Each node may move up to the lowest target level minus the edge weight. For targets at 5
        // and 7 with weights 1 and 2 that is min(4, 5) = 4.
        int minimum=maxLevel; // max: cannot have more
        {
          EdgeCursor edges=node.edges();
          while(edges.valid())
          {
            minimum=Math.min(minimum,levels.getInt(edges.edge().target())-weights.getInt(edges.edge()));
            edges.next();
            if(status!=0)
            {
              break outer;
            }
          }
        }

        try
        {
          if(minimum>levels.getInt(node))
          {
            // A node is raised only when it has at least as many out-edges as in-edges, so the
            // move shortens no fewer edges than it lengthens; a lower minimum never moves it down.
            if(node.outDegree()>=node.inDegree())
            {
              levels.setInt(node,minimum);
            }
          }
        }
        catch(IllegalArgumentException thw0)
        {
          throw thw0;
        }

        b.next();
      }
      if(status!=0)
      {
        break outer;
      }
    }
  }

  // implements the NodeAction interface
  public void
  apply(AbstractGraphLayout graph,LayerList layers,LayoutDataStore context)
  {
    // Placement is delegated to LayeredPlacer, with this solver passed as its layerer.
    new LayeredPlacer(this).apply(graph,layers,context);
  }

}
