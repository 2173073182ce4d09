/*
 * Orders Cell objects by their position fields using MathUtil.compare. An argument that is not a
 * Cell fails the cast.
 */
package app.layout;

import java.util.Comparator;

import app.util.MathUtil;

class ValueComparator implements Comparator
{
  private final OrthogonalLayout owner;

  ValueComparator( final OrthogonalLayout owner )
  {
    this.owner = owner;
  }

  public int compare(final Object first, final Object second)
  {
    final Cell k = (Cell) first;
    final Cell l = (Cell) second;
    return MathUtil.compare( k.position, l.position );
  }
}
