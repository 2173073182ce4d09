package app.layout.tree;

/**
 * The multi-parent helper whose groups a GroupPortAssigner joins, reached through one of its
 * placers.
 */
class PortAssignmentGroup {
    private final GraphHolder holder;

    PortAssignmentGroup(GraphHolder holder) {
        this.holder = holder;
    }

    static GraphHolder getHolder(PortAssignmentGroup group) {
        return group.holder;
    }
}
