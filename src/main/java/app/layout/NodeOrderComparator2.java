/*
 * Orders CandidateEntry objects by their candidate's coordinate, smallest first, using
 * MathUtil.compare; arguments of any other type throw ClassCastException.
 */
package app.layout;

import java.util.Comparator;

import app.util.MathUtil;

final class NodeOrderComparator2 implements Comparator
  {
    public int compare(final Object a, final Object b)
      {
        CandidateEntry first = (CandidateEntry)a;
        CandidateEntry second = (CandidateEntry)b;
        return MathUtil.compare(first.getCandidate().getCoordinate(),
          second.getCandidate().getCoordinate());
      }
  }
