package app.layout;

import app.graph.Edge;
import app.graph.Node2;

/**
 * Label factory of a TraceMapper: it keeps the mapper's label arrays and its label-to-owner maps.
 */
class NodeEditor extends AbstractRecordEditor {
	private final TraceMapper mapper;

	/**
	 * The second argument is ignored.
	 */
	NodeEditor(TraceMapper mapper, PortLayoutUtils access) {
		this.mapper = mapper;
	}

	public AbstractGraphLayout getLayoutGraph() {
		return this.mapper;
	}

	void setEdges(AbstractGraphLayout layout, Node2 node, NodeLabelLayout[] ports) {
		TraceMapper.getNodeEdges(this.mapper).set(node, ports);
		for (int i = 0; i < ports.length; i++) {
			TraceMapper.getEdgeToNode(this.mapper).put(ports[i], node);
		}
	}

	NodeLabelLayout[] getEdges(AbstractGraphLayout layout, Node2 node) {
		return (NodeLabelLayout[]) TraceMapper.getNodeEdges(this.mapper).get(node);
	}

	/**
	 * Only drops the label's owner entry; the label array is replaced by the caller.
	 */
	void removeEdge(AbstractGraphLayout layout, NodeLabelLayout port) {
		TraceMapper.getEdgeToNode(this.mapper).remove(port);
	}

	void setBlocks(AbstractGraphLayout layout, Edge tag, BlockRecord[] blocks) {
		TraceMapper.getLaneBlocks(this.mapper).set(tag, blocks);
		for (int i = 0; i < blocks.length; i++) {
			TraceMapper.getBlockToLane(this.mapper).put(blocks[i], tag);
		}
	}

	BlockRecord[] getBlocks(AbstractGraphLayout layout, Edge tag) {
		return (BlockRecord[]) TraceMapper.getLaneBlocks(this.mapper).get(tag);
	}

	void removeBlock(AbstractGraphLayout layout, BlockRecord block) {
		TraceMapper.getBlockToLane(this.mapper).remove(block);
	}
}
