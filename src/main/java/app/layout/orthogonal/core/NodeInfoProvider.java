package app.layout.orthogonal.core;

import app.graph.Edge;

/**
 * Hands out the NodeInfo of each edge, or null for an edge without one.
 */
public interface NodeInfoProvider
{
	NodeInfo getInfo(Edge e);
}
