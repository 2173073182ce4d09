/*
 * For each pair of tiles it receives, connects the two tiles' nodes in the target graph when the
 * first tile reports that it can merge with the second.
 */
package app.graph.layout;

import app.graph.Graph;
import app.graph.Node2;
import app.geom.Listener;

class PairVisitor implements Listener
{

    private final Graph target;

    PairVisitor(Graph graph)
    {
        target = graph;
    }

    public void onPair(Object first, Object second)
    {
        Tile t1 = (Tile)first;
        Tile t2 = (Tile)second;
        if(t1.canMerge(t2))
            target.connect((Node2) Tile.nodeOf(t1), (Node2) Tile.nodeOf(t2));
    }

}
