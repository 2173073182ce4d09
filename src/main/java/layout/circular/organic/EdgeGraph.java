package layout.circular.organic;

/**
 * The owner of a set of {@link EdgePair}s.
 */
class EdgeGraph {
}
