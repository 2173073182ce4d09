package app.layout.tree;

/**
 * Gives access to the layout state a solver run made.
 */
class StateHolder {
    private final LayoutState state;

    StateHolder(LayoutState state) {
        this.state = state;
    }

    static LayoutState getState(StateHolder holder) {
        return holder.state;
    }
}
