/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * A drop target listener that asks its subclass whether to take a drag and what a drop carries.
 */
public abstract class DropTargetBase implements DropTargetListener {
  public abstract boolean acceptDrag(DropTargetDragEvent event);

  public abstract boolean acceptDragOver(DropTargetDragEvent event);

  public abstract boolean acceptDrop(DropTargetDropEvent event);

  protected abstract Object extractData(Transferable transferable);

  public void dragEnter(DropTargetDragEvent event) {
    if (acceptDrag(event)) {
      event.acceptDrag(DnDConstants.ACTION_COPY);
    } else {
      event.rejectDrag();
    }
  }

  public void dragOver(DropTargetDragEvent event) {
    if (acceptDragOver(event)) {
      event.acceptDrag(DnDConstants.ACTION_COPY);
    } else {
      event.rejectDrag();
    }
  }

  public void dropActionChanged(DropTargetDragEvent event) {
    dragOver(event);
  }

  public void dragExit(DropTargetEvent event) {
  }

  public void drop(DropTargetDropEvent event) {
    if (!acceptDrop(event)) {
      event.rejectDrop();
      return;
    }
    event.acceptDrop(DnDConstants.ACTION_COPY);
    event.dropComplete(extractData(event.getTransferable()) != null);
  }
}
