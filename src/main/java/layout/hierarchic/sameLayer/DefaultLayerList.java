package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.List;

import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * The layer list of {@link HierarchicLayouter}: an array list of layers that know their position in
 * it.
 */
public class DefaultLayerList implements LayerList {
  private final List layers = new ArrayList();

  public int size() {
    return layers.size();
  }

  public Layer getNode(int index) {
    return (Layer) layers.get(index);
  }

  public Layer insertNode(byte type, int index) {
    Layer layer = new ListLayer(type);
    layers.add(index, layer);
    return layer;
  }

  public void removeAt(int index) {
    layers.remove(index);
  }

  public LayerList copy() {
    return new DefaultLayerList();
  }

  /**
   * Returns the node collections of the layers, top to bottom. They are the layers' own
   * collections, so changing them changes the layers.
   */
  public NodeCollection[] toArray() {
    NodeCollection[] result = new NodeCollection[layers.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = getNode(i).getNodes();
    }
    return result;
  }

  private final class ListLayer implements Layer {
    private final byte type;
    private final NodeCollection nodes = new NodeCollection();
    private final EdgeGroup edges = new EdgeGroup();
    private Node2 parent;

    ListLayer(byte type) {
      this.type = type;
    }

    public NodeCollection getNodes() {
      return nodes;
    }

    public byte getType() {
      return type;
    }

    public int getIndex() {
      return layers.indexOf(this);
    }

    public void addNode(Node2 node) {
      nodes.add(node);
    }

    public EdgeGroup getEdges() {
      return edges;
    }

    public Node2 getParent() {
      return parent;
    }

    public void setParent(Node2 parent) {
      this.parent = parent;
    }
  }
}
