/*
 * Holds four side insets, an inner width and height and a fixed flag, and top is the only mutable
 * field. The shorter constructors chain down to the full one, setting missing values to 0 and
 * fixed to true.
 */
package layout.hierarchic.sameLayer;

final class NodeInsets {
   final boolean fixed;
   final double left;
   double top;
   final double right;
   final double bottom;
   final double innerWidth;
   final double innerHeight;

   NodeInsets(final double left, final double top) {
      this(left, top, 0.0D, 0.0D, true);
   }

   NodeInsets(final double left, final double top, final double right, final double bottom) {
      this(left, top, right, bottom, true);
   }

   NodeInsets(final double left, final double top, final boolean fixed) {
      this(left, top, 0.0D, 0.0D, fixed);
   }

   NodeInsets(final double left, final double top, final double right, final double bottom, final boolean fixed) {
      this(left, top, 0.0D, right, bottom, fixed);
   }

   /**
    * In this constructor innerHeight is the third argument, placed before the right and bottom
    * insets.
    */
   NodeInsets(final double left, final double top, final double innerHeight, final double right, final double bottom, final boolean fixed) {
      this(left, top, innerHeight, right, bottom, 0.0D, fixed);
   }

   /**
    * Full constructor that every other constructor ends in; innerWidth is the sixth argument, just
    * before the flag.
    */
   NodeInsets(final double left, final double top, final double innerHeight, final double right, final double bottom, final double innerWidth, final boolean fixed) {
      this.innerWidth = innerWidth;
      this.left = left;
      this.right = right;
      this.top = top;
      this.fixed = fixed;
      this.bottom = bottom;
      this.innerHeight = innerHeight;
   }
}
