package app.layout3;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.BlockRecord;
import app.layout.labeling.LabelKeySetter;
import app.layout.route.SearchSettings;
import app.util.Maps;

/**
 * Delegating layout stage that, after the core layout, runs its layouter
 * on the segments of the edges marked in the context's cached edge map.
 */
class LabelLayoutStage extends DelegatingLayoutStage
{
  private SeriesParallelContext context;
  private Object key = Tracker.defaultKey;
  private Keys layouter;
  
  /**
   * The default layouter handles edge labels only, with selection and post-processing on. It reads
   * the selection under the stage's key, which setKey passes on to it.
   */
  public LabelLayoutStage() {
    SearchSettings s = new SearchSettings();
    s.setPostProcessing(true);
    s.setNodeLabelsEnabled(false);
    s.setEdgeLabelsEnabled(true);
    s.setSelectionEnabled(true);
    s.setKey(key);
    this.layouter = s;
  }

  public SeriesParallelContext getContext() { return context; }
  public void setContext(SeriesParallelContext context) {
    this.context = context;
  }
  public Object getKey() { return key; }
  public void setKey(Object key) {
    this.key = key;
    if (layouter instanceof LabelKeySetter) {
      ((LabelKeySetter) layouter).setKey(key);
    }
  }

  public Keys getLayouter() { return layouter; }
  public void setLayouter(Keys layouter) {
    this.layouter = layouter;
  }

  public boolean canLayout(AbstractGraphLayout layout) {
    return true;
  }
  public void doLayout(AbstractGraphLayout layout) {
    doLayoutDelegate(layout);
    // The extra pass runs only for balanced contexts that have a cached edge map.
    if (context != null && context.isBalanced()) {
      NodeMap edgeMap = context.getCachedEdgeMap();
      if (edgeMap != null) {
        highlightSelectedNodes(layout, edgeMap);
      }
    }
  }
  
  /**
   * Collects every segment of edges marked true in edgeMap. The layouter runs only if at least one
   * segment was found.
   */
  private void highlightSelectedNodes(AbstractGraphLayout l, NodeMap edgeMap) {
    int marker = Tracker.marker;
    if (layouter == null) {
      return;
    } 
    Consumer clone = Maps.newConsumer();
    boolean exists = false;
    EdgeCursor edges = l.getEdgeCursor();
    boolean selected;
    while (true) {
      if (edges.valid()) {
        Edge edge = edges.current();
        selected = edgeMap.getBool(edge);
        if (marker != 0) {
          break;
        }
        collect: {
          if (selected) {
            BlockRecord[] segs = l.getBlockRecords(edge);
            int i = 0;
            do {
              if (i >= segs.length) {
                break;
              }
              clone.put(segs[i], true);
              exists = true;
              i++;
              if (marker != 0) {
                break collect;
              }
            } while (marker == 0);
          }
          edges.next();
        }
        if (marker == 0) {
          continue;
        }
      }
      selected = exists;
      break;
    }
    if (selected) {
      // register the collected segments under the key only while the layouter runs
      NodeMap old = null;
      Object key = this.key;
      if (key != null) {
        old = l.getRealizer(key);
        l.setRealizer(key, clone);
      }
      layouter.doLayout(l);
      // The temporary map is removed first, and then any map held earlier under the same key is
      // put back.
      l.removeDataProvider(key);
      if (old != null) {
        l.setRealizer(key, old);
      }
    }
  } 
}
