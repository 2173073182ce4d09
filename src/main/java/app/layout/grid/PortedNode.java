/*
 * Layout item that carries a node style, a bend table created on demand and four cached port slot
 * offsets derived from the node size. A null style is replaced by NodeStyle.DEFAULT, and getType
 * always reports 0. The per-edge getBendStart creates the table, which the plain getter,
 * getPortCount and setBendStart then read.
 */
package app.layout.grid;

import app.graph.Edge;
import app.graph.PointCursor;
import app.geom.Offset;
import app.layout.NodeLayout;
import layout.hierarchic.sameLayer.LayerGraph;
import layout.hierarchic.sameLayer.LayerPort;
import layout.hierarchic.sameLayer.NodeStyle;

class PortedNode extends LayoutItem implements RouteSetter {
   BendTable bends;
   Offset[] portSlots;
   final NodeStyle style;
   
   PortedNode(LayerGraph context, LayerPort layerInfo, NodeStyle style) {
      super(context, layerInfo);
      if (style == null)
         style = NodeStyle.DEFAULT;
      this.style = style;
   }

   public NodeStyle getStyle() {
      return style;
   }
   
   public byte getType() {
      return 0;
   }

   /**
    * Returns null until a per-edge lookup has created the bend table.
    */
   public PointCursor getBendStart() {
      return bends != null ? bends.getStart() : null;
   }
   
   public PointCursor getBendStart(Edge e) {
      if (bends == null) {
         bends = new BendTable();
      }
      return bends.getOrCreate(e);
   }
   
   public void setBendStart(PointCursor start) {
      // Requires the bend table to exist already, for example after getBendStart(Edge); otherwise
      // bends is null and the call throws.
      bends.setStart(start);
   }
   
   public int getPortCount() {
      return bends != null ? bends.size() : 0;
   }
   
   /**
    * Each side's slot is computed once and cached, so later calls with a different NodeLayout
    * return offsets from the first size; for a 40x20 node, side 1 gets Offset(0, 20, 40) and side
    * 3 gets Offset(0, 20, 0). A side outside 0..3 throws ArrayIndexOutOfBoundsException.
    */
   public Offset getPortSlot(int side, NodeLayout nb) {
      if (portSlots == null) {
         portSlots = new Offset[4];
      }
      if (portSlots[side] == null) {
         // slot offsets are taken from the node size
         switch (side) {
            case 0:
               portSlots[side] = new Offset(0, nb.getWidth(), 0);
               break;
            case 1:
               portSlots[side] = new Offset(0, nb.getHeight(), nb.getWidth());
               break;
            case 2:
               portSlots[side] = new Offset(0, nb.getWidth(), nb.getHeight());
               break;
            case 3:
               portSlots[side] = new Offset(0, nb.getHeight(), 0);
               break;
         }
      }
      return portSlots[side];
   }
   
   /**
    * Reads the cached slot without creating it and returns null when the slot has not been
    * computed yet.
    */
   public Offset peekPortSlot(int side) {
      if (portSlots == null)
         return null;
      return portSlots[side];
   }
}
