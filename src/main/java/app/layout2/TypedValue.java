/*
 * Same-layer constraint item carrying a kind, a payload, an index and an extra integer, none of
 * which has a setter; the Constraint view answers through the payload and kind.
 */
package app.layout2;

import layout.hierarchic.sameLayer.Constraint;
import layout.hierarchic.sameLayer.OrderedItem;

class TypedValue implements Constraint, OrderedItem {
   private Object payload;
   private int index;
   private byte kind;
   private int extra;
   private static final byte KIND_NONE = 0;
   private static final byte KIND_LEFT = -1;
   private static final byte KIND_UP = 1;
   private static final byte KIND_DOWN = 2;
   private static final byte KIND_FAR = -2;

   public int getExtra() {
      return this.extra;
   }

   public byte getKind() {
      return this.kind;
   }

   /**
    * Leaves extra at 0.
    */
   public TypedValue(byte kind, Object payload, int index) {
      this(kind, payload, index, 0);
   }

   public TypedValue(byte type, Object payload, int index, int extra) {
      // The 0 written first is replaced by the extra argument below.
      this.extra = 0;
      this.payload = payload;
      this.index = index;
      this.kind = type;
      this.extra = extra;
   }

   public Object getPayload() {
      return this.payload;
   }

   public int getIndex() {
      return this.index;
   }

   /**
    * Same as {@link #getPayload()}: the item the constrained one is placed against.
    */
   public Object getOther() {
      return getPayload();
   }

   /**
    * Same as {@link #getKind()}.
    */
   public byte getOrder() {
      return getKind();
   }
}
