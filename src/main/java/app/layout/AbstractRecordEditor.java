/*
 * Implements port and block editing for RecordEditor on top of abstract storage hooks, always
 * working on the graph returned by getLayoutGraph. The create methods build a fresh label, ask its
 * model factory for a model parameter from the requested geometry and the owner's layout, and then
 * derive the label's geometry from that parameter. The detach methods rebuild the owner's array
 * without the given element. They call the remove hook for that element before the shortened array
 * is stored through the matching set hook.
 */
package app.layout;

import app.geom.Geometry;
import app.graph.Edge;
import app.graph.Node2;

abstract class AbstractRecordEditor
	implements RecordEditor
{
	abstract void setEdges( AbstractGraphLayout layout,
		Node2 node, NodeLabelLayout[] ports );

	abstract NodeLabelLayout[] getEdges(
		AbstractGraphLayout layout,
		Node2 node );

	abstract void removeEdge( AbstractGraphLayout layout,
		NodeLabelLayout port );

	abstract void setBlocks( AbstractGraphLayout layout,
		Edge tag, BlockRecord[] blocks );

	abstract BlockRecord[] getBlocks(
		AbstractGraphLayout layout, Edge tag );

	abstract void removeBlock( AbstractGraphLayout layout,
		BlockRecord block );

	public void detachEdge( final Node2 node,
		final NodeLabelLayout nodePort )
	{
		final AbstractGraphLayout layout = getLayoutGraph();
		final NodeLabelLayout[] nodePorts = getEdges( layout, node );

		if( nodePorts == null || nodePorts.length == 0 )
			return;

		// Sized one smaller on the assumption that nodePort is present. Example: removing b from
		// [a, b, c] stores [a, c]. Removing an absent x copies a and b, finds no room for c and
		// returns, so nothing changes.
		final NodeLabelLayout[] newNodePorts =
			new NodeLabelLayout[ nodePorts.length -1 ];
		boolean found = false;

		// Keeps every port but the first occurrence of nodePort;
		// leaves the node untouched if nodePort is not among them.
		for( int i = 0, j= 0; i < nodePorts.length; i++ )
			if( !found && nodePorts[ i ] == nodePort )
			{
				// Matching is by reference identity. The hook runs for the removed port before
				// setEdges stores the shortened array.
				removeEdge( layout,
					nodePort );
				found = true;
			}
			else if( j < newNodePorts.length )
				newNodePorts[ j++ ] = nodePorts[ i ];
			else
				return;

		if( found )
			setEdges( layout, node, newNodePorts );
	}

	public BlockRecord createBlockOf( final Edge tag,
		final Geometry geometry )
	{
		// Uses a new BlockFactory as the label model and no style listener.
		return createBlockWith(tag,
			geometry, new BlockFactory(), null);
	}

	public BlockRecord createBlockWith( final Edge tag,
		final Geometry geometry,
		final LayoutDataFactory modelFactory,
		final BlockListener blockBuilder )
	{
		final AbstractGraphLayout layout = getLayoutGraph();
		final EdgeLabel label = new EdgeLabel();
		label.setBox( modelFactory );

		// The parameter is resolved first because createEdgeRoute needs it to place the bounds.
		// Both calls receive the edge layout and the layouts of both end nodes.
		final Object labelGeom =
			modelFactory.resolveRoute(
				geometry,
				layout.getEdgeLayout( tag ),
				layout.getNodeLayout( tag.source() ),
				layout.getNodeLayout( tag.target() ) );

		label.setModelParameter( labelGeom );
		label.setGeometry(
			modelFactory.createEdgeRoute(
			geometry.getSize(),
			layout.getEdgeLayout( tag ),
			layout.getNodeLayout( tag.source() ),
			layout.getNodeLayout( tag.target() ),
			labelGeom) );

		// Without a listener the label keeps whatever style a new EdgeLabel starts with.
		if( blockBuilder != null )
			label.setStyle( blockBuilder );

		return label;
	}

	public void detachBlock( final Edge tag,
		final BlockRecord label )
	{
		final AbstractGraphLayout layout = getLayoutGraph();
		final BlockRecord[] laneModel = getBlocks(
			layout, tag );

		if( laneModel == null || laneModel.length == 0 )
			return;

		// Same removal scheme as detachEdge: one slot shorter, identity match, and an early return
		// with no change when label is absent.
		final BlockRecord[] newLaneModel =
			new BlockRecord[ laneModel.length -1 ];
		boolean found = false;

		// Keeps every block but the first occurrence of label;
		// leaves the edge untouched if label is not among them.
		for( int i = 0, j= 0; i < laneModel.length; i++ )
			if( !found && laneModel[ i ] == label )
			{
				removeBlock( layout, label );
				found = true;
			}
			else if( j < newLaneModel.length )
				newLaneModel[ j++ ] = laneModel[ i ];
			else
				return;

		if( found )
			setBlocks( layout, tag, newLaneModel );
	}

	public NodeLabelLayout createEdge( final Node2 node, final Geometry g )
	{
		return createEdgeWith(
			node,
			g,
			new NodeLabelModel() );
	}

	public NodeLabelLayout createEdgeWith(
		final Node2 node,
		final Geometry g,
		final Generator modelFactory )
	{
		final AbstractGraphLayout layout = getLayoutGraph();
		final NodeLabel label = new NodeLabel();

		label.setModel( modelFactory );

		// Node labels need only the node's layout, unlike block labels, which also need the edge
		// and both endpoints.
		final Object labelGeom =
			modelFactory.createParameter(
				g,
				layout.getNodeLayout( node ) );

		label.setModelParameter( labelGeom );
		label.setGeometry(
			modelFactory.getLabelBounds(
				g.getSize(),
				    layout.getNodeLayout( node ),
				labelGeom) );

		return label;
	}
}
