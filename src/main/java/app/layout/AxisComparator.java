/*
 * Sorts NodeProviderContext items by the absolute width or height of the nodes that
 * NodeProviderContext.getNodes returns. The numbers are compared with MathUtil.compare.
 */
package app.layout;

import java.util.Comparator;

import app.util.MathUtil;

class AxisComparator implements Comparator
{
  private final LayerBuilder owner;
  private final boolean horizontal;

  AxisComparator( final LayerBuilder owner, final boolean horizontal )
  {
    this.owner = owner;
    this.horizontal = horizontal;
  }

  public int compare(final Object first, final Object second)
  {
    final NodeProviderContext k = (NodeProviderContext) first;
    final NodeProviderContext l = (NodeProviderContext) second;
    double dk;
    double dl;
    // Horizontal mode compares widths, so widths -50 and 30 are compared as 50 and 30. A nonzero
    // AbstractGraphLayout.controlFlag makes it compare heights instead.
    if( horizontal )
    {
      dk = Math.abs( NodeProviderContext.getNodes( k ).getWidth() );
      dl = Math.abs( NodeProviderContext.getNodes( l ).getWidth() );
      if( AbstractGraphLayout.controlFlag != 0 )
      {
        dk = Math.abs( NodeProviderContext.getNodes( k ).getHeight() );
        dl = Math.abs( NodeProviderContext.getNodes( l ).getHeight() );
      }
    }
    else
    {
      dk = Math.abs( NodeProviderContext.getNodes( k ).getHeight() );
      dl = Math.abs( NodeProviderContext.getNodes( l ).getHeight() );
    }
    return MathUtil.compare( dk, dl );
  }
}
