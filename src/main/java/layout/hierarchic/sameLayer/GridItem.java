/*
 * Grid layout element of kind 0 that keeps a lazily created edge list and up to four cached Offset
 * cells derived from node bounds. Its rank defaults to Descriptor.DEFAULT when none is given, and
 * its owner can be changed.
 */
package layout.hierarchic.sameLayer;

import app.geom.Offset;
import app.graph.Edge;
import app.graph.PointCursor;
import app.graph.ItemList;
import app.layout.NodeLayout;
import app.layout.ItemKey;

class GridItem extends ElementAccessor implements LayoutSink {
    ItemList edgeItems;
    Offset[] cells;
    final Descriptor rank;
    ItemKey owner;

    GridItem(Payload payload, Attributes attrs, Descriptor rank, ItemKey owner) {
        super(payload, attrs);
        this.rank = rank != null ? rank : Descriptor.DEFAULT;
        this.owner = owner;
    }

    public Descriptor getRank() {
        return rank;
    }

    public byte getKind() {
        return 0;
    }

    public PointCursor getEdges() {
        // null until the first edge is added.
        return edgeItems != null ? edgeItems.firstCell() : null;
    }

    public PointCursor addEdgeItem(Edge edge) {
        if (edgeItems == null) {
            edgeItems = new ItemList();
        }
        return edgeItems.append(edge);
    }

    public void setEdgeItems(PointCursor cursor) {
        // Removes the cell at cursor from the edge list; an earlier addEdgeItem must have created
        // the list.
        edgeItems.removeCell(cursor);
    }

    public int getEdgeCount() {
        return edgeItems != null ? edgeItems.size() : 0;
    }

    /**
     * Creates the cell for index on the first call and returns the cached one afterward, so bounds
     * only matter on that first call. With width w and height h: index 0 gives Offset(0, w, 0), 1
     * gives (0, h, w), 2 gives (0, w, h) and 3 gives (0, h, 0). Example: w 10 and h 4 at index 1
     * give (0, 4, 10).
     */
    public Offset getOrCreateCell(int index, NodeLayout bounds) {
        boolean layoutInProgress = LayoutContext.flag;
        if (cells == null) {
            cells = new Offset[4];
        }
        // index must be 0 to 3; any other value makes this array access throw.
        if (cells[index] == null) {
            l1:
            {
                l2:
                {
                    switch (index) {
                        case 0:
                            cells[index] = new Offset(0D, bounds.getWidth(), 0D);
                            if (layoutInProgress) break;
                            return cells[index];
                        case 1:
                            break;
                        case 2:
                            break l2;
                        case 3:
                            break l1;
                        default:
                            return cells[index];
                    }
                    cells[index] = new Offset(0D, bounds.getHeight(), bounds.getWidth());
                    if (!layoutInProgress) return cells[index];
                }
                cells[index] = new Offset(0D, bounds.getWidth(), bounds.getHeight());
                if (!layoutInProgress) return cells[index];
            }
            cells[index] = new Offset(0D, bounds.getHeight(), 0D);
        }
        return cells[index];
    }

    public Offset getCell(int index) {
        return cells != null ? cells[index] : null;
    }

    public ItemKey getOwner() {
        return owner;
    }

    public void setOwner(ItemKey owner) {
        this.owner = owner;
    }
}
