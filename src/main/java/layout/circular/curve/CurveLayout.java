package layout.circular.curve;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeBends;

/**
 * Scales a drawing about the origin: the node centres and, when closed (the default), the bends
 * of the edges too.
 */
public class CurveLayout {
	private double scale = 1.0;
	private boolean closed = true;

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public void apply(AbstractGraphLayout graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			graph.setCenterXY(nc.node(), graph.getCenterX(nc.node()) * scale, graph.getCenterY(nc.node()) * scale);
		}
		if (!closed) {
			return;
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			EdgeBends bends = graph.getEdgeLayout(ec.edge());
			for (int i = 0; i < bends.getBendCount(); i++) {
				Point2D2 bend = bends.getBend(i);
				bends.setBend(i, bend.getX() * scale, bend.getY() * scale);
			}
		}
	}
}
