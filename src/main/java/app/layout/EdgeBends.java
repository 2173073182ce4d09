/*
 * Gives indexed and end access to an edge's ordered bend points. The default source and target
 * methods map onto the bend list itself: reading uses the first or last bend, and setting
 * delegates to addFirstBend or addBend.
 */
package app.layout;

import app.geom.Point2D2;

public interface EdgeBends
{
     int getBendCount();

     Point2D2 getBend(int index);

     void setBend(int index, double x, double y);

     void addCoordinates(double x, double y);

     void clearBends();

     Point2D2 getFirstBend();

     Point2D2 getLastBend();

     void addFirstBend(Point2D2 bend);

     void addBend(Point2D2 bend);

     default Point2D2 getSourcePoint()
     {
          return getFirstBend();
     }

     default Point2D2 getTargetPoint()
     {
          return getLastBend();
     }

     default void setSourcePoint(Point2D2 point)
     {
          addFirstBend(point);
     }

     default void setTargetPoint(Point2D2 point)
     {
          addBend(point);
     }
}
