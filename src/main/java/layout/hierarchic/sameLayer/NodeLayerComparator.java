/*
 * Orders nodes by the int each holds in node2LayerId, compared with MathUtil.compare, so a sort
 * places nodes with equal layer ids next to each other.
 */
package layout.hierarchic.sameLayer;

import app.graph.IntMap;
import app.util.MathUtil;
import java.util.Comparator;

class NodeLayerComparator implements Comparator {
    private final IntMap node2LayerId;
    private final LayerAssigner outer;

    NodeLayerComparator(LayerAssigner outer, IntMap node2LayerId) {
        this.outer = outer;
        this.node2LayerId = node2LayerId;
    }

    public int compare(Object o1, Object o2) {
        return MathUtil.compare(this.node2LayerId.getInt(o1), this.node2LayerId.getInt(o2));
    }
}
