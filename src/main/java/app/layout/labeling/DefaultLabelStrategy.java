package app.layout.labeling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.graph.Edge;
import app.graph.ItemList;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.LabelPlacementContext;
import app.layout.SegmentShape;

/**
 * Places each edge label, in list order, at one of the candidate places of its label model.
 * Only places the model allows are used. With overlap avoidance the first place that overlaps no
 * node and no label placed before is taken, or else the place with the least overlap; without it
 * the first place is taken. Preferring sideways places tries the places beside the path before
 * those on it.
 */
public class DefaultLabelStrategy implements LabelStrategy {
    private LabelPlacementContext context;
    private boolean avoidOverlap;
    private boolean preferSideways;

    public void setContext(LabelPlacementContext context) {
        this.context = context;
    }

    public void setAvoidOverlap(boolean avoidOverlap) {
        this.avoidOverlap = avoidOverlap;
    }

    public void setPreferSideways(boolean preferSideways) {
        this.preferSideways = preferSideways;
    }

    /**
     * A label without an allowed place keeps its box. Without a context set, the run uses a new
     * one.
     */
    public void apply(AbstractGraphLayout graph, ItemList fixedLabels, ItemList labels) {
        LabelPlacementContext space = this.context != null ? this.context : new LabelPlacementContext();
        for (NodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            space.addObstacle(graph.getNodeRect(nc.node()));
        }
        for (Iterator it = fixedLabels.iterator(); it.hasNext();) {
            Geometry box = ((BlockRecord) it.next()).getGeometry();
            if (box != null) {
                space.addObstacle(box.getBoundingBox());
            }
        }
        for (Iterator it = labels.iterator(); it.hasNext();) {
            BlockRecord label = (BlockRecord) it.next();
            Edge edge = graph.getEdgeOwner(label);
            ItemList candidates = label.getBox().createPortEdges(label, graph.getEdgeLayout(edge),
                    graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()));
            SegmentShape place = choose(space, order(candidates));
            if (place != null) {
                label.setGeometry(new Geometry(place.getGeometry()));
                label.setModelParameter(place.getTimedItem());
                space.addObstacle(place.getGeometry().getBoundingBox());
            }
        }
    }

    /**
     * The allowed places in model order, those beside the path (kind 3 and 4) first when sideways
     * places are preferred.
     */
    private List order(ItemList candidates) {
        List beside = new ArrayList();
        List on = new ArrayList();
        for (Iterator it = candidates.iterator(); it.hasNext();) {
            SegmentShape place = (SegmentShape) it.next();
            if (!place.isAllowed()) {
                continue;
            }
            if (this.preferSideways && place.getTimedItem().getKind() == 0) {
                on.add(place);
            } else {
                beside.add(place);
            }
        }
        beside.addAll(on);
        return beside;
    }

    private SegmentShape choose(LabelPlacementContext space, List places) {
        if (places.isEmpty()) {
            return null;
        }
        if (!this.avoidOverlap) {
            return (SegmentShape) places.get(0);
        }
        SegmentShape best = null;
        double bestOverlap = Double.MAX_VALUE;
        for (Iterator it = places.iterator(); it.hasNext();) {
            SegmentShape place = (SegmentShape) it.next();
            DoubleRect box = place.getGeometry().getBoundingBox();
            double overlap = space.overlapOf(box);
            if (overlap < bestOverlap) {
                best = place;
                bestOverlap = overlap;
            }
            if (space.isFree(box)) {
                return place;
            }
        }
        return best;
    }
}
