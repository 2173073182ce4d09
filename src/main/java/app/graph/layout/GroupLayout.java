package app.graph.layout;

import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointIterator;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.LayoutStage;
import app.layout.model.GroupEdge;
import app.layout.model.GroupMark;
import app.layout.model.GroupNode;
import app.layout.model.GroupState;
import layout.group.Guide;
import app.util.Tracker;
import app.route.connector.RouterState;
import java.util.HashMap;

/**
 * Layout stage that surrounds the area of the group state with keyhole dummy
 * nodes and edges, runs the delegate layouter and removes the dummies again.
 *
 * @see RouterState
 */
public class GroupLayout extends DelegatingLayoutStage {

	/**
	 * Creates a new instance of this class without a delegate.
	 */
	public GroupLayout() {
	}

	/**
	 * Creates a new instance of this class with the specified delegate.
	 *
	 * @param keys the delegate layouter
	 */
	public GroupLayout(Keys keys) {
		super(keys);
	}

	/**
	 * Runs the layout once and lets a probe decide whether the graph can be
	 * laid out.
	 */
	@Override
	public boolean canLayout(AbstractGraphLayout layout) {
		// Without a delegate there is nothing to run, so the graph is always accepted and no
		// layout pass happens.
		if (getDelegate() == null) {
			return true;
		}
		// The probe is created before the layout pass and asked only after it, so its answer
		// reflects this run.
		DeferredLayouter probe = new DeferredLayouter(this);
		doLayout(layout);
		return probe.canLayout(layout);
	}

	/**
	 * Implementierung des LayoutAlgorithmus. Gruppenkanten und
	 * Gruppenknoten sollen durchgegangen werden. Dann sollen Schlüssellochnodes
	 * hinzugefügt werden. Dann sollen Kanten zwischen Schlüssellochnodes
	 * hinzugefügt werden. Schlüssellochnodes sollen dann als Dummys verwendet
	 * werden.
	 */
	@Override
	public void doLayout(final AbstractGraphLayout theGraph) {
		// Hol die Gruppen und die Gruppeninterna
		GroupState groupNodes = GroupState.stateOf(theGraph);
		// Only the delegate chain below this stage is searched; null here means no RouterState sits
		// beneath it.
		RouterState groupStage = findOwnerLayout();

		// (Keine Gruppen vorhanden?)
		if (groupNodes == null || groupStage == null) {
			// Dann führe delegierte Layout Berechnung durch
			doLayoutDelegate(theGraph);

			// On this path no dummy nodes or maps are created, so nothing needs to be restored.
			return;
		}

		// Erstelle eine IntMap f\u00fcr gruppenknoten vom k\u00fcnstlichen Graph
		IntMap dummyNode = theGraph.createIntMap();

		// Lege Extremwerte fuer die Knoten an die dem Band am naechsten liegen
		double minimumX = Double.MAX_VALUE;
		// The bounds start at opposite extremes so that the first edge or node sets both of them.
		// With no group edges, both X bounds keep these start values.
		double minimumY = Double.MAX_VALUE;
		double maximumX = -Double.MAX_VALUE;
		double maximumY = -Double.MAX_VALUE;

		// F\u00fcrs Gruppen Traversieren
		GroupNode gGroupNode;
		GroupEdge gGroupEdge;
		PointIterator cursor;

		// Traversiere alle Kanten der Gruppierung
		for (cursor = groupNodes.getEdges().cursor(); cursor.valid(); cursor
				.next()) {
			gGroupEdge = (GroupEdge) cursor.current();

			// Extremwert fuer die x-Koordinate des Gruppenbandes aktualisieren
			minimumX = Math.min(minimumX, gGroupEdge.getStart());
			// The band spans start to start plus size of every edge. For example, edges at 10 with
			// size 5 and at 30 with size 10 give minimumX 10 and maximumX 40.
			maximumX = Math.max(maximumX, gGroupEdge.getStart()
					+ gGroupEdge.getSize());
		}

		// Traversiere alle Knoten der Gruppierung
		for (cursor = groupNodes.getNodes().cursor(); cursor.valid(); cursor
				.next()) {
			gGroupNode = (GroupNode) cursor.current();

			// Extremwert fuer die y-Koordinate des Gruppenbandes aktualisieren
			minimumY = Math.min(minimumY, gGroupNode.getStart());
			maximumY = Math.max(maximumY, gGroupNode.getStart()
					+ gGroupNode.getSize());
		}

		// The padding is both the thickness of the four border strips and the side length of every
		// keyhole node.
		double groupMarkerSize = groupStage.getPadding();

		// Je ein Marker-Knoten fuer jede Seite der Gruppierung
		createNode(new Point2D2(minimumX - groupMarkerSize, minimumY),
				groupMarkerSize, maximumY - minimumY, dummyNode,
				theGraph);
		createNode(new Point2D2(maximumX, minimumY), groupMarkerSize, maximumY
				- minimumY, dummyNode, theGraph);
		createNode(new Point2D2(minimumX, minimumY - groupMarkerSize), maximumX
				- minimumX, groupMarkerSize, dummyNode, theGraph);
		createNode(new Point2D2(minimumX, maximumY), maximumX - minimumX,
				groupMarkerSize, dummyNode, theGraph);

		// Lege Map fuer die Schleusseldummies an
		HashMap keyRingMap = new HashMap();

		boolean edgeFound = false;
		GroupEdge cEdge;

		Node2 existingKeyHole1;
		Node2 existingKeyHole2;
		Node2 existingKeyHole3;
		Node2 existingKeyHole4;

		// Traversiere alle Bandkanten der Gruppe
		for (cursor = groupNodes.getEdges().cursor(); cursor.valid(); cursor
				.next()) {
			// Nimm die aktuelle Kante
			cEdge = (GroupEdge) cursor.current();

			// The four corners of this edge's column, at the top and bottom of the band.
			existingKeyHole1 = findOrCreateNode(new Point2D2(cEdge
					.getStart(), minimumY), keyRingMap,
					groupMarkerSize, groupMarkerSize, dummyNode,
					theGraph);
			existingKeyHole2 = findOrCreateNode(new Point2D2(cEdge
					.getStart()
					+ cEdge.getSize(), minimumY), keyRingMap,
					groupMarkerSize, groupMarkerSize, dummyNode,
					theGraph);
			existingKeyHole3 = findOrCreateNode(new Point2D2(cEdge
					.getStart(), maximumY), keyRingMap,
					groupMarkerSize, groupMarkerSize, dummyNode,
					theGraph);
			existingKeyHole4 = findOrCreateNode(new Point2D2(cEdge
					.getStart()
					+ cEdge.getSize(), maximumY), keyRingMap,
					groupMarkerSize, groupMarkerSize, dummyNode,
					theGraph);

			// Verbinde die 4 Nodes

			// Set Keyhole edges
			theGraph.addEdge(existingKeyHole1, existingKeyHole2);
			theGraph.addEdge(existingKeyHole3, existingKeyHole4);

			// Vertical sides are shared by columns whose boundaries meet, so they are added only
			// once.
			edgeFound = theGraph.hasEdge(existingKeyHole1, existingKeyHole3);

			if (edgeFound == false) {
				theGraph.addEdge(existingKeyHole1, existingKeyHole3);
			}

			edgeFound = theGraph.hasEdge(existingKeyHole2, existingKeyHole4);

			if (edgeFound == false) {
				theGraph.addEdge(existingKeyHole2, existingKeyHole4);
			}
		}

		// Traversiere alle Knoten der Gruppierung
		for (cursor = groupNodes.getNodes().cursor(); cursor.valid(); cursor
				.next()) {
			// Nimm den aktuellen Knoten
			gGroupNode = (GroupNode) cursor.current();

			// The four corners of this node's row, at the left and right of the band.
			existingKeyHole1 = findOrCreateNode(new Point2D2(minimumX,
					gGroupNode.getStart()), keyRingMap, groupMarkerSize,
					groupMarkerSize, dummyNode, theGraph);
			existingKeyHole2 = findOrCreateNode(new Point2D2(maximumX,
					gGroupNode.getStart()), keyRingMap, groupMarkerSize,
					groupMarkerSize, dummyNode, theGraph);
			existingKeyHole3 = findOrCreateNode(new Point2D2(minimumX,
					gGroupNode.getStart() + gGroupNode.getSize()), keyRingMap,
					groupMarkerSize, groupMarkerSize, dummyNode,
					theGraph);
			existingKeyHole4 = findOrCreateNode(new Point2D2(maximumX,
					gGroupNode.getStart() + gGroupNode.getSize()), keyRingMap,
					groupMarkerSize, groupMarkerSize, dummyNode,
					theGraph);

			// Verbinde die 4 Nodes

			// Knoten Keyhole Kanten bedienen...
			edgeFound = theGraph.hasEdge(existingKeyHole1, existingKeyHole2);

			if (edgeFound == false) {
				theGraph.addEdge(existingKeyHole1, existingKeyHole2);
			}

			edgeFound = theGraph.hasEdge(existingKeyHole3, existingKeyHole4);

			if (edgeFound == false) {
				theGraph.addEdge(existingKeyHole3, existingKeyHole4);
			}

			// Verbinde Kante wenn sie noch nicht vorhanden ist...

			edgeFound = theGraph.hasEdge(existingKeyHole1, existingKeyHole3);

			if (edgeFound == false) {
				theGraph.addEdge(existingKeyHole1, existingKeyHole3);
			}

			edgeFound = theGraph.hasEdge(existingKeyHole2, existingKeyHole4);

			if (edgeFound == false) {
				theGraph.addEdge(existingKeyHole2, existingKeyHole4);
			}
		}

		// Marked nodes are tracked only around the delegate call, and released right after it.
		Tracker tracker = new Tracker(theGraph);

		// Sammle markierte Knoten
		NodeCollection nodesFilter = collectMarkedNodes(theGraph);

		if (!nodesFilter.isEmpty()) {
			// Verfolge die markierten Knoten
			tracker.track(nodesFilter);
		}

		// Schluessel der Gruppenstufe fuer den delegierten Aufruf ersetzen
		Object nodeDummyAccessorKey = groupStage.getKey();

		// The previous map is kept for restoring afterwards. If it is null, the key is only
		// removed later and nothing is set back.
		NodeMap currentDummyNodes = theGraph.getMap(nodeDummyAccessorKey);

		// Map des Wertschluessels
		NodeMap currentDummyNodesCopy = theGraph.getMap(groupStage
				.getNodeKey());
		byte internalValueKey = groupStage.getMode();
		// The delegate reads the stage key through this wrapper, which combines the old maps with
		// the dummy flags.
		BorderEdgeRouter dummyMap = new BorderEdgeRouter(null, internalValueKey,
				currentDummyNodes, currentDummyNodesCopy, dummyNode);

		// Setze den temporären Schlüssel
		groupStage.setMode((byte) 2);
		theGraph.setMap(nodeDummyAccessorKey, dummyMap);

		// Werte das Delegaten LayoutStage aus
		getDelegate().doLayout(theGraph);

		// Stoppe den Tracker
		tracker.release();

		// Entferne alle Hilfsknoten der Gruppierung
		for (cursor = theGraph.getNodeCursor(); cursor.valid(); cursor.next()) {
			// Only nodes created by createNode or findOrCreateNode carry the flag; original nodes
			// read false.
			boolean nodeDummy = dummyNode.getBool(((NodeCursor) cursor).node());

			// Wenn der Knoten ein Dummy war, so entferne ihn
			if (nodeDummy) {
				theGraph.removeNode(((NodeCursor) cursor).node());
			}
		}

		// Wiederherstellen des getrackten Schlüssels
		groupStage.setMode(internalValueKey);
		// The key is removed first, so a null saved map leaves it unset.
		theGraph.removeMap(nodeDummyAccessorKey);
		if (currentDummyNodes != null) {
			theGraph.setMap(nodeDummyAccessorKey, currentDummyNodes);
		}
		// The map is disposed only after the removal loop, which reads it.
		theGraph.disposeMap(dummyNode);

		// Hier tragen wir wieder alle neuen Daten des Kanzenlayouts ein
		// Each band takes the positions its keyholes have after the delegate; the layouts of the
		// removed keyholes are still there.
		for (cursor = groupNodes.getEdges().cursor(); cursor.valid(); cursor
				.next()) {
			cEdge = (GroupEdge) cursor.current();
			double start = theGraph.getCenterX((Node2) keyRingMap
					.get(new Point2D2(cEdge.getStart(), minimumY)));
			cEdge.setSize(theGraph.getCenterX((Node2) keyRingMap.get(new Point2D2(
					cEdge.getStart() + cEdge.getSize(), minimumY))) - start);
			cEdge.setStart(start);
		}

		for (cursor = groupNodes.getNodes().cursor(); cursor.valid(); cursor
				.next()) {
			gGroupNode = (GroupNode) cursor.current();

			double start = theGraph.getCenterY((Node2) keyRingMap
					.get(new Point2D2(minimumX, gGroupNode.getStart())));
			gGroupNode.setSize(theGraph.getCenterY((Node2) keyRingMap.get(new Point2D2(
					minimumX, gGroupNode.getStart() + gGroupNode.getSize()))) - start);
			gGroupNode.setStart(start);
		}
	}

	// Sammelt die markierten Knoten, sofern der Guide aktiv ist

	private NodeCollection collectMarkedNodes(AbstractGraphLayout theGraph) {
		GroupMark lodNode;
		NodeCollection nodesFilter = new NodeCollection();
		NodeCursor cursor;

		NodeMap nodesInfo = theGraph.getMap(GroupState.MARK_KEY);

		// An empty result makes the caller skip tracking entirely.
		if (!Guide.isActive(theGraph) || nodesInfo == null) {
			return nodesFilter;
		}

		// Traversierung aller Knoten im Graphen
		for (cursor = theGraph.getNodeCursor(); cursor.valid(); cursor.next()) {
			lodNode = (GroupMark) nodesInfo.get(cursor.node());

			// Lege Knoten hinzu der getrackt werden muss!
			if (lodNode != null && lodNode.isMarked()) {
				nodesFilter.add(cursor.node());
			}
		}

		return nodesFilter;
	}

	// Erstelle ein Schluesselloch
	private Node2 createNode(final Point2D2 thePoint,
			final double theWidth, final double theHeight,
			final IntMap theCallback, final AbstractGraphLayout theGraph) {
		Node2 returnValue = theGraph.addNode();

		// Sag, das ist ein Grouplayoutnode
		theCallback.setBool(returnValue, true);
		// Border strips are positioned by their corner, whereas keyholes are positioned by their
		// centre.
		theGraph.setSize(returnValue, theWidth, theHeight);

		theGraph.setLocation(returnValue, thePoint);
		return returnValue;
	}

	private Node2 findOrCreateNode(final Point2D2 thePoint,
			final HashMap theMap, final double theWidth,
			final double theHeight, final IntMap theCallback,
			final AbstractGraphLayout theGraph) {
		Node2 returnValue = null;

		returnValue = (Node2) theMap.get(thePoint);

		if (returnValue != null) {
			return returnValue;
		}

		// Erstelle einen Band-Dummy Knoten
		returnValue = theGraph.addNode();

		// Sag, das ist ein Grouplayoutnode
		theCallback.setBool(returnValue, true);
		theGraph.setSize(returnValue, theWidth, theHeight);

		// The keyhole is centred on the point, so it reaches padding/2 to each side. With padding
		// 10 at (40, 0), it covers x 35 to 45 and y -5 to 5.
		theGraph.setCenterXY(returnValue, thePoint.getX(), thePoint.getY());

		theMap.put(thePoint, returnValue);

		return returnValue;
	}

	/**
	 * This descends through nested LayoutStage delegates and stops at the first RouterState or at
	 * the first delegate that is not a stage.
	 */
	RouterState findOwnerLayout() {
		RouterState ancestor;
		Keys component = getDelegate();

		while (component instanceof LayoutStage) {
			if (component instanceof RouterState) {
				ancestor = (RouterState) component;

				return ancestor;
			}
			component = ((LayoutStage) component).getDelegate();

		}
		return null;
	}
}
