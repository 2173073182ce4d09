/*
 * Label placer that, when an affected edge carries info with a count of one, swaps the graph's
 * source and target group maps for providers built on this applier and records replacement info
 * data for edges. isApplicable must run first: it sets the placement flags and reads the info map
 * that prepareLabels and isConflicting use afterwards. collectChanges and prepareLabels both add
 * entries to one change map, creating it on first use, and collectChanges covers the info key with
 * an override when changes exist. reset puts back the group maps that isApplicable replaced and
 * disposes the change map.
 */
package app.graph.layout;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.PortConstraintKeys;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Label placer that temporarily replaces the source and target group
 * providers of the graph.
 */
class ConstraintApplier extends AbstractLabelPlacer {
	private final LabelContext config;
	/**
	 * Read in isApplicable; prepareLabels dereferences it without a null check, so it relies on
	 * that call having run.
	 */
	private NodeMap infos;
	/**
	 * Group maps held before isApplicable replaced them; null when none existed, so reset removes
	 * the key instead of restoring it.
	 */
	private NodeMap savedSecond;
	private NodeMap savedFirst;
	/**
	 * Created on first recorded change and disposed in reset.
	 */
	private EdgeMap pendingChanges;
	/**
	 * Lets reset tell a key that had no earlier map from one this applier never touched.
	 */
	private boolean replaced;

	/**
	 * Constructor.
	 * @param config The configuration storage.
	 */
	ConstraintApplier(LabelContext config) {
		this.config = config;
	}
	
	/**
	 * Checks whether an affected edge carries information with a count of one
	 * and, if so, installs the group providers.
	 */
	@Override
	protected boolean isApplicable(AbstractGraphLayout layout, Keys irl,
			NodeMap affectedPorts) {
		skipPlacement = true;
		noCandidates = true;
		disabled = false;
		forced = false;
		allowFlip = true;

		// Scale and origin are copied from the configuration only when it has a scale.
		if (config.hasScale()) {
			scale = config.getScale();
			origin = config.getOffset();
		} else {
			// Without a scale, the origin keeps whatever value it had before.
			scale = 0;
		}

		boolean found = false;
		infos = layout.getMap(LabelContext.INFO_KEY);

		for (EdgeCursor edgeCursor = layout.getEdgeCursor(); edgeCursor.valid(); edgeCursor
				.next()) {
			Edge edge = edgeCursor.edge();

			// The scan stops at the first affected edge whose info count is exactly one; for
			// counts 2, 1, 3 it stops at the second edge. Edges without info are skipped.
			if (affectedPorts.getBool(edge)) {
				MapData data = (MapData) infos.get(edge);

				if (data != null && data.getCount() == 1) {
					found = true;
					break;
				}
			}
		}

		if (!found) {
			return false;
		}

		replaced = true;
		// Each map is saved before being overwritten so that reset can put it back.
		savedFirst = layout.getMap(PortConstraintKeys.SOURCE_GROUP_KEY);
		layout.setMap(PortConstraintKeys.SOURCE_GROUP_KEY, new SourceGroupProvider(this));
		savedSecond = layout.getMap(PortConstraintKeys.TARGET_GROUP_KEY);
		layout.setMap(PortConstraintKeys.TARGET_GROUP_KEY, new TargetGroupProvider(this));

		return true;
	}

	/**
	 * Replaces the constraints with modified data if necessary.
	 */
	void collectChanges(AbstractGraphLayout layout, NodeMap original) {
		EdgeCursor edgeCursor;

		// Starting from null means the override below is installed only when this call records a
		// change.
		pendingChanges = null;

		NodeMap labelInfo = layout.getMap(config.getKey());
		NodeMap filtered = new FilteredMap(this, labelInfo, original);
		NodeMap dirty = collectPending(layout, config, filtered);

		// A null result from collectPending leaves every edge unchanged.
		if (dirty != null) {
			for (edgeCursor = layout.getEdgeCursor(); edgeCursor.valid(); edgeCursor
					.next()) {
				Edge edge = edgeCursor.edge();

				if (filtered.getBool(edge)) {
					// Edges without original data get a fresh MapData around a new Object, so
					// every copy below has data to carry over.
					MapData orig = original.get(edge) == null ? new MapData(
							new Object())
							: (MapData) original.get(edge);

					if (!dirty.getBool(edge)) {
						if (pendingChanges == null) {
							pendingChanges = layout.createEdgeMap();
						}

						// Only filtered edges that are not dirty are copied: the data, lock state
						// and offset are kept and the second flag becomes true.
						MapData modified = new MapData(orig.getData(),
								true, orig.isLocked(), orig.getOffset());
						pendingChanges.put(edge, modified);
					}
				}
			}
		}

		if (pendingChanges != null) {
			MapOverride proxy = new MapOverride(this,
					original);
			layout.setMap(LabelContext.INFO_KEY, proxy);
		}
	}

	@Override
	public void reset(AbstractGraphLayout layout) {
		super.reset(layout);

		// Only the providers that isApplicable replaced are put back.
		if (savedFirst != null) {
			layout.setMap(PortConstraintKeys.SOURCE_GROUP_KEY, savedFirst);
		} else if (replaced) {
			layout.removeMap(PortConstraintKeys.SOURCE_GROUP_KEY);
		}

		savedFirst = null;

		if (savedSecond != null) {
			layout.setMap(PortConstraintKeys.TARGET_GROUP_KEY, savedSecond);
		} else if (replaced) {
			layout.removeMap(PortConstraintKeys.TARGET_GROUP_KEY);
		}

		savedSecond = null;
		replaced = false;

		if (pendingChanges != null) {
			layout.disposeMap(pendingChanges);
			pendingChanges = null;
		}
	}

	/**
	 * Uses the minimum spacing value from the configuration.
	 */
	@Override
	protected double getPadding() {
		return config.getMinSpacing();
	}

	/**
	 * Records replacement data for the hidden edges found in each group.
	 */
	@Override
	protected void prepareLabels(AbstractGraphLayout layout) {
		// Groups come from BendAdjuster using the info map. Within each group, unaffected edges
		// are split into originally affected (visible) and cut-off edges, and findHiddenLabels
		// picks the edges to hide from these.
		EdgeGroup[] groups = BendAdjuster.splitIntoGroups(layout, layout.getEdgeCursor(), infos);
		AbstractBundler label;
		HashSet hidden;

		for (int j = 0; j < groups.length; ++j) {
			EdgeGroup group = groups[j];
			EdgeGroup cutOff = new EdgeGroup();
			EdgeGroup visible = new EdgeGroup();
			EdgeCursor edgeCursor;

			for (edgeCursor = group.getEdges(); edgeCursor.valid(); edgeCursor
					.next()) {
				Edge edge = edgeCursor.edge();
				label = getLabel(edge);

				if (!label.isAffected()) {
					if (label.isOriginallyAffected()) {
						visible.add(edge);
					} else {
						cutOff.add(edge);
					}
				}
			}

			hidden = findHiddenLabels(layout, cutOff, visible);

			if (hidden != null && !hidden.isEmpty()) {
				if (pendingChanges == null) {
					pendingChanges = layout.createEdgeMap();
				}

				Iterator iter = hidden.iterator();

				while (iter.hasNext()) {
					Edge edge = (Edge) iter.next();
					MapData data;

					// Each hidden edge gets a new data object that equals no other edge's data.
					// Lock state, offset and count are copied when the edge has info.
					if (infos.get(edge) != null) {
						MapData source = (MapData) infos.get(edge);
						data = new MapData(new Object(), true, source.isLocked(),
								source.getOffset(), source.getCount());
					} else {
						data = new MapData(new Object(), true);
					}

					pendingChanges.put(edge, data);
				}
			}
		}
	}

	/**
	 * Checks whether both edges carry equal data.
	 */
	@Override
	protected boolean isConflicting(Edge first, Edge second) {
		if (infos != null) {
			MapData info1 = (MapData) infos.get(first);
			MapData info2 = (MapData) infos.get(second);

			if (info1 != null && info2 != null) {
				// Two null data values count as equal. Missing info on either edge, or an unset
				// info map, gives false.
				return info1.getData() == null ? info2.getData() == null
						: info1.getData().equals(info2.getData());
			}
		}

		return false;
	}

	/**
	 * Creates the label parameters for an edge.
	 */
	@Override
	protected AbstractBundler createLabel(NodeMap NodeMap, Edge edge) {
		// The edge's flag in the given map becomes the constructor argument. Coefficient and delta
		// angle come from the configuration.
		DefaultBundlingParams label = new DefaultBundlingParams(NodeMap.getBool(edge));
		DefaultBundlingParams.setCoefficient(label, config.getCoefficient());
		DefaultBundlingParams.setDeltaAngle(label, config.getDeltaAngle());

		return label;
	}

	/**
	 * Static accessors give other classes in the package read access to the applier's state.
	 */
	static NodeMap getInfos(ConstraintApplier applier) {
		return applier.infos;
	}

	static LabelContext getConfig(ConstraintApplier applier) {
		return applier.config;
	}

	static EdgeMap getPendingChanges(ConstraintApplier applier) {
		return applier.pendingChanges;
	}
}
