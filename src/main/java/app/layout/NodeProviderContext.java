/*
 * Holds three path segments, a source key, a target key and an edge in final fields, and answers
 * bounds queries with the nodes segment's rectangle. Package code reads the fields through static
 * accessors that take the context as an argument.
 */
package app.layout;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.graph.Edge;

class NodeProviderContext implements BoundsProvider {
    private final PathSegment nodes;
    private final PathSegment edges;
    private final PathSegment labels;
    private final Object sourceKey;
    private final Object targetKey;
    private final Edge key;

    /**
     * No argument is checked; a null nodes segment makes getBounds and getNodeKey throw
     * NullPointerException.
     */
    NodeProviderContext( PathSegment nodes, PathSegment edges, PathSegment labels, Object sourceKey, Object targetKey, Edge key ) {
        this.nodes = nodes;
        this.edges = edges;
        this.labels = labels;
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
        this.key = key;
    }

    public DoubleRect getNodeKey() {
        return this.nodes.getRect();
    }

    public DoubleRect getBounds() {
        return getNodeKey();
    }

    static PathSegment getNodes( NodeProviderContext ctx ) {
        return ctx.nodes;
    }

    static PathSegment getEdges( NodeProviderContext ctx ) {
        return ctx.edges;
    }

    static PathSegment getLabels( NodeProviderContext ctx ) {
        return ctx.labels;
    }

    static Edge getContext( NodeProviderContext ctx ) {
        return ctx.key;
    }

    static Object getSourceKey( NodeProviderContext ctx ) {
        return ctx.sourceKey;
    }

    static Object getTargetKey( NodeProviderContext ctx ) {
        return ctx.targetKey;
    }
}
