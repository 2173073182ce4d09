package layout.hierarchic.sameLayer;

/**
 * Marks the constructor of {@link NodeMapping} the steps use.
 */
final class NodeMappingAccess {
}
