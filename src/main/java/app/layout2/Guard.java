package app.layout2;

/**
 * The flag the port and partition helpers test in their loops; 0 lets them run.
 */
final class Guard {
   static int BREAK_FLAG;

   private Guard() {
   }
}
