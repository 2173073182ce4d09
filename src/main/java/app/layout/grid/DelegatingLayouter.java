package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;

final class DelegatingLayouter implements Keys {
   private final /* synthetic */ GridLayout this$0;

   private DelegatingLayouter(GridLayout shs) {
      this.this$0 = shs;
   }
   
   /**
    * Accepts every graph.
    */
   public boolean canLayout(AbstractGraphLayout graph) {
      return true;
   }
   
   /**
    * Forwards to GridLayout.layout for the owning instance.
    */
   public void doLayout(AbstractGraphLayout graph) {
      GridLayout.layout(this.this$0, graph);
   }

   DelegatingLayouter(GridLayout shs, DelegatingLayouterAccess access) {
      this(shs);
   }
}
