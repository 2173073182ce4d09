/*
 * Empty class that declares no fields or methods.
 */
package layout.hierarchic.sameLayer;

class PlaceholderClass {
}
