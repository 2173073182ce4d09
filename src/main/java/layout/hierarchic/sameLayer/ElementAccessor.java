package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.List;
import app.graph.Edge;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.PointCursor;
import app.layout.ItemKey;

/**
 * An item of the layered graph: the object it stands for, its payload, and what it was given as a
 * {@link LayoutSink}: layer specs, a layer index, node and sub items, edge items and an owner.
 */
abstract class ElementAccessor implements Annotated {
  final Payload payload;
  final Attributes attributes;
  private final List specs = new ArrayList();
  private int layerIndex = -1;
  private final NodeCollection nodeItems = new NodeCollection();
  private final List subItems = new ArrayList();
  private final ItemList edges = new ItemList();
  private Object annotation;

  ElementAccessor(Payload payload, Attributes attributes) {
    this.payload = payload;
    this.attributes = attributes;
  }

  /**
   * The kind code of the item.
   */
  public abstract byte getKind();

  public void addNodeSpec(Layer specification) {
    specs.add(specification);
  }

  public void setLayerIndex(int layerIndex) {
    this.layerIndex = layerIndex;
  }

  public void addNodeItem(Node2 node) {
    nodeItems.add(node);
  }

  public void addSubItem(Attributes attributes) {
    subItems.add(attributes);
  }

  public PointCursor addEdgeItem(Edge edge) {
    return edges.append(edge);
  }

  /**
   * Removes the edge item at the cursor.
   */
  public void setEdgeItems(PointCursor cursor) {
    edges.removeCell(cursor);
  }

  /**
   * Items without an owner of their own have none.
   */
  public ItemKey getOwner() {
    return ItemKey.NONE;
  }

  /**
   * Items keep no room around them.
   */
  public ItemKey getMargin() {
    return ItemKey.NONE;
  }

  public Object getAnnotation() {
    return annotation;
  }

  public void setAnnotation(Object annotation) {
    this.annotation = annotation;
  }
}
