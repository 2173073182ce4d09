package app.layout.model;

/**
 * The mark of a node under {@link GroupState#MARK_KEY}: in a grouped graph, a marked node keeps its
 * box while the delegate of a grid stage runs.
 */
public class GroupMark {
	private final boolean marked;

	public GroupMark(boolean marked) {
		this.marked = marked;
	}

	public boolean isMarked() {
		return marked;
	}
}
