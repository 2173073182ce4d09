package app.layout.grouping;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.geom.Point2D2;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.Maps;

/**
 * A circle layout whose subclasses prepare the copied graph before it runs: prepareApply gets the
 * input graph and the copy. Where the copy holds reference points under REF_KEY (points by
 * original node), the circle follows their angles around their centre.
 */
abstract class StepAdapter extends GroupNodeLayouter {
  static final Object REF_KEY = "StepAdapter.REFERENCE_POINT_DPKEY";

  private AbstractGroupLayouter layouter;
  private AbstractGraphLayout input;
  private IntMap indexMap;

  void setSpacing(double spacing) {
    setNodeSpacing(spacing);
  }

  void setRouteSpacing(double spacing) {
    setMinRadius(spacing);
  }

  void setInner(Comparator comparator) {
    setComparator(comparator);
  }

  protected void prepareGraph(AbstractGroupLayouter g, AbstractGraphLayout source) {
    this.layouter = g;
    this.input = source;
    super.prepareGraph(g, source);
  }

  protected void applyToGraph(AbstractGraphLayout copy) {
    indexMap = Maps.createIntMap();
    prepareApply(layouter, input, copy);
    prepareApply(layouter, copy);
    super.applyToGraph(copy);
  }

  /**
   * Called on the copy before the circle is laid out, with the graph it was copied from.
   */
  protected void prepareApply(AbstractGroupLayouter layouter, AbstractGraphLayout inputGraph, AbstractGraphLayout gis) {
  }

  /**
   * Called on the copy before the circle is laid out.
   */
  protected void prepareApply(AbstractGroupLayouter layouter, AbstractGraphLayout gis) {
  }

  /**
   * The original of a copied node.
   */
  Node2 mapNode(Node2 copy) {
    return originalOf(copy);
  }

  /**
   * The place of each original node on the circle, from 0.
   */
  static IntMap getIndexMap(StepAdapter adapter) {
    return adapter.indexMap;
  }

  List ringOrder(final AbstractGraphLayout g, Node2 center) {
    List ring = super.ringOrder(g, center);
    final NodeMap refs = g.getDataProvider(REF_KEY);
    if (refs != null && !ring.isEmpty()) {
      double sumX = 0;
      double sumY = 0;
      for (int i = 0; i < ring.size(); i++) {
        Point2D2 p = (Point2D2) refs.get(mapNode((Node2) ring.get(i)));
        sumX += p.x;
        sumY += p.y;
      }
      final double cx = sumX / ring.size();
      final double cy = sumY / ring.size();
      Collections.sort(ring, new Comparator() {
        public int compare(Object a, Object b) {
          Point2D2 p = (Point2D2) refs.get(mapNode((Node2) a));
          Point2D2 q = (Point2D2) refs.get(mapNode((Node2) b));
          return Double.compare(Math.atan2(p.y - cy, p.x - cx), Math.atan2(q.y - cy, q.x - cx));
        }
      });
    }
    for (int i = 0; i < ring.size(); i++) {
      indexMap.setInt(mapNode((Node2) ring.get(i)), i);
    }
    return ring;
  }
}
