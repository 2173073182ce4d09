package app.layout2;

import java.util.Comparator;

import app.graph.Edge;
import app.layout.FixableFlag;
import app.util.OrderedKey;

/**
 * {@link Comparator} implementation that prefers fixed edges. Two fixed edges are
 * compared by the secondary order, all other pairs by the primary order.
 */
class
PriorityOrderComparator
implements Comparator,OrderedKey
{
  Comparator primaryOrder;
  Comparator secondaryOrder;
  private final EdgeFlagProvider provider;

  PriorityOrderComparator(EdgeFlagProvider provider,Comparator primaryOrder,Comparator secondaryOrder)
  {
    super();
    this.provider=provider;
    this.primaryOrder=primaryOrder;
    this.secondaryOrder=secondaryOrder;
  }

  public int
  compare(Object edge1,Object edge2)
  {
    FixableFlag f1=provider.getFlag((Edge)edge1);
    FixableFlag f2=provider.getFlag((Edge)edge2);
    // A missing flag counts as not fixed. Fixed edges sort before all others, and the primary
    // order decides only when neither edge is fixed.
    if(f1!=null&&f1.isFixed())
    {
      if(f2!=null&&f2.isFixed())
      {
        return secondaryOrder.compare(edge1,edge2);
      }
      else
      {
        return -1;
      }
    }
    else if(f2!=null&&f2.isFixed())
    {
      return 1;
    }
    return primaryOrder.compare(edge1,edge2);
  }

}
