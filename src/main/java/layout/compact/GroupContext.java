package layout.compact;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.geom.Bounds;
import app.geom.Insets;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.DefaultGraphLayout;
import app.layout.Keys;
import app.util.GraphCopyFactory;
import app.util.GraphHider;
import app.util.Maps;
import layout.group.GroupingDataKeys;
import layout.group.Guide;

/**
 * Lays out a forest with a tree layouter in tiles: graphs that each fit the tile bounds. Subtrees
 * that do not fit together are cut off into tiles of their own; a node whose subtree goes on in
 * another tile stays in its tile as a leaf, and the edges marked by the NON_TREE_EDGES_DPKEY
 * provider of the tree reduction stage end at stand-ins (see NodeInfo). With an expansion count
 * above 0 a tile also shows that many ancestors of the subtree it holds, and with foreign edges a
 * cut subtree leaves a stand-in linked to the node it hangs from.
 */
public class GroupContext
{
    private final Keys stage;
    private final Bounds tileBounds;
    private ElementMap elementMap = new ElementMap();
    private int expansionCount;
    private boolean foreignEdgeEnabled;
    /**
     * Nothing sets it: mode 0 leaves group insets out of the tile sizes, and a frame trimmed
     * without a new arrangement keeps its place.
     */
    private int layoutMode;
    /**
     * The graph being tiled and its tiles, while a layout runs.
     */
    private AbstractGraphLayout graph;
    private ArrayList tiles;

    /**
     * The stage is a PlacementContext or TreeLayoutStage, on its own or as the core layouter of a
     * TreeReductionStage.
     */
    public GroupContext(Keys stage, Bounds tileBounds)
    {
        this.stage = stage;
        this.tileBounds = tileBounds;
    }

    /**
     * Returns the tiles of the graph, first those cut off, then what was left of each tree. The
     * edges of each tree point away from its root, as the tree layouter draws them. The graph
     * itself is not changed. Each node and edge of a tile tells through getElementMap what it
     * stands for.
     *
     * @throws IllegalArgumentException if the stage is no tree layouter or a component of the
     * graph is no tree once the marked non-tree edges are left out
     */
    public List layout(AbstractGraphLayout graph)
    {
        this.graph = graph;
        this.elementMap = new ElementMap();
        this.tiles = new ArrayList();
        Compactor compactor = new Compactor(this);
        try
        {
            if(!compactor.compact(graph))
            {
                throw new IllegalArgumentException("Not a forest laid out by a tree layouter");
            }
            compactor.compactLayout(graph);
            return tiles;
        }
        finally
        {
            this.graph = null;
            this.tiles = null;
        }
    }

    public void setExpansionCount(int expansionCount)
    {
        this.expansionCount = expansionCount;
    }

    public void setForeignEdgeEnabled(boolean foreignEdgeEnabled)
    {
        this.foreignEdgeEnabled = foreignEdgeEnabled;
    }

    public ElementMap getElementMap()
    {
        return elementMap;
    }

    Keys getStage()
    {
        return stage;
    }

    Bounds getTileBounds()
    {
        return tileBounds;
    }

    int getExpansionCount()
    {
        return expansionCount;
    }

    boolean isForeignEdgeEnabled()
    {
        return foreignEdgeEnabled;
    }

    int getLayoutMode()
    {
        return layoutMode;
    }

    /**
     * Lays out the graph with the stage. A graph the stage can lay out only with its edges turned
     * away from the root, an in-tree, is laid out so, and its edges are turned back with their
     * paths.
     */
    void arrange(AbstractGraphLayout pkg)
    {
        boolean turned = !stage.canLayout(pkg);
        for(EdgeCursor ec = pkg.edges(); turned && ec.ok(); ec.next())
        {
            pkg.reverseEdge(ec.edge());
        }
        stage.doLayout(pkg);
        for(EdgeCursor ec = pkg.edges(); turned && ec.ok(); ec.next())
        {
            PointList path = pkg.getEdgePathWithEnds(ec.edge());
            pkg.reverseEdge(ec.edge());
            pkg.setEdgePath(ec.edge(), path.reverseCopy());
        }
    }

    /**
     * True when the drawing, nodes and edges, is no wider and no higher than the tile.
     */
    boolean fits(AbstractGraphLayout pkg)
    {
        Rectangle box = pkg.getGraphBounds();
        return box.getWidth() <= tileBounds.getWidth() && box.getHeight() <= tileBounds.getHeight();
    }

    /**
     * Gives the nodes of the graph the data the tiled graph holds for the nodes they stand for.
     */
    void prepareLayout(AbstractGraphLayout pkg)
    {
        Object[] keys = graph.getDataProviderKeys();
        for(int i = 0; i < keys.length; i++)
        {
            NodeMap source = graph.getDataProvider(keys[i]);
            IntMap data = Maps.create();
            for(NodeCursor nc = pkg.nodes(); nc.ok(); nc.next())
            {
                data.set(nc.node(), source.get(elementMap.getNodeInfo(nc.node()).getNode()));
            }
            pkg.setDataProvider(keys[i], data);
        }
    }

    /**
     * Adds to the graph a stand-in of kind 1 for the node, as large as the node.
     */
    Node2 createGroupNode(AbstractGraphLayout pkg, EdgeGroup edges, Node2 node)
    {
        return createStandIn(pkg, node, 1);
    }

    /**
     * Adds to the graph a stand-in of kind 2 for the node, as large as the node.
     */
    Node2 createSibling(AbstractGraphLayout pkg, Node2 node)
    {
        return createStandIn(pkg, node, 2);
    }

    private Node2 createStandIn(AbstractGraphLayout pkg, Node2 node, int kind)
    {
        AbstractGraphLayout owner = (AbstractGraphLayout) node.getGraph();
        Node2 standIn = pkg.createNode();
        pkg.setSize(standIn, owner.getWidth(node), owner.getHeight(node));
        elementMap.setNodeInfo(standIn, new NodeInfo(kind, elementMap.nextId(), elementMap.getNodeInfo(node).getNode()));
        return standIn;
    }

    /**
     * Adds an edge from the node to the stand-in, the other way round unless vertical, that stands
     * for the edge of the tiled graph.
     */
    void attachEdge(AbstractGraphLayout pkg, Node2 node, Node2 standIn, Edge original, boolean vertical)
    {
        Edge edge = vertical ? pkg.createEdge(node, standIn) : pkg.createEdge(standIn, node);
        int position = elementMap.getNodeInfo(edge.source()).getNode() == original.target() ? 1 : 0;
        elementMap.setEdgeInfo(edge, new EdgeInfo(elementMap.getEdgeInfo(original).getId(), position, original));
    }

    /**
     * Adds an edge from the source to the stand-in, which then leads to the target.
     */
    Edge linkNodes(AbstractGraphLayout pkg, Node2 standIn, Node2 source, Node2 target)
    {
        connect(elementMap.getNodeInfo(standIn), elementMap.getKey(target));
        return pkg.createEdge(source, standIn);
    }

    /**
     * The node takes over the info of the other, so that both stand for the same element.
     */
    void joinNodes(Node2 node, Node2 other)
    {
        assignInfo(node, elementMap.getNodeInfo(other));
    }

    void assignInfo(Node2 node, NodeInfo info)
    {
        elementMap.setNodeInfo(node, info);
    }

    void connect(NodeInfo info, Object partner)
    {
        info.setPartner(partner);
    }

    /**
     * Takes a frame cut off as a tile.
     */
    void register(AbstractGraphLayout frame)
    {
        tiles.add(frame);
    }

    /**
     * True while a layout collects its tiles.
     */
    boolean isCollect()
    {
        return tiles != null;
    }

    /**
     * Adds the frames not taken as tiles yet, the rest of each tree.
     */
    void collect(ArrayList frames)
    {
        for(Iterator it = frames.iterator(); it.hasNext();)
        {
            Object frame = it.next();
            if(!tiles.contains(frame))
            {
                tiles.add(frame);
            }
        }
    }

    /**
     * Removes the stand-ins left without edges.
     */
    void cleanup(AbstractGraphLayout pkg)
    {
        Node2[] nodes = pkg.getNodeArray();
        for(int i = 0; i < nodes.length; i++)
        {
            if(nodes[i].degree() == 0 && elementMap.getNodeInfo(nodes[i]).getKind() != 0)
            {
                pkg.removeNode(nodes[i]);
            }
        }
    }

    /**
     * Hides the group nodes.
     */
    void hideFiltered(AbstractGraphLayout pkg, GraphHider hider)
    {
        Guide guide = new Guide(pkg);
        for(NodeCursor nc = pkg.nodes(); nc.ok(); nc.next())
        {
            if(guide.contains(nc.node()))
            {
                hider.hide(nc.node());
            }
        }
        guide.dispose();
    }

    /**
     * The insets the tiled graph gives the group node with the key, none if it gives none.
     */
    Insets getMargins(Object key)
    {
        NodeMap insets = graph.getDataProvider(GroupingDataKeys.NODE_INSETS);
        Insets margins = insets == null ? null : Insets.from(insets.get(elementMap.getNodeFor(key)));
        return margins == null ? new Insets(0, 0, 0, 0) : margins;
    }

    /**
     * Copies are layout graphs whose nodes and edges share the infos of their originals; the
     * classic factory also gives them the data the originals hold.
     */
    GraphCopyFactory getCopyFactory(final boolean classic)
    {
        final GraphCopyFactory layoutCopies = DefaultGraphLayout.copyFactory();
        return new GraphCopyFactory()
        {
            public Node2 mapNode(Graph targetGraph, Node2 original)
            {
                return layoutCopies.mapNode(targetGraph, original);
            }

            public Edge mapEdge(Graph targetGraph, Node2 newSource, Node2 newTarget, Edge original)
            {
                return layoutCopies.mapEdge(targetGraph, newSource, newTarget, original);
            }

            public Graph createGraph()
            {
                return layoutCopies.createGraph();
            }

            public void onGraphCopied(Graph sourceGraph, Graph targetGraph)
            {
                layoutCopies.onGraphCopied(sourceGraph, targetGraph);
            }

            public void onElementsMapped(Graph sourceGraph, Graph targetGraph, Map nodeMap, Map edgeMap)
            {
                layoutCopies.onElementsMapped(sourceGraph, targetGraph, nodeMap, edgeMap);
                Object[] keys = classic ? sourceGraph.getDataProviderKeys() : new Object[0];
                IntMap[] data = new IntMap[keys.length];
                for(int i = 0; i < keys.length; i++)
                {
                    data[i] = Maps.create();
                    targetGraph.setDataProvider(keys[i], data[i]);
                }
                for(Iterator it = nodeMap.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    elementMap.setNodeInfo((Node2) entry.getValue(), elementMap.getNodeInfo((Node2) entry.getKey()));
                    copyData(sourceGraph, keys, data, entry);
                }
                for(Iterator it = edgeMap.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    elementMap.setEdgeInfo((Edge) entry.getValue(), elementMap.getEdgeInfo((Edge) entry.getKey()));
                    copyData(sourceGraph, keys, data, entry);
                }
            }
        };
    }

    /**
     * Sets the copy's value of each key to the original's.
     */
    private static void copyData(Graph source, Object[] keys, IntMap[] data, Map.Entry originalToCopy)
    {
        for(int i = 0; i < keys.length; i++)
        {
            data[i].set(originalToCopy.getValue(), source.getDataProvider(keys[i]).get(originalToCopy.getKey()));
        }
    }
}
