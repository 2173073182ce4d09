package layout.compact;

import java.util.Comparator;

import app.geom.DoubleRect;
import app.graph.NodeMap;

/**
 * Orders nodes by the area of their boxes, the largest first.
 */
class BoxComparator implements Comparator
{
    private final NodeMap boxes;

    BoxComparator(NodeMap boxes)
    {
        this.boxes = boxes;
    }

    public int compare(Object first, Object second)
    {
        return Double.compare(Compactor.areaOfBox((DoubleRect) boxes.get(second)), Compactor.areaOfBox((DoubleRect) boxes.get(first)));
    }
}
