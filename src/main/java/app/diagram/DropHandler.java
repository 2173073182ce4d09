/*
 * Drop target that rejects drag-enter and accepts drag-over and drop only when
 * DropTargetSupport.accept passes the event with the shared drop filter. Data extraction is handed
 * to the enclosing DropTargetSupport.
 */
package app.diagram;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

final class DropHandler extends DropTargetBase {

	private final DropTargetSupport outer;

	private DropHandler(DropTargetSupport outer) {
		this.outer = outer;
	}

	public boolean acceptDrag(DropTargetDragEvent event) {
		return false;
	}

	public boolean acceptDragOver(DropTargetDragEvent event) {
		return DropTargetSupport.accept(event, DropTargetSupport.getDropFilter());
	}

	public boolean acceptDrop(DropTargetDropEvent event) {
		return DropTargetSupport.accept(event, DropTargetSupport.getDropFilter());
	}

	protected Object extractData(Transferable transferable) {
		return outer.readTransferable(transferable);
	}

}
