/*
 * Copy callbacks that send node and edge mapping into a TraceMapper, so a graph copy fills that
 * mapper instead of building fresh elements; both completion hooks do nothing.
 */
package app.layout;

import java.util.Map;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;
import app.util.GraphCopyFactory;

class GraphAdapter implements GraphCopyFactory {
	private final TraceMapper traceMapper;

	GraphAdapter(TraceMapper traceMapper) {
		this.traceMapper = traceMapper;
	}

	public Node2 mapNode(Graph sourceGraph, Node2 sourceNode) {
		return this.traceMapper.addNode(sourceNode);
	}

	public Edge mapEdge(Graph targetGraph, Node2 newSource, Node2 newTarget, Edge targetEdge) {
		// Only targetEdge is passed on, and the new source and target nodes given to this method
		// are not used.
		return this.traceMapper.addLane(targetEdge);
	}

	public Graph createGraph() {
		// Each call builds a new TraceMapper over a new DefaultGraphLayout, separate from the
		// mapper held in traceMapper.
		return new TraceMapper(new DefaultGraphLayout());
	}

	public void onGraphCopied(Graph sourceGraph, Graph targetGraph) {
	}

	public void onElementsMapped(Graph sourceGraph, Graph targetGraph, Map nodeMap, Map edgeMap) {
	}
}
