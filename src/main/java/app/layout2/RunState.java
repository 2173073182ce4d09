package app.layout2;

/**
 * The status {@link TimedSolver} tests in its loops; 0 lets them run.
 */
final class RunState {
   static int status;

   private RunState() {
   }
}
