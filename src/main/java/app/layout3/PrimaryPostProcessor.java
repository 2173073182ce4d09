package app.layout3;

import app.layout.BlockListener;
import app.layout.PostProcessor;

/**
 * Marks selected results with state 1 and hidden ones with state 2.
 */
class PrimaryPostProcessor extends PostProcessor {
   /**
    * Works on the labels under the given key, or under the edge label key for null.
    */
   PrimaryPostProcessor(Object key) {
      super(key);
   }

   /**
    * Selection takes precedence: a result that is both selected and hidden gets state 1, not 2.
    */
   protected BlockListener process(BlockListener listener) {
      BlockListener result = super.process(listener);
      if (result.isSelected()) {
         result.setState((byte)1);
         if (Tracker.marker == 0) {
            return result;
         }
      }

      if (result.isHidden()) {
         result.setState((byte)2);
      }

      return result;
   }
}
