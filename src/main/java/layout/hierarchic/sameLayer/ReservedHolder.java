/*
 * Empty package-private class with no fields or methods.
 */
package layout.hierarchic.sameLayer;

class ReservedHolder {
}
