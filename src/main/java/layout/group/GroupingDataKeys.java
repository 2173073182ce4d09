package layout.group;

/**
 * Keys of the data providers that describe the group hierarchy of a graph. A grouped graph holds
 * an id per node (NODE_ID_KEY), the id of each node's parent group (PARENT_ID_KEY) and a flag per
 * node that tells group nodes apart (GROUP_KEY). The keys are plain strings.
 */
public interface GroupingDataKeys {
	Object NODE_ID_KEY = "y.layout.grouping.Grouping.NODE_ID_DPKEY";
	Object PARENT_ID_KEY = "y.layout.grouping.Grouping.PARENT_NODE_ID_DPKEY";
	Object GROUP_KEY = "y.layout.grouping.Grouping.GROUP_DPKEY";
	Object groupKey = GROUP_KEY;
	Object GROUP_NODE_KEY = "y.layout.grouping.Grouping.GROUP_NODE_DPKEY";
	Object groupNodeKey = GROUP_NODE_KEY;
	Object layoutGroupKey = "y.layout.grouping.Grouping.LAYOUT_GROUP_DPKEY";

	/**
	 * Per group node, the space between the group border and its content.
	 */
	Object NODE_INSETS = "y.layout.grouping.GroupingKeys.GROUP_NODE_INSETS_DPKEY";
	Object INSETS = NODE_INSETS;
	Object MINIMUM_SIZE = "y.layout.grouping.GroupingKeys.MINIMUM_NODE_SIZE_DPKEY";
}
