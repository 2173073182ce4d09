/*
 * Exercises the GraphML reading of port constraints and the order of the serializer registry. Each
 * test instance adds four edge maps to its graph as data providers: source constraint, target
 * constraint, source group and target group. maps[0] to maps[3] are therefore where read values
 * land. The XML is either parsed namespace-aware and handed straight to PortConstraintSerializer
 * on a context whose edge is already set, or wrapped by document into a full GraphML file and read
 * through a serializer.
 */
package io.graphml.serializers;

import static app.layout.Drawings.assertPoint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.layout.CompositeLayouter;
import app.layout.DefaultGraphLayout;
import app.layout.FixableFlag;
import app.layout.PortConstraintKeys;
import app.util.Maps;
import s.j.s.GraphMLConstants;
import s.j.s.GraphMLSerializerBase;
import s.j.s.input.DeserializationContext;

class SerializersTest {
  private static final double EPS = 1e-9;

  private static final String KEY_TYPE = "yfiles.type";

  private final DefaultGraphLayout graph = new DefaultGraphLayout();

  /**
   * The acceptors of the graph: source and target constraint, source and target group.
   */
  private final EdgeMap[] maps = acceptors(graph);

  /**
   * Two nodes n0 and n1 and one edge; the edge's data under key d0 holds the given children.
   */
  private static String document(String portConstraints) {
    return "<graphml xmlns='" + GraphMLConstants.NAMESPACE + "'>"
        + "<key id='d0' for='edge' " + KEY_TYPE + "='portconstraints'/>"
        + "<graph edgedefault='directed'><node id='n0'/><node id='n1'/>"
        + "<edge id='e0' source='n0' target='n1'><data key='d0'>" + portConstraints + "</data></edge>"
        + "</graph></graphml>";
  }

  private static Element parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness keeps element namespaces through parsing, which isPortConstraintElement
    // needs to reject keys outside the GraphML namespace or without one.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
  }

  /**
   * Registers an acceptor under each of the four keys and returns them.
   */
  private static EdgeMap[] acceptors(DefaultGraphLayout graph) {
    Object[] keys = {PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY,
        PortConstraintKeys.SOURCE_GROUP_KEY, PortConstraintKeys.TARGET_GROUP_KEY};
    EdgeMap[] maps = new EdgeMap[keys.length];
    for (int i = 0; i < keys.length; i++) {
      maps[i] = Maps.createEdgeMap();
      // The index in the returned array matches the index in keys, so callers read the maps in
      // that order.
      graph.addDataProvider(keys[i], maps[i]);
    }
    return maps;
  }

  /**
   * A context on a new edge between two new nodes.
   */
  private static DeserializationContext edgeContext(DefaultGraphLayout graph) {
    DeserializationContext context = new DeserializationContext(graph);
    // deserializePortConstraints writes to the edge held by the context, so the edge must be set
    // before the call.
    context.setEdge(graph.createEdge(graph.createNode(), graph.createNode()));
    return context;
  }

  private static void read(GraphMLSerializerBase reader, DefaultGraphLayout graph, String xml) throws Exception {
    reader.read(graph, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void portConstraintsOfAnEdgeElementReachTheAcceptors() throws Exception {
    DeserializationContext context = edgeContext(graph);
    Edge edge = (Edge) context.getEdge();
    // Three constraints separated by a newline text node and an XML comment, which the reader must
    // step over; the one with endpoint middle names neither end and must leave no trace.
    Element data = parse("<data xmlns='" + GraphMLConstants.NAMESPACE + "' key='d0'>"
        + "<PortConstraint endpoint='source' side='east' strong='true' groupid='left'/>\n<!-- a comment -->"
        + "<PortConstraint endpoint='target' side='north' strong='false'/>"
        + "<PortConstraint endpoint='middle' side='west' groupid='skipped'/></data>");

    new PortConstraintSerializer().deserializePortConstraints(context, data);

    // The expected side bytes are the ones the test pairs with east and north in the XML, and the
    // strong flag follows the strong attribute.
    assertEquals(FixableFlag.of((byte) 4, true), FixableFlag.forSource(graph, edge));
    assertEquals(FixableFlag.of((byte) 1, false), FixableFlag.forTarget(graph, edge));
    assertEquals("left", maps[2].get(edge));
    // The target constraint has no groupid, and the skipped group of the middle element must not
    // land here either.
    assertNull(maps[3].get(edge));
  }

  @Test
  void sideAndStrongAreReadApartFromTheGroupId() throws Exception {
    DeserializationContext context = edgeContext(graph);
    Edge edge = (Edge) context.getEdge();
    PortConstraintSerializer serializer = new PortConstraintSerializer();

    // a group id alone writes no constraint; a strong flag without a side is kept with side 0
    serializer.deserializePortConstraints(context, parse("<data>"
        + "<PortConstraint endpoint='source' groupid='7'/><PortConstraint endpoint='target' strong='true'/></data>"));
    assertNull(maps[0].get(edge));
    // A constraint is stored as a FixableFlag, so the map value can be compared directly.
    assertEquals(FixableFlag.of((byte) 0, true), maps[1].get(edge));
    assertEquals("7", maps[2].get(edge));

    // an unknown side gives side 0, and only "true" makes the end strong
    serializer.deserializePortConstraints(context, parse("<data>"
        + "<PortConstraint endpoint='source' side='up' strong='yes'/></data>"));
    // This second call writes for the same edge and fills the source constraint that the group id
    // alone left empty.
    assertEquals(FixableFlag.of((byte) 0, false), maps[0].get(edge));

    // group ids go through the shared resolver when one is set
    PortConstraintSerializer.setDataProvider((value, type) -> Integer.valueOf(value));
    try {
      serializer.deserializePortConstraints(context, parse("<data>"
          + "<PortConstraint endpoint='target' groupid='12'/></data>"));
    } finally {
      PortConstraintSerializer.setDataProvider(null);
    }
    assertEquals(Integer.valueOf(12), maps[3].get(edge));
  }

  @Test
  void onlyAPortConstraintKeyOfTheGraphMLNamespaceIsTaken() throws Exception {
    PortConstraintSerializer serializer = new PortConstraintSerializer();
    String graphml = " xmlns='" + GraphMLConstants.NAMESPACE + "'";
    assertTrue(serializer.isPortConstraintElement(parse("<key" + graphml + " " + KEY_TYPE + "='portconstraints'/>")));
    // A key counts only if it is in the GraphML namespace, carries the type attribute, and has the
    // value in exactly this lower case; each false case breaks one of these.
    assertFalse(serializer.isPortConstraintElement(parse("<key xmlns='urn:other' " + KEY_TYPE + "='portconstraints'/>")));
    assertFalse(serializer.isPortConstraintElement(parse("<key " + KEY_TYPE + "='portconstraints'/>")));
    assertFalse(serializer.isPortConstraintElement(parse("<key" + graphml + " " + KEY_TYPE + "='PortConstraints'/>")));
    assertFalse(serializer.isPortConstraintElement(parse("<key" + graphml + "/>")));
  }

  @Test
  void registryReadsPortConstraintsThatTheRouterKeeps() throws Exception {
    String xml = document("<PortConstraint endpoint='source' side='north' groupid='g'/>"
        + "<PortConstraint endpoint='target' side='west'/>");
    // The registry reads the whole document, including the port constraints under key d0, into the
    // maps.
    read(new GraphMLSerializerRegistry(), graph, xml);

    assertEquals(2, graph.nodeCount());
    assertEquals(1, graph.edgeCount());
    Edge edge = graph.firstEdge();
    assertSame(graph.firstNode(), edge.source());
    assertEquals("g", maps[2].get(edge));
    // n0 at (0, 0) and n1 at (200, 200), both 40 x 30: the path leaves n0 upwards from the middle
    // of its top side and enters n1 from the left at the middle of its left side
    Node2 target = graph.lastNode();
    graph.setSize(edge.source(), 40, 30);
    graph.setSize(target, 40, 30);
    graph.setLocationXY(target, 200, 200);
    // The layout routes the edge with the read constraints: north at the source and west at the
    // target.
    new CompositeLayouter().doLayout(graph);
    Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
    assertPoint(20, 0, path[0]);
    assertEquals(20, path[1].getX(), EPS);
    assertTrue(path[1].getY() < 0, path[1].toString());
    // 215 is 200 + 30 / 2, the middle of n1's left side, reached horizontally from the left.
    assertPoint(200, 215, path[path.length - 1]);
    assertEquals(215, path[path.length - 2].getY(), EPS);
    assertTrue(path[path.length - 2].getX() < 200, path[path.length - 2].toString());

    // the base reader alone knows no port-constraint handler
    DefaultGraphLayout plain = new DefaultGraphLayout();
    EdgeMap[] plainMaps = acceptors(plain);
    // The base reader still builds the nodes and the edge, but leaves the source constraint and
    // source group maps empty.
    read(new GraphMLSerializerBase(), plain, xml);
    assertEquals(1, plain.edgeCount());
    assertNull(plainMaps[0].get(plain.firstEdge()));
    assertNull(plainMaps[2].get(plain.firstEdge()));
  }

  @Test
  void handlersAndSerializersAreKeptNewestFirst() {
    GraphMLSerializerRegistry registry = new GraphMLSerializerRegistry();
    List handlers = GraphMLSerializerRegistry.getHandlers(registry);
    // The registry starts with 14 handlers: StubRouter first and BorderEdgeRouterSerializer last.
    assertEquals(14, handlers.size());
    assertTrue(handlers.get(0) instanceof StubRouter);
    assertTrue(handlers.get(13) instanceof BorderEdgeRouterSerializer);

    Handler handler = new Handler();
    registry.addHandler(handler);
    // The list from getHandlers reflects later changes: the new handler shows up at index 0
    // without fetching the list again.
    assertSame(handler, handlers.get(0));
    registry.removeHandler(handler);
    assertEquals(14, handlers.size());
    assertTrue(handlers.get(0) instanceof StubRouter);

    List serializers = GraphMLSerializerRegistry.getSerializers(registry);
    Serializer first = new Serializer() {
    };
    Serializer second = new Serializer() {
    };
    registry.addSerializer(first);
    registry.addSerializer(second);
    // Serializers are kept newest first too, and removing one keeps the rest in order.
    assertEquals(List.of(second, first), serializers);
    registry.removeSerializer(second);
    assertEquals(List.of(first), serializers);

    assertEquals("handler may not be null",
        assertThrows(IllegalArgumentException.class, () -> registry.addHandler(null)).getMessage());
    assertEquals("serializer may not be null",
        assertThrows(IllegalArgumentException.class, () -> registry.addSerializer(null)).getMessage());
  }
}
