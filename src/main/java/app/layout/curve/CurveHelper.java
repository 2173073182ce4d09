/*
 * Empty class; CurvedEdgeLayout's package constructor takes one and ignores it.
 */
package app.layout.curve;

class CurveHelper {}
