/*
 * Edge data with one boolean flag, false until set, read and written through ConstrainedLayout's
 * isNodeFlagged and flagNode.
 */
package layout.kandinsky.compact;

import app.layout.orthogonal.core.EdgeData;

public class FlaggedNodeState extends EdgeData {

    private final ConstrainedLayout owner;
    private boolean flagged;

    public FlaggedNodeState(ConstrainedLayout l) {
        super(l);
        this.owner = l;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean f) {
        this.flagged = f;
    }
}
