package layout.hierarchic.sameLayer;

/**
 * Merges the layers of a component into the target layers top-aligned: layer i of the component
 * joins layer i of the target, right of the nodes already there. Missing target layers are
 * appended.
 */
public class DefaultComponentsMerger extends RankComponentsMerger {

  public DefaultComponentsMerger() {
    super((byte) 18);
  }
}
