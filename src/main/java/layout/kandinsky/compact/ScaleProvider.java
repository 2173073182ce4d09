package layout.kandinsky.compact;

import app.graph.Node2;
import app.layout.orthogonal.core.BaseLayouter;

/**
 * The grid a compaction works on: its scale, and per node whether it takes part (is flagged) and
 * its size and position in grid units. attach must come first; release frees what attach made.
 */
interface ScaleProvider
{
	boolean isUnit();

	void attach(BaseLayouter layouter);

	boolean isFlagged(Node2 v);

	boolean isFlaggedNode(Node2 v);

	int getSizeWidth(Node2 v);

	int getSizeHeight(Node2 v);

	int getPositionWidth(Node2 v);

	int getPositionHeight(Node2 v);

	double getScale();

	int getStep();

	boolean isActive();

	void release();
}
