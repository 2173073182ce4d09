/*
 * Orders edge routes by their ports, swapping the operands when reversed is set. Port type 1 sorts
 * before other types and type 2 after them; with equal types, side value 64 comes first, then
 * -128.
 */
package app.layout2;

import java.util.Comparator;

import app.layout.EdgeRoute;
import app.layout.BlockListener;

class SideComparator implements Comparator {
   boolean reversed;

   SideComparator(boolean reversed) {
      this.reversed = reversed;
   }

   public int compare(Object a, Object b) {
      BlockListener aPort;
      BlockListener bPort;
      if (this.reversed) {
         bPort = ((EdgeRoute)a).getPort();
         aPort = ((EdgeRoute)b).getPort();
         if (Guard.BREAK_FLAG != 0) {
            aPort = ((EdgeRoute)a).getPort();
            bPort = ((EdgeRoute)b).getPort();
         }
      } else {
         aPort = ((EdgeRoute)a).getPort();
         bPort = ((EdgeRoute)b).getPort();
      }

      byte aSide = aPort.getSide();
      byte bSide = bPort.getSide();
      byte aType = aPort.getType();
      byte bType = bPort.getType();
      if (aType == bType) {
         if (aSide == bSide) {
            return 0;
         } else if (aSide == 64) {
            return -1;
         } else if (bSide == 64) {
            return 1;
         } else if (aSide == -128) {
            return -1;
         } else {
            // Two sides other than 64 and -128 compare equal even when they differ.
            return bSide == -128 ? 1 : 0;
         }
      } else if (aType == 1) {
         return -1;
      } else if (aType == 2) {
         return 1;
      } else if (bType == 1) {
         return 1;
      } else {
         // Two types that are neither 1 nor 2 tie even when they differ.
         return bType == 2 ? -1 : 0;
      }
   }
}
