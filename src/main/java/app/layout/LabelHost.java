/*
 * Declares a label's read-only location and geometry plus a settable owner.
 */
package app.layout;

import app.geom.DoubleRect;
import app.geom.Geometry;

public interface LabelHost
{
     DoubleRect getLocation();

     Geometry getBounds();

     Object getOwner();

     void setOwner(Object owner);
}
