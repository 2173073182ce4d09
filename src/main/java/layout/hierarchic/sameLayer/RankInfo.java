package layout.hierarchic.sameLayer;

/**
 * The rank of a node in a given layering; 0 is the top rank.
 */
public class RankInfo {
  public final int rank;

  public RankInfo(int rank) {
    this.rank = rank;
  }
}
