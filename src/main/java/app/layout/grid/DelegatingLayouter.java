/*
 * Layout stage that accepts every graph and passes each doLayout call to Config.layout, together
 * with the Config instance it was built for.
 */
package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;

final class DelegatingLayouter implements Keys {
   private final /* synthetic */ Config this$0;

   private DelegatingLayouter(Config shs) {
      this.this$0 = shs;
   }
   
   public boolean canLayout(AbstractGraphLayout graph) {
      return true;
   }
   
   /**
    * Forwards to Config.layout for the owning instance.
    */
   public void doLayout(AbstractGraphLayout graph) {
      Config.layout(this.this$0, graph);
   }

   /**
    * The access argument is ignored; it only lets this package-visible overload reach the private
    * constructor.
    */
   DelegatingLayouter(Config shs, DelegatingLayouterAccess access) {
      this(shs);
   }
}
