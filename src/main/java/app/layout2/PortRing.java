/*
 * Models twelve spacing ports around a node's rectangle, three per side, with sides 0 to 3 running
 * top, right, bottom and left. Ports 3i to 3i + 2 belong to side i, and every side-based query
 * first wraps the side into 0 to 3, so -1 means 3 and 5 means 1. Corner origins are set at
 * construction and can be moved with setBounds.
 */
package app.layout2;

import app.graph.EdgeGroup;
import app.layout.NodeLayout;

public class PortRing {
	// Three ports per side, clockwise starting at the top-left corner.
	public SpacingModel[] ports = new SpacingModel[12];
	public EdgeGroup edges = new EdgeGroup();
	private double width;
	private double height;

	public PortRing(NodeLayout bounds) {
		this(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
	}

	public PortRing(double x, double y, double width, double height) {
		// Per side, the first two ports sit at the side's starting corner and the third, flagged
		// true, at its ending corner, e.g. side 0 spans (x, y) to (x + width, y).
		this.ports[0] = new SpacingModel(x, y, 0, false);
		this.ports[1] = new SpacingModel(x, y, 0, false);
		this.ports[2] = new SpacingModel(x + width, y, 0, true);
		this.ports[3] = new SpacingModel(x + width, y, 1, false);
		this.ports[4] = new SpacingModel(x + width, y, 1, false);
		this.ports[5] = new SpacingModel(x + width, y + height, 1, true);
		this.ports[6] = new SpacingModel(x + width, y + height, 2, false);
		this.ports[7] = new SpacingModel(x + width, y + height, 2, false);
		this.ports[8] = new SpacingModel(x, y + height, 2, true);
		this.ports[9] = new SpacingModel(x, y + height, 3, false);
		this.ports[10] = new SpacingModel(x, y + height, 3, false);
		this.ports[11] = new SpacingModel(x, y, 3, true);
		this.width = width;
		this.height = height;
	}

	public void applyPorts() {
		int flag = Guard.BREAK_FLAG;
		// Resets the ports from the last to the first.
		for(int i = 11; i >= 0; --i) {
			this.ports[i].resetAll();
			if (flag != 0) {
				break;
			}
		}

	}

	/**
	 * Only the corner origins move; width and height, which sideLength returns, keep their
	 * constructor values.
	 */
	public void setBounds(NodeLayout bounds) {
		double x = bounds.getLeft();
		double y = bounds.getTop();
		double xx = x + bounds.getWidth();
		double yy = y + bounds.getHeight();
		this.ports[0].originX = x;
		this.ports[0].originY = y;
		this.ports[1].originX = x;
		this.ports[1].originY = y;
		this.ports[2].originX = xx;
		this.ports[2].originY = y;
		this.ports[3].originX = xx;
		this.ports[3].originY = y;
		this.ports[4].originX = xx;
		this.ports[4].originY = y;
		this.ports[5].originX = xx;
		this.ports[5].originY = yy;
		this.ports[6].originX = xx;
		this.ports[6].originY = yy;
		this.ports[7].originX = xx;
		this.ports[7].originY = yy;
		this.ports[8].originX = x;
		this.ports[8].originY = yy;
		this.ports[9].originX = x;
		this.ports[9].originY = yy;
		this.ports[10].originX = x;
		this.ports[10].originY = yy;
		this.ports[11].originX = x;
		this.ports[11].originY = y;
	}

	public SpacingModel firstPort(int side) {
		// The sum is masked, not the side alone, since + binds tighter than &: side -1 gives (3 &
		// 3) * 3 = 9.
		return this.ports[(side + 4 & 3) * 3];
	}

	public SpacingModel lastPort(int side) {
		return this.ports[2 + (side + 4 & 3) * 3];
	}

	public SpacingModel middlePort(int side) {
		return this.ports[1 + (side + 4 & 3) * 3];
	}

	public double sideLength(int side) {
		// Odd sides (right, left) return the height and even sides the width.
		return (side + 4 & 3 & 1) == 1 ? this.height : this.width;
	}

	public double maxWidth(int side) {
		int idx = (side + 4 & 3) * 3;
		// Left-to-right evaluation makes idx++ read idx, idx + 1 and idx + 2 in turn.
		return Math.max(this.ports[idx++].position, Math.max(this.ports[idx++].position, this.ports[idx++].position));
	}

	public double maxHeight(int side) {
		int idx = (side + 4 & 3) * 3;
		return Math.max(this.ports[idx++].totalExtent(), Math.max(this.ports[idx++].totalExtent(), this.ports[idx++].totalExtent()));
	}

	public double maxGap(int side) {
		int idx = (side + 4 & 3) * 3;
		return Math.max(this.ports[idx++].totalLength(), Math.max(this.ports[idx++].totalLength(), this.ports[idx++].totalLength()));
	}

	public double balanceSides(int side) {
		int startIdx = (side + 4 & 3) * 3;
		// Lifts the side's three ports to one common position: positions 10, 20, 15 with spacings
		// 2, 5, 3 use spacing 5 and give max(15, 25, 20) = 25.
		double spacing = Math.max(this.ports[startIdx].spacing, Math.max(this.ports[startIdx + 1].spacing, this.ports[startIdx + 2].spacing));
		double maxPosition = Math.max(this.ports[startIdx].position + spacing, Math.max(this.ports[startIdx + 1].position + spacing, this.ports[startIdx + 2].position + spacing));
		int idx = startIdx;
		this.ports[idx++].setPosition(maxPosition);
		this.ports[idx++].setPosition(maxPosition);
		this.ports[idx++].setPosition(maxPosition);
		return maxPosition;
	}

	public int edgeCount(int side) {
		int idx = (side + 4 & 3) * 3;
		// Total number of items held by the side's three ports.
		return this.ports[idx++].items.size() + this.ports[idx++].items.size() + this.ports[idx++].items.size();
	}
}
