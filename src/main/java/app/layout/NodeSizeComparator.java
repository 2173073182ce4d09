package app.layout;

import app.graph.NodeMap;
import app.util.MathUtil;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/**
 * Sorts items by the rank of their user data, if a rank provider is given,
 * then by decreasing height and decreasing width.
 */
class NodeSizeComparator implements Comparator
  {

    private final NodeMap rankProvider;

    /**
     * Instantiates a new comparator.
     *
     * @param rankProvider provides the rank of an item's user data; may be <code>null</code>.
     */
    NodeSizeComparator(NodeMap rankProvider)
    {
      this.rankProvider = rankProvider;
    }


    public int compare(Object arg0, Object arg1)
    {
      BoundedItem x = (BoundedItem) arg0;
      BoundedItem y = (BoundedItem) arg1;
      if(rankProvider != null)
      {
        // Lower rank comes first, and equal ranks fall through to size. Ranks are read by the
        // item's user data, not by the item itself.
        int result = MathUtil.compare(rankProvider.getInt(x.getUserData()), rankProvider.getInt(y.getUserData()));
        if(result != 0)
          return result;
      }

      Rectangle2D r0 = x.getBounds();
      Rectangle2D r1 = y.getBounds();
      // Arguments are swapped for descending order. Sizes are truncated to int, so heights 10.2
      // and 10.9 tie and the comparison falls through to width.
      int result = MathUtil.compare((int) r1.getHeight(), (int) r0.getHeight());
      if(result != 0)
        return result;
      return MathUtil.compare((int) r1.getWidth(), (int) r0.getWidth());
    }

  }
