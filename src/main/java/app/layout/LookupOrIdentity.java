/*
 * Map view that returns the LabelMapping lookup's value for a key. It returns the key itself when
 * the lookup is absent or holds null for it.
 */
package app.layout;

import app.util.ForwardingMap;

class LookupOrIdentity extends ForwardingMap
{
  private final LabelMapping labelMapping;

  LookupOrIdentity( final LabelMapping labelMapping )
  {
    this.labelMapping = labelMapping;
  }

  public Object get(final Object key)
  {
    if ( LabelMapping.getLookup( labelMapping ) != null && LabelMapping.getLookup( labelMapping ).get( key ) != null )
    {
      return LabelMapping.getLookup( labelMapping ).get( key );
    }
    return key;
  }
}
