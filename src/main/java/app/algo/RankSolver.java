package app.algo;

import java.util.ArrayList;
import java.util.HashMap;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;

/**
 * Assigns integer ranks to the nodes of an acyclic graph so that every edge spans at least its
 * minimum length, rank(target) - rank(source) &gt;= minLength(edge), and the sum of
 * weight(edge) * (rank(target) - rank(source)) over all edges is as small as possible.
 * <p>
 * Each connected component is solved on its own with the network simplex method: a longest-path
 * ranking gives a first feasible solution, a spanning tree of tight edges (edges that span exactly
 * their minimum length) is grown from it, and tree edges whose cut value is negative are exchanged
 * for the non-tree edge of least slack across the same cut until no cut value is negative. The
 * ranks of each component start at 0. Self-loops are ignored; parallel edges act as one edge with
 * the sum of their weights and the largest of their minimum lengths. Weights and minimum lengths
 * are read with getInt; a null map gives every edge weight 1 or minimum length 1.
 */
public class RankSolver {
  /**
   * The number of tree edges with a negative cut value compared before one leaves the tree.
   */
  private static final int SEARCH = 30;

  private RankSolver() {
  }

  /**
   * Ranks the nodes and returns the number of ranks used, the largest rank plus one (0 for an empty
   * graph). When maxDuration milliseconds have passed, the solver stops improving and keeps the
   * feasible ranking it has reached.
   *
   * @throws IllegalArgumentException if the graph has a directed cycle
   */
  public static int solve(Graph graph, IntMap rank, NodeMap weights, NodeMap minLengths,
      long maxDuration) {
    long now = System.currentTimeMillis();
    long deadline = maxDuration > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + maxDuration;
    int[] local = new int[graph.nodeCount()];
    int used = 0;
    NodeCollection[] components = GraphConnectivity.connectedComponents(graph);
    for (int p = 0; p < components.length; p++) {
      Node2[] members = components[p].toNodeArray();
      for (int i = 0; i < members.length; i++) {
        local[members[i].index()] = i;
      }
      Simplex simplex = new Simplex(members, local, weights, minLengths);
      simplex.run(deadline);
      for (int i = 0; i < members.length; i++) {
        rank.setInt(members[i], simplex.rank[i]);
        used = Math.max(used, simplex.rank[i] + 1);
      }
    }
    return used;
  }

  /**
   * Same as {@link #solve(Graph, IntMap, NodeMap, NodeMap, long)} without a time limit.
   */
  public static int solve(Graph graph, IntMap rank, NodeMap weights, NodeMap minLengths) {
    return solve(graph, rank, weights, minLengths, Long.MAX_VALUE);
  }

  /**
   * Same as {@link #solve(Graph, IntMap, NodeMap, NodeMap)}.
   */
  public static int assign(Graph graph, IntMap rank, NodeMap weights, NodeMap minLengths) {
    return solve(graph, rank, weights, minLengths);
  }

  /**
   * The network simplex method on one connected component, with nodes and merged edges numbered
   * locally.
   */
  private static final class Simplex {
    final int n;
    final int m;
    final int[] tail;
    final int[] head;
    final int[] length;
    final long[] weight;
    final int[][] incident;
    final int[] rank;
    final boolean[] treeEdge;
    final int[] parentEdge;
    final int[] low;
    final int[] lim;
    final int[] nodeByLim;
    final int[] position;
    final int[] stack;
    final long[] cut;

    Simplex(Node2[] members, int[] local, NodeMap weights, NodeMap minLengths) {
      n = members.length;
      HashMap merged = new HashMap();
      ArrayList tails = new ArrayList();
      ArrayList heads = new ArrayList();
      ArrayList lengths = new ArrayList();
      ArrayList edgeWeights = new ArrayList();
      for (int i = 0; i < n; i++) {
        for (Edge e = members[i].firstOutEdge(); e != null; e = e.nextOutEdge()) {
          if (e.isSelfLoop()) {
            continue;
          }
          int t = local[e.target().index()];
          int len = minLengths == null ? 1 : minLengths.getInt(e);
          long w = weights == null ? 1 : weights.getInt(e);
          Long key = Long.valueOf((long)i * n + t);
          Integer index = (Integer)merged.get(key);
          if (index == null) {
            merged.put(key, Integer.valueOf(tails.size()));
            tails.add(Integer.valueOf(i));
            heads.add(Integer.valueOf(t));
            lengths.add(Integer.valueOf(len));
            edgeWeights.add(Long.valueOf(w));
          } else {
            int k = index.intValue();
            lengths.set(k, Integer.valueOf(Math.max(len, ((Integer)lengths.get(k)).intValue())));
            edgeWeights.set(k, Long.valueOf(w + ((Long)edgeWeights.get(k)).longValue()));
          }
        }
      }
      m = tails.size();
      tail = new int[m];
      head = new int[m];
      length = new int[m];
      weight = new long[m];
      int[] degree = new int[n];
      for (int e = 0; e < m; e++) {
        tail[e] = ((Integer)tails.get(e)).intValue();
        head[e] = ((Integer)heads.get(e)).intValue();
        length[e] = ((Integer)lengths.get(e)).intValue();
        weight[e] = ((Long)edgeWeights.get(e)).longValue();
        degree[tail[e]]++;
        degree[head[e]]++;
      }
      incident = new int[n][];
      for (int v = 0; v < n; v++) {
        incident[v] = new int[degree[v]];
        degree[v] = 0;
      }
      for (int e = 0; e < m; e++) {
        incident[tail[e]][degree[tail[e]]++] = e;
        incident[head[e]][degree[head[e]]++] = e;
      }
      rank = new int[n];
      treeEdge = new boolean[m];
      parentEdge = new int[n];
      low = new int[n];
      lim = new int[n];
      nodeByLim = new int[n + 1];
      position = new int[n];
      stack = new int[n];
      cut = new long[m];
    }

    void run(long deadline) {
      initialRanks();
      tightTree();
      number(0, -1, 1);
      for (int l = 1; l <= n; l++) {
        int child = nodeByLim[l];
        if (parentEdge[child] >= 0) {
          cut[parentEdge[child]] = cutValue(child);
        }
      }
      // a generous bound on the exchanges guards against exchanges that go round in circles
      long limit = 100L * (n + m) + 100;
      int searchFrom = 0;
      for (long iteration = 0; iteration < limit && m > 0; iteration++) {
        if (System.currentTimeMillis() > deadline) {
          break;
        }
        // of the next SEARCH tree edges with a negative cut value, searching on from the last one
        // taken, the one with the most negative value
        int leave = -1;
        int found = 0;
        for (int k = 0; k < m && found < SEARCH; k++) {
          int e = (searchFrom + k) % m;
          if (treeEdge[e] && cut[e] < 0) {
            found++;
            if (leave < 0 || cut[e] < cut[leave]) {
              leave = e;
            }
          }
        }
        if (leave < 0) {
          break;
        }
        searchFrom = leave + 1;
        int enter = enteringEdge(leave);
        if (enter < 0) {
          break;
        }
        exchange(leave, enter);
      }
      int min = Integer.MAX_VALUE;
      for (int v = 0; v < n; v++) {
        min = Math.min(min, rank[v]);
      }
      for (int v = 0; v < n; v++) {
        rank[v] -= min;
      }
    }

    /**
     * Ranks each node at the longest path to it, taking the nodes in topological order.
     */
    private void initialRanks() {
      int[] inDegree = new int[n];
      for (int e = 0; e < m; e++) {
        inDegree[head[e]]++;
      }
      int[] queue = new int[n];
      int count = 0;
      for (int v = 0; v < n; v++) {
        if (inDegree[v] == 0) {
          queue[count++] = v;
        }
      }
      for (int i = 0; i < count; i++) {
        int v = queue[i];
        for (int k = 0; k < incident[v].length; k++) {
          int e = incident[v][k];
          if (tail[e] == v) {
            rank[head[e]] = Math.max(rank[head[e]], rank[v] + length[e]);
            if (--inDegree[head[e]] == 0) {
              queue[count++] = head[e];
            }
          }
        }
      }
      if (count < n) {
        throw new IllegalArgumentException("The graph has a directed cycle");
      }
    }

    private int slack(int e) {
      return rank[head[e]] - rank[tail[e]] - length[e];
    }

    /**
     * Grows a spanning tree of tight edges from node 0. While it does not span the component, the
     * ranks of the tree nodes are shifted by the least slack of an edge with one end in the tree,
     * which makes that edge tight and keeps every edge feasible.
     */
    private void tightTree() {
      boolean[] inTree = new boolean[n];
      int[] treeNodes = new int[n];
      int size = 0;
      inTree[0] = true;
      treeNodes[size++] = 0;
      while (true) {
        for (int i = 0; i < size; i++) {
          int v = treeNodes[i];
          for (int k = 0; k < incident[v].length; k++) {
            int e = incident[v][k];
            int other = tail[e] == v ? head[e] : tail[e];
            if (!inTree[other] && slack(e) == 0) {
              treeEdge[e] = true;
              inTree[other] = true;
              treeNodes[size++] = other;
            }
          }
        }
        if (size == n) {
          return;
        }
        int best = -1;
        for (int e = 0; e < m; e++) {
          if (inTree[tail[e]] != inTree[head[e]] && (best < 0 || slack(e) < slack(best))) {
            best = e;
          }
        }
        int delta = inTree[tail[best]] ? slack(best) : -slack(best);
        for (int i = 0; i < size; i++) {
          rank[treeNodes[i]] += delta;
        }
      }
    }

    /**
     * Numbers the subtree of the tree below the root in postorder from the given number on: lim is
     * a node's number and low the smallest number in its subtree, so a node lies in the subtree of
     * v exactly when low(v) &lt;= lim(node) &lt;= lim(v). Also records each node's tree edge towards
     * the root. Returns the number after the last one used.
     */
    private int number(int root, int rootEdge, int first) {
      int top = 0;
      int next = first;
      stack[0] = root;
      parentEdge[root] = rootEdge;
      position[root] = 0;
      low[root] = next;
      while (top >= 0) {
        int v = stack[top];
        if (position[v] < incident[v].length) {
          int e = incident[v][position[v]++];
          if (!treeEdge[e] || e == parentEdge[v]) {
            continue;
          }
          int child = tail[e] == v ? head[e] : tail[e];
          parentEdge[child] = e;
          position[child] = 0;
          low[child] = next;
          stack[++top] = child;
        } else {
          lim[v] = next;
          nodeByLim[next] = v;
          next++;
          top--;
        }
      }
      return next;
    }

    /**
     * Replaces the leaving tree edge by the entering edge. The side of the leaving edge away from
     * the root moves by the entering edge's slack, which makes the entering edge tight. Only the
     * cut values of the tree edges on the cycle that the entering edge closes change: each gains or
     * loses the leaving edge's cut value. Only the subtree of the cycle's top node is renumbered.
     */
    private void exchange(int leave, int enter) {
      int delta = slack(enter);
      if (delta > 0) {
        int below = lim[tail[leave]] < lim[head[leave]] ? tail[leave] : head[leave];
        int shift = below == tail[leave] ? -delta : delta;
        for (int l = low[below]; l <= lim[below]; l++) {
          rank[nodeByLim[l]] += shift;
        }
      }
      long value = cut[leave];
      int top = climb(tail[enter], head[enter], value, true);
      climb(head[enter], tail[enter], value, false);
      cut[enter] = -value;
      cut[leave] = 0;
      treeEdge[leave] = false;
      treeEdge[enter] = true;
      number(top, parentEdge[top], low[top]);
    }

    /**
     * Walks the tree from v towards the root until the subtree reached holds w, adding the value to
     * the cut of each tree edge passed that points the way of the walk (when forward) and
     * subtracting it from the others. Returns the node where the walk stops.
     */
    private int climb(int v, int w, long value, boolean forward) {
      while (!(low[v] <= lim[w] && lim[w] <= lim[v])) {
        int e = parentEdge[v];
        boolean along = v == tail[e] ? forward : !forward;
        cut[e] += along ? value : -value;
        v = lim[tail[e]] > lim[head[e]] ? tail[e] : head[e];
      }
      return v;
    }

    /**
     * Returns the cut value of the tree edge above the child: the weight of the edges that cross
     * from the tail side to the head side of that edge's cut, less the weight of those crossing back.
     * It is built from the child's own edges and the cut values of the tree edges below it.
     */
    private long cutValue(int child) {
      int up = parentEdge[child];
      int parent = tail[up] == child ? head[up] : tail[up];
      boolean childIsTail = tail[up] == child;
      long value = weight[up];
      for (int k = 0; k < incident[child].length; k++) {
        int e = incident[child][k];
        boolean outgoing = tail[e] == child;
        int other = outgoing ? head[e] : tail[e];
        if (other == parent) {
          continue;
        }
        boolean pointsToHead = outgoing == childIsTail;
        value += pointsToHead ? weight[e] : -weight[e];
        if (treeEdge[e]) {
          value += pointsToHead ? -cut[e] : cut[e];
        }
      }
      return value;
    }

    /**
     * Returns the non-tree edge of least slack that crosses the cut of the leaving edge from its
     * head side to its tail side, or -1 if there is none.
     */
    private int enteringEdge(int leave) {
      int v = tail[leave];
      int w = head[leave];
      int below = v;
      boolean flip = false;
      if (lim[v] > lim[w]) {
        below = w;
        flip = true;
      }
      // every candidate has exactly one end in the subtree below the leaving edge
      int best = -1;
      for (int l = low[below]; l <= lim[below]; l++) {
        int node = nodeByLim[l];
        for (int k = 0; k < incident[node].length; k++) {
          int e = incident[node][k];
          if (treeEdge[e]) {
            continue;
          }
          boolean tailBelow = low[below] <= lim[tail[e]] && lim[tail[e]] <= lim[below];
          boolean headBelow = low[below] <= lim[head[e]] && lim[head[e]] <= lim[below];
          if (flip == tailBelow && flip != headBelow && (best < 0 || slack(e) < slack(best))) {
            best = e;
          }
        }
      }
      return best;
    }
  }
}
