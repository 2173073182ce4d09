/*
 * Presents a TraceMapper's layout copies keyed by model objects. Each lookup maps the object to
 * its node or edge through the mapper's object index, then reads that element's style, ports or
 * blocks. The viewport is the mapper's graph bounds.
 */
package app.layout;

import java.awt.Rectangle;

import app.graph.Edge;
import app.graph.Node2;

class ModelAccessor implements ElementAccessor
{
	private final TraceMapper mapper;

	ModelAccessor( TraceMapper mapper )
	{
		this.mapper = mapper;
	}

	public NodeLayout nodeStyleOf( final Object forObject )
	{
		return mapper.getNodeLayout(
			(Node2) TraceMapper.getObjectIndex( mapper )
				.get( forObject ) );
	}

	public EdgeBends laneStyleOf( final Object forObject )
	{
		return mapper.getEdgeLayout(
			(Edge) TraceMapper.getObjectIndex( mapper )
				.get( forObject ) );
	}

	public NodeLabelLayout[] edgesOf( final Object forObject )
	{
		return mapper.getNodePorts(
			(Node2) TraceMapper.getObjectIndex( mapper )
				.get( forObject ) );
	}

	public BlockRecord[] blocksOf( final Object forObject )
	{
		return mapper.getIncidentEdges(
			(Edge) TraceMapper.getObjectIndex( mapper )
				.get( forObject ) );
	}

	public Rectangle getViewport()
	{
		return mapper.getGraphBounds();
	}
}
