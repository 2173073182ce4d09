package app.layout;

import app.geom.Point2D2;

/**
 * Interior bend points of an edge, without its end points. Indices run from 0 to getBendCount() -
 * 1.
 */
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
}
