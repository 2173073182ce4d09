/*
 * Converts between a label box and a LabelParameter holding an offset from the owner node plus two
 * direction values. getLabelBounds and createParameter are inverse when the box height matches.
 * For example, a node at (100, 50) and a box at (110, 70) with height 20 and up vector (0, -1)
 * give offset (10, 0), and the reverse gives y = 0 + 20 + 50 = 70. The default parameter is built
 * from (-20, -20).
 */
package app.layout;

import app.geom.Geometry;
import app.geom.Bounds;
import app.graph.ItemList;

public class NodeLabelModel implements Generator {
    public Object getDefaultParameter() {
        return new LabelParameter(-20.0D, -20.0D);
    }

    public Geometry getLabelBounds(Bounds box, NodeLayout owner, Object parameter) {
        LabelParameter mp = (LabelParameter)parameter;
        double scale = box.getHeight();
        return new Geometry(mp.x - scale * mp.width + owner.getX(), mp.y - scale * mp.height + owner.getY(), box.getWidth(), scale, mp.width, mp.height);
    }

    public ItemList getLabelCandidates(NodeLabelLayout label, NodeLayout bounds) {
        ItemList list = new ItemList();
        // The one candidate offered is the label's current bounds and owner.
        list.add(new MovingShape(label.getBounds(), label.getOwner(), label, false));
        return list;
    }

    public Object createParameter(Geometry bounds, NodeLayout owner) {
        try {
            // Bounds rejected by BusRouteGeometry.isInvalid raise IllegalArgumentException.
            if (BusRouteGeometry.isInvalid(bounds)) {
                throw new IllegalArgumentException("Invalid label bounds: " + bounds);
            }
        } catch (IllegalArgumentException ex) {
            throw ex;
        }

        double w = bounds.getUpX();
        double h = bounds.getUpY();
        double o = bounds.getHeight();
        return new LabelParameter(bounds.getX() + o * w - owner.getX(), bounds.getY() + o * h - owner.getY(), w, h);
    }
}
