/*
 * Empty class with no state; its only constructor does nothing.
 */
package app.layout.grid;

class NoOp {

  NoOp() {
  }

}
