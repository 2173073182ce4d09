/*
 * Holds a pair of x and y offsets that are set once at construction.
 */
package app.route.connector;

/** A pair of offsets. **/
class Offset2D {

  final double offsetX;
  final double offsetY;

  Offset2D(double offsetX, double offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    }
  }
