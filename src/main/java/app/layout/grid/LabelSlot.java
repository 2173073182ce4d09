/*
 * Mutable pair of an offset and a side kind, where kind is meant to be KIND_LEFT (0) or KIND_RIGHT
 * (1); the setters don't check that range.
 */
package app.layout.grid;

class LabelSlot {
   public static final byte KIND_LEFT = 0, KIND_RIGHT = 1;
   
   private byte kind;
   private double offset; 
   
   LabelSlot(double r, byte kind) {
      this.kind = kind; 
      this.offset = r;
   }
   
   public byte getKind() {
      return kind;
   }
   
   public void setKind(byte kind) {
      this.kind = kind;
   }
   
   public double getOffset() {
      return offset;
   }
   
   public void setOffset(double offset) {
      this.offset = offset;
   }
}
