/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

/**
 * Takes drops of the data flavor its filter names and reads that data.
 */
public class DropTargetSupport {
  private static DataFlavor dropFilter = DataFlavor.stringFlavor;

  static DataFlavor getDropFilter() {
    return dropFilter;
  }

  static boolean accept(DropTargetDragEvent event, DataFlavor filter) {
    return event.isDataFlavorSupported(filter);
  }

  static boolean accept(DropTargetDropEvent event, DataFlavor filter) {
    return event.isDataFlavorSupported(filter);
  }

  /**
   * Returns the data in the filter flavor, or null when it cannot be read.
   */
  Object readTransferable(Transferable transferable) {
    try {
      return transferable.getTransferData(dropFilter);
    } catch (UnsupportedFlavorException | IOException e) {
      return null;
    }
  }
}
