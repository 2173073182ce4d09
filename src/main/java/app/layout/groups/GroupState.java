package app.layout.groups;

/**
 * Key of the node data whose values tell how a node's edges are directed; only nodes with equal
 * values are folded into one substructure.
 */
public final class GroupState {
  public static final Object DIRECTEDNESS_KEY = "GroupState.DIRECTEDNESS_DPKEY";

  private GroupState() {
  }
}
