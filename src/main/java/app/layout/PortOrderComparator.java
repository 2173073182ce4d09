/*
 * Sorts PortCandidateCopy entries by their candidate's coordinate, then by side number, then by
 * position along that side.
 */
package app.layout;

import java.util.Comparator;

import app.util.MathUtil;

class PortOrderComparator implements Comparator
  {
    PortOrderComparator()
      {
      }

    public int compare(Object a, Object b)
      {
        PortCandidateCopy ahc = (PortCandidateCopy)a;
        PortCandidateCopy bhc = (PortCandidateCopy)b;

        Port ap = ahc.getCandidate();
        Port bp = bhc.getCandidate();

        int valueDiff = MathUtil.compare(ap.getCoordinate(), bp.getCoordinate());
        if (valueDiff != 0) return valueDiff;

        int aside = ap.getSide();

        int sideDiff = MathUtil.compare(aside, bp.getSide());
        if (sideDiff != 0) return sideDiff;

        // Ties on the same side are broken by position: side 1 by ascending x, side 2 by
        // descending x, side 4 by ascending y, any other side by descending y. Two side-2 ports at
        // x 5 and x 8 put the one at 8 first.
        if (aside == 1)
          {
            return MathUtil.compare(ap.getX(), bp.getX());
          }
        else if (aside == 2)
          {
            return MathUtil.compare(bp.getX(), ap.getX());
          }
        else if (aside == 4)
          {
            return MathUtil.compare(ap.getY(), bp.getY());
          }
        else
          {
            return MathUtil.compare(bp.getY(), ap.getY());
          }
      }
  }
