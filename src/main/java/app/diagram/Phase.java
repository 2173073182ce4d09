/*
 * Pair of callbacks that mark the start and end of a phase.
 */
package app.diagram;

interface Phase {
  void begin();
  void end();
}
