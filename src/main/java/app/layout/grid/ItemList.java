/*
 * Backs a layer list with a plain list of GroupSlotHandler items. refreshIndices sets each item's
 * slotIndex to its list position. An insert or removal before the end leaves later items'
 * slotIndex stale and sets dirty. refreshIndices renumbers them only while dirty is set, then
 * clears it, so it must run before slot indices are read after such edits.
 */
package app.layout.grid;

import java.util.ArrayList;
import java.util.List;

import layout.hierarchic.sameLayer.Layer;
import layout.hierarchic.sameLayer.LayerList;

final class ItemList implements LayerList {
  boolean dirty;
  final List items = new ArrayList();
  final NodeDataView context;

  ItemList(final NodeDataView context) {
    this.context = context;
  }

  /**
   * The copy shares the context but starts with no items.
   */
  public LayerList copy() {
    return new ItemList(this.context);
  }

  public Layer getNode(final int i1) {
    return (Layer) this.items.get(i1);
  }

  /**
   * Valid indices run from 0 to size. Size appends without marking dirty, since no existing item
   * moves; larger values throw IndexOutOfBoundsException.
   */
  public Layer insertNode(final byte type, final int index) {
    if (this.items.size() > index) {
      // add dummy node
      final GroupSlotHandler dummy =
          new GroupSlotHandler(this, type,
              index);
      this.items.add(index, dummy);
      // set flag for index refresh
      this.dirty = true;
      return dummy;
    } else if (this.items.size() == index) {
      final GroupSlotHandler dummy =
          new GroupSlotHandler(this, type,
              index);
      this.items.add(dummy);
      return dummy;
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  public void removeAt(final int index) {
    try {
      if (index < this.items.size() - 1) {
        this.dirty = true;
      }
    } catch (IndexOutOfBoundsException exception1) {
      throw exception1;
    }
    final GroupSlotHandler dummy =
        (GroupSlotHandler) this.items
        .remove(index);
    // A slotIndex of -1 marks the handler as no longer in the list.
    dummy.slotIndex = -1;
  }

  public int size() {
    return this.items.size();
  }

  void refreshIndices() {
    final boolean singleStep = Config.singleStep;
    if (this.dirty) {
      for (int i = 0; i < this.items.size(); i++) {
        try {
          final GroupSlotHandler dummy =
              (GroupSlotHandler) this
                  .items.get(i);
          dummy.slotIndex = i;
          if (singleStep) {
            return;
          }
        } catch (IndexOutOfBoundsException ex) {
          throw ex;
        }
      }
      this.dirty = false;
    }
  }
}
