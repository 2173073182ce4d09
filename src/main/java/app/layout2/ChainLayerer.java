package app.layout2;

/**
 * Layers a graph in one pass along its chains: after its cycles are broken, every node goes right
 * below its deepest predecessor. A composite layerer hands it the whole graph at once.
 */
class ChainLayerer extends DefaultLayerer {
}
