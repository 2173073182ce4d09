/*
 * Sorts Integer indices into parallel arrays. When primary is set, it compares the x or y of each
 * PortLayoutScratch target point buffer. Ties fall back to the integers that tieOrder holds for
 * the matching BoundedItem user data.
 */
package app.layout;

import java.util.Comparator;

import app.graph.NodeMap;
import app.util.MathUtil;

class IndexComparator implements Comparator
{
  private final PortLayoutScratch[] items;
  private final boolean primary;
  private final NodeMap tieOrder;
  private final boolean useX;
  private final BoundedItem[] keys;

  IndexComparator( final PortLayoutScratch[] items, final boolean primary,
                            final NodeMap tieOrder, final boolean useX, final BoundedItem[] keys )
  {
    this.items = items;
    this.primary = primary;
    this.tieOrder = tieOrder;
    this.useX = useX;
    this.keys = keys;
  }

  public int compare(final Object first, final Object second)
  {
    final int k = ( (Integer) first ).intValue();
    final int l = ( (Integer) second ).intValue();
    int d = 0;
    // When primary is false, d stays 0 and the order rests entirely on tieOrder. If tieOrder is
    // also null, all indices compare equal.
    if( primary )
    {
      d = MathUtil.compare( useX ? items[k].targetPointBuffer.x : items[k].targetPointBuffer.y,
                                useX ? items[l].targetPointBuffer.x : items[l].targetPointBuffer.y );
    }
    // For example, target y values of 4.0 and 4.0 tie, so the tieOrder integers of the two user
    // data objects decide.
    if( d == 0 && tieOrder != null )
    {
      final Object k$ = keys[k].getUserData();
      final Object l$ = keys[l].getUserData();
      return MathUtil.compare( tieOrder.getInt( k$ ), tieOrder.getInt( l$ ) );
    }
    return d;
  }
}
