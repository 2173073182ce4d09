package family.layout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.geom.Insets;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.PortConstraintKeys;
import app.layout.options.LayoutOptions;
import app.util.ForwardingMap;
import app.util.GraphHider;
import app.util.Maps;

/**
 * Lays out a family tree. The graph holds individuals and family nodes, told apart by the
 * provider under FAMILY_TYPE_KEY: "FAMILY" marks a family node, and an individual may be "MALE" or
 * "FEMALE". An edge from an individual to a family makes the individual a partner in the family;
 * an edge from a family to an individual makes the individual a child of the family.
 * <p>
 * Each family with its partners, joined with the other families of those partners, forms a row: a
 * group node that exists only while the layout runs. The rows are laid out by the FamilyTreeLayout
 * (the partners side by side, their family nodes between them or below them), and the rows and the
 * individuals without a family of their own are placed in layers, so that the children of a family
 * are below it. The FamilyLayoutStage runs this twice; the second run keeps the order of the first
 * and the places of the rows. The edges of the family node that leave a partner at the top get a
 * source port constraint, which is registered while the layout runs.
 */
public class GenealogyLayout implements Keys {
	/**
	 * The key of the provider that gives each node its type.
	 */
	public static final Object FAMILY_TYPE_KEY = "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE";

	/**
	 * Tested by the loops of the family stages; nothing here sets it.
	 */
	public static boolean flag;

	private final FamilyTreeLayout familyTree;
	private final PositionCaptureLayouter capture;
	private final FamilyLayoutStage stage;

	private boolean enabled = true;
	private double spacing = 10.0;
	private double familyWidth = 40.0;
	private int alignment;
	private int partnerMode;
	private boolean stacking;
	private boolean familiesBelow;
	private final Set centeredEdges = new HashSet();

	/**
	 * The graph of the current run and the maps built for it.
	 */
	private AbstractGraphLayout graph;
	private final IntMap order = Maps.createIntMap();
	private IntMap partnerCounts;
	private IntMap insets;
	private EdgeMap flags;
	private IntMap groupFlags;

	public GenealogyLayout() {
		this.familyTree = new FamilyTreeLayout(this, null);
		this.capture = new PositionCaptureLayouter(this, new LayoutOptions(this.familyTree));
		this.stage = new FamilyLayoutStage(this, this.capture, this.familyTree, this.capture);
	}

	/**
	 * Without the second run, the rows are laid out once, in the order the partners are found.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The vertical distance of a family node below its row. A family stacked below a single parent
	 * hangs into the space between the layers, so the spacing and its height should stay below
	 * that space.
	 */
	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	/**
	 * The least width of the slot of a family node in its row.
	 */
	public void setFamilyWidth(double familyWidth) {
		this.familyWidth = familyWidth;
	}

	/**
	 * How the individuals of a row are aligned: 0 on their centers, 1 on their bottoms, -1 on
	 * their tops.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * Where the families of an individual go: 0 on both sides alternately, 1 and 3 the single
	 * family of a first individual beside it by gender, 2 and 4 every family on one side by gender.
	 */
	public void setPartnerMode(int partnerMode) {
		this.partnerMode = partnerMode;
	}

	/**
	 * Whether a row of one individual and one family puts the family below the individual.
	 */
	public void setStacking(boolean stacking) {
		this.stacking = stacking;
	}

	/**
	 * Whether every family node goes below its row.
	 */
	public void setFamiliesBelow(boolean familiesBelow) {
		this.familiesBelow = familiesBelow;
	}

	/**
	 * The edges into a family below its row that end in the middle of their individual; add to it.
	 */
	public Set getCenteredEdges() {
		return this.centeredEdges;
	}

	static AbstractGraphLayout getGraph(GenealogyLayout layout) {
		return layout.graph;
	}

	static EdgeMap getFlags(GenealogyLayout layout) {
		return layout.flags;
	}

	static boolean isEnabled(GenealogyLayout layout) {
		return layout.enabled;
	}

	static NodeMap getGroupingProvider(GenealogyLayout layout) {
		return layout.groupFlags;
	}

	/**
	 * The index of each node in the graph.
	 */
	static NodeMap getOrder(GenealogyLayout layout) {
		return layout.order;
	}

	/**
	 * The number of partner edges at each node.
	 */
	static NodeMap getPartnerCounts(GenealogyLayout layout) {
		return layout.partnerCounts;
	}

	/**
	 * Per individual, the insets its row gets when it is the first individual of the row.
	 */
	static IntMap getInsets(GenealogyLayout layout) {
		return layout.insets;
	}

	static double getSpacing(GenealogyLayout layout) {
		return layout.spacing;
	}

	static double getFamilyWidth(GenealogyLayout layout) {
		return layout.familyWidth;
	}

	static int getAlignment(GenealogyLayout layout) {
		return layout.alignment;
	}

	static int getPartnerMode(GenealogyLayout layout) {
		return layout.partnerMode;
	}

	static boolean isStacking(GenealogyLayout layout) {
		return layout.stacking;
	}

	static boolean isFamiliesBelow(GenealogyLayout layout) {
		return layout.familiesBelow;
	}

	static Set getCenteredEdges(GenealogyLayout layout) {
		return layout.centeredEdges;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return this.stage.canLayout(graph);
	}

	public void doLayout(AbstractGraphLayout graph) {
		this.graph = graph;
		NodeMap types = graph.getDataProvider(FAMILY_TYPE_KEY);
		this.partnerCounts = Maps.createIntMap();
		this.insets = Maps.createIntMap();
		this.flags = Maps.createEdgeMap();
		this.groupFlags = Maps.createIntMap();
		IntMap nodeIds = Maps.createIntMap();
		IntMap parentIds = Maps.createIntMap();

		// each family starts a row, and a partner joins the rows of its families
		Map rowOf = new HashMap();
		int index = 0;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			this.order.setInt(node, index++);
			nodeIds.set(node, node);
			if (isFamily(types, node)) {
				rowOf.put(node, new NodeCollection(node));
			} else {
				this.insets.set(node, new Insets(0, 0, 0, 0));
			}
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (isFamily(types, edge.target()) && !isFamily(types, edge.source())) {
				this.partnerCounts.setInt(edge.source(), this.partnerCounts.getInt(edge.source()) + 1);
				this.partnerCounts.setInt(edge.target(), this.partnerCounts.getInt(edge.target()) + 1);
				NodeCollection row = (NodeCollection) rowOf.get(edge.target());
				NodeCollection other = (NodeCollection) rowOf.get(edge.source());
				if (other == null) {
					row.add(edge.source());
					rowOf.put(edge.source(), row);
				} else if (other != row) {
					for (NodeCursor nc = other.cursor(); nc.ok(); nc.next()) {
						row.add(nc.node());
						rowOf.put(nc.node(), row);
					}
				}
			}
		}

		// one group node per row, hidden but while the layout runs
		Map members = new HashMap();
		GraphHider groupHider = new GraphHider(graph);
		for (Iterator it = new LinkedHashSet(rowOf.values()).iterator(); it.hasNext(); ) {
			NodeCollection row = (NodeCollection) it.next();
			Node2 group = graph.createNode();
			this.groupFlags.setBool(group, true);
			nodeIds.set(group, group);
			for (NodeCursor nc = row.cursor(); nc.ok(); nc.next()) {
				parentIds.set(nc.node(), group);
			}
			members.put(group, row);
			groupHider.hide(group);
		}
		IntMap rowInsets = new RowInsets(members);

		NodeMap constraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
		graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, this.flags);
		new IntermediateLayouter(this, this.stage, groupHider, members.isEmpty() ? null : this.groupFlags,
				this.groupFlags, parentIds, nodeIds, rowInsets).doLayout(graph);
		if (constraints == null) {
			graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
		} else {
			graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, constraints);
		}
	}

	/**
	 * Gives each group node the insets of the leftmost individual of its row, which carries the
	 * row's adjustment.
	 */
	private final class RowInsets extends ForwardingMap implements IntMap {
		private final Map members;

		RowInsets(Map members) {
			this.members = members;
		}

		public Object get(Object group) {
			NodeCollection row = (NodeCollection) this.members.get(group);
			Node2 first = null;
			for (NodeCursor nc = row == null ? new NodeCollection().cursor() : row.cursor(); nc.ok(); nc.next()) {
				if (insets.get(nc.node()) != null && (first == null || graph.getX(nc.node()) < graph.getX(first))) {
					first = nc.node();
				}
			}
			return first == null ? null : insets.get(first);
		}
	}

	private static boolean isFamily(NodeMap types, Node2 node) {
		return types != null && "FAMILY".equals(types.get(node));
	}
}
