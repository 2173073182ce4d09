/*
 * Holds a router, a port and the port side that owns them; static accessors read and replace the
 * router and port, while the owner is fixed at construction.
 */
package app.layout2;

import app.layout.FixableFlag;
import app.layout.Port;
import app.layout.PortSide;

class ResultHolder {
   private FixableFlag router;
   private Port target;
   private PortSide owner;

   ResultHolder(FixableFlag router, Port target, PortSide owner) {
      this.router = router;
      this.target = target;
      this.owner = owner;
   }

   static FixableFlag getRouter(ResultHolder holder) {
      return holder.router;
   }

   /**
    * Setters return the value just stored, so a call can be used as an expression.
    */
   static FixableFlag setRouter(ResultHolder holder, FixableFlag router) {
      return holder.router = router;
   }

   static Port setTarget(ResultHolder holder, Port target) {
      return holder.target = target;
   }

   static Port getTarget(ResultHolder holder) {
      return holder.target;
   }

   static PortSide getOwner(ResultHolder holder) {
      return holder.owner;
   }
}
