/*
 * Drives the diagram view and its helpers headlessly, painting into images instead of onto the
 * screen: fitting content to the view, printing pages, the redo action, the edge and port
 * configuration registries, the port painter adapter, and the edge router that moves edge ends
 * onto anchor figures. Box is the shared content, a red filled rectangle that also records the
 * threads it is painted on, so tests can check both pixels and where painting ran. view builds a
 * one-item model, sizes the view and lays it out before any zoom is read. Routing links a layout
 * graph to a view model through the route map so the router can find the view figures.
 */
package app.diagram;

import static app.layout.Drawings.assertPoint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.undo.AbstractUndoableEdit;

import org.junit.jupiter.api.Test;

import app.diagram.ConfigurableEdge.BendHandler;
import app.diagram.ConfigurableEdge.ConfigurationListener;
import app.diagram.ConfigurableEdge.PathCalculator;
import app.geom.Point2D2;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;
import app.layout.FixableFlag;
import app.layout.PortConstraintKeys;
import app.util.Maps;
import s.A.AI;
import s.A.Du;
import s.A.P;
import s.A.RN;
import s.A.TB;
import s.A.Tu;
import s.A.nx;
import s.A.rQ;

class DiagramTest {
  static {
    // Everything here paints into images; no window is opened.
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * Tolerance for comparing zoom factors, which are doubles.
   */
  private static final double EPS = 1e-9;
  /**
   * Packed RGB value, comparable with BufferedImage.getRGB.
   */
  private static final int RED = Color.RED.getRGB();

  /**
   * A filled box that records the threads it is painted on.
   */
  private static final class Box implements Paintable {
    final Rectangle bounds;
    /**
     * Synchronized because paint may run on a background printing thread while the test thread
     * reads the list.
     */
    final List threads = Collections.synchronizedList(new ArrayList());

    Box(int x, int y, int width, int height) {
      bounds = new Rectangle(x, y, width, height);
    }

    public void paint(Graphics2D g) {
      threads.add(Thread.currentThread());
      g.setColor(Color.RED);
      g.fill(bounds);
    }

    public Rectangle getBounds() {
      // Returns a copy so callers cannot change the box's own bounds.
      return new Rectangle(bounds);
    }
  }

  private static DiagramView view(Paintable content, int width, int height) {
    Model model = new Model();
    model.addPaintable(content);
    DiagramView view = new DiagramView(model);
    view.setSize(width, height);
    view.doLayout();
    return view;
  }

  @Test
  void fitContentFitsTheContentAndRestoresTheSavedZoomAndViewPointWhenRunAgain() {
    DiagramView view = view(new Box(0, 0, 400, 200), 200, 200);
    // The zoom and view point the second run of the fit action is expected to restore.
    view.zoomTo(1, new Point2D.Double(50, 60), false);
    Action fit = new NavigationComponent(view).getFitContentAction();

    fit.actionPerformed(null);
    // The content, 400 wide, fills the 200 pixels across and is centred up and down.
    assertEquals(0.5, view.getZoom(), EPS);
    assertEquals(new Point2D.Double(0, -100), view.getViewPoint());

    fit.actionPerformed(null);
    assertEquals(1, view.getZoom(), EPS);
    assertEquals(new Point2D.Double(50, 60), view.getViewPoint());
  }

  @Test
  void aZoomFromElsewhereDiscardsTheSavedStateSoTheNextToggleFitsAgain() {
    DiagramView view = view(new Box(0, 0, 400, 200), 200, 200);
    Action fit = new NavigationComponent(view).getFitContentAction();
    fit.actionPerformed(null);
    // A zoom from outside the action after the fit.
    view.zoomTo(3, new Point2D.Double(10, 10), false);

    fit.actionPerformed(null);
    assertEquals(0.5, view.getZoom(), EPS);
  }

  /**
   * Content 600 x 100 on letter pages with an imageable area 468 wide: two pages side by side.
   */
  @Test
  void printActionPrintsThePagesOfTheViewInTheBackground() throws Exception {
    Box content = new Box(0, 0, 600, 100);
    ImagePrinterJob job = new ImagePrinterJob();
    PrintController controller = new PrintController(view(content, 200, 200), job);
    controller.setInBackground(true);

    controller.getPrintAction().actionPerformed(null);
    assertTrue(PrintController.getProgress(controller).await(10000));

    // 600 units of width over 468 imageable units need two pages; the height of 100 fits one row.
    assertEquals(2, job.getPages().size());
    BufferedImage first = (BufferedImage) job.getPages().get(0);
    BufferedImage second = (BufferedImage) job.getPages().get(1);
    // The content starts at the imageable origin (72, 72) of each page.
    assertEquals(RED, first.getRGB(72, 72));
    // The first page shows content x 0 to 467 at 72 to 539, and content y 0 to 99 at 72 to 171, so
    // 172 lies just below.
    assertEquals(RED, first.getRGB(539, 171));
    assertNotEquals(RED, first.getRGB(72, 172));
    // The second page starts at content x 468; the remaining 132 columns end at 72 + 131, so 72 +
    // 133 is past the content.
    assertEquals(RED, second.getRGB(72 + 131, 100));
    assertNotEquals(RED, second.getRGB(72 + 133, 100));
    // Painting in the background means the content was never painted on the test thread.
    assertFalse(content.threads.contains(Thread.currentThread()));
  }

  @Test
  void printActionPrintsOnTheCallingThreadWhenNotInTheBackground() throws Exception {
    Box content = new Box(0, 0, 100, 100);
    ImagePrinterJob job = new ImagePrinterJob();
    PrintController controller = new PrintController(view(content, 200, 200), job);

    controller.getPrintAction().actionPerformed(null);

    // Complete right after the call, since printing ran on the calling thread.
    assertTrue(PrintController.getProgress(controller).isComplete());
    assertEquals(1, job.getPages().size());
    assertEquals(List.of(Thread.currentThread()), content.threads);
  }

  @Test
  void redoActionRedoesTheUndoneEditAndRefreshesTheHistory() {
    // An array so the anonymous edit can change the value.
    int[] value = {1};
    Editor editor = new Editor();
    editor.addEdit(new AbstractUndoableEdit() {
      public void undo() {
        // The super calls keep the edit's own done or undone state, on which the editor's redo
        // state depends.
        super.undo();
        value[0]--;
      }

      public void redo() {
        super.redo();
        value[0]++;
      }
    });
    Action redo = editor.getRedoAction();
    // Nothing has been undone yet, so there is nothing to redo.
    assertFalse(redo.isEnabled());
    editor.undo();
    assertEquals(0, value[0]);
    assertTrue(redo.isEnabled());

    redo.actionPerformed(null);
    assertEquals(1, value[0]);
    // After redoing the only edit there is nothing left to redo.
    assertFalse(redo.isEnabled());
  }

  @Test
  void configRegistryBindsARegisteredConfigurationToAnEdgeAndNotifiesItsListener() {
    ConfigRegistry registry = ConfigurableEdge.getRegistry();
    List notified = new ArrayList();
    Map classes = registry.buildDefaultClasses();
    // The listener entry in the classes map is how the test learns which edges were bound.
    classes.put(ConfigurationListener.class, (ConfigurationListener) notified::add);
    registry.register("dashed", classes);
    assertTrue(registry.getContextNames().contains("dashed"));
    assertSame(classes.get(BendHandler.class), registry.lookup("dashed", BendHandler.class));

    ConfigurableEdge edge = new ConfigurableEdge(null);
    registry.bindTo(edge, "dashed");
    assertSame(classes.get(PathCalculator.class), ConfigurableEdge.getConfiguration(edge).pathCalculator);
    // Binding a new configuration notifies the listener once, with the edge.
    assertEquals(List.of(edge), notified);
    // Binding the configuration the edge already holds changes nothing.
    registry.bindTo(edge, "dashed");
    assertEquals(1, notified.size());

    registry.unregister("dashed");
    assertFalse(registry.getContextNames().contains("dashed"));
    assertNull(registry.lookup("dashed", BendHandler.class));
    // After unregister, binding the name fails instead of reusing the old configuration.
    assertThrows(IllegalArgumentException.class, () -> registry.bindTo(edge, "dashed"));
  }

  @Test
  void configRegistryBindsAConfigurationInDebugModeWithoutThrowing() {
    ConfigRegistry registry = ConfigurableEdge.getRegistry();
    Map classes = registry.buildDefaultClasses();
    registry.register("traced", classes);
    ConfigurableEdge edge = new ConfigurableEdge(null);
    // A static flag; resetting it and unregistering in finally keeps both from leaking into other
    // tests even if bindTo throws.
    Painter.debugMode = true;
    try {
      registry.bindTo(edge, "traced");
    } finally {
      Painter.debugMode = false;
      registry.unregister("traced");
    }
    assertSame(classes.get(PathCalculator.class), ConfigurableEdge.getConfiguration(edge).pathCalculator);
  }

  @Test
  void configRegistryRefusesAConfigurationWithoutPathCalculatorOrBendHandler() {
    ConfigRegistry registry = ConfigurableEdge.getRegistry();
    Map noPath = registry.buildDefaultClasses();
    noPath.remove(PathCalculator.class);
    Map noBends = registry.buildDefaultClasses();
    noBends.remove(BendHandler.class);

    // Each map lacks one of the two required entries, so each registration fails.
    assertThrows(IllegalArgumentException.class, () -> registry.register("plain", noPath));
    assertThrows(IllegalArgumentException.class, () -> registry.register("plain", noBends));
    // A failed registration leaves no name behind.
    assertFalse(registry.getContextNames().contains("plain"));
  }

  @Test
  void portsTakeANamedConfigurationFromTheFrameworksRegistry() {
    ConfigurationRegistry registry = PortContext.getRegistry();
    TB tb = new TB() {};
    // Registers in the registry returned by PortContext.getRegistry, so later lookups of "framed"
    // see it.
    registry.register("framed", Map.of(TB.class, tb));
    PortContext port = new PortContext(null);

    registry.applyConfiguration(port, "framed");
    assertSame(tb, port.currentContext.tbService);
    // An unknown name throws and leaves the service applied before in place.
    assertThrows(IllegalArgumentException.class, () -> registry.applyConfiguration(port, "unknown"));
    assertSame(tb, port.currentContext.tbService);
  }

  /**
   * The primary and Tu services fall back to the defaults; the other three come only from the
   * registered map.
   */
  @Test
  void configurationRegistryAppliesTheRegisteredServicesToAPortContext() {
    P defaultPrimary = new P() {};
    nx defaultNx = new nx() {};
    Map defaults = new HashMap();
    defaults.put(P.class, defaultPrimary);
    defaults.put(nx.class, defaultNx);
    // The defaults hold a primary and an nx service, but the registered map only Tu and TB.
    ConfigurationRegistry registry = new ConfigurationRegistry(defaults);
    Tu tu = new Tu() {};
    TB tb = new TB() {};
    Map services = new HashMap();
    services.put(Tu.class, tu);
    services.put(TB.class, tb);
    registry.register("small", services);
    PortContext port = new PortContext(null);
    List events = new ArrayList();
    port.addChangeListener(events::add);

    registry.applyConfiguration(port, "small");
    // The primary comes from the defaults, Tu and TB from the map, and nx stays null even though a
    // default exists.
    assertSame(defaultPrimary, port.currentContext.primaryService);
    assertSame(tu, port.currentContext.tuService);
    assertNull(port.currentContext.nxService);
    assertSame(tb, port.currentContext.tbService);
    // Applying a configuration fires one change event.
    assertEquals(1, events.size());
    assertSame(tb, registry.lookup("small", TB.class));
    // lookup reads only the registered map, not the defaults.
    assertNull(registry.lookup("small", nx.class));

    ComponentContext applied = port.currentContext;
    assertThrows(IllegalArgumentException.class, () -> registry.applyConfiguration(port, "large"));
    // A failed apply keeps the very same context object.
    assertSame(applied, port.currentContext);
    // With a null name nothing is registered and the defaults hold no Tu, so the Tu service is
    // cleared; this apply fires the second event.
    registry.applyConfiguration(port, null);
    assertNull(port.currentContext.tuService);
    assertEquals(2, events.size());
  }

  @Test
  void portConfigurationAdapterPaintsHitTestsAndStylesThroughItsPainter() {
    List selections = new ArrayList();
    Map map = new HashMap();
    // Records whether the painter was selected at each paint and fills the painter's box.
    map.put(rQ.class, (rQ) (painter, g) -> {
      selections.add(painter.isSelected());
      g.setColor(painter.getFillColor());
      g.fill(new Rectangle2D.Double(painter.getX(), painter.getY(), painter.getWidth(), painter.getHeight()));
    });
    // A point is inside when it is at most half the width and half the height from the painter's
    // centre.
    map.put(RN.class, (RN) (painter, x, y) -> Math.abs(x - painter.getCenterX()) <= painter.getWidth() / 2
        && Math.abs(y - painter.getCenterY()) <= painter.getHeight() / 2);
    // The crossing lies at the painter's left x on the line's y1, and counts only when that x lies
    // strictly between x1 and x2.
    map.put(AI.class, (AI) (painter, x1, y1, x2, y2, result) -> {
      result.setLocation(painter.getX(), y1);
      return x1 < painter.getX() && painter.getX() < x2;
    });
    PortConfigurationAdapter adapter = new PortConfigurationAdapter(map);
    // The adapter writes this no-op entry into the very map it was given.
    assertTrue(map.get(Du.class) instanceof NoOpHotSpotPainter);
    adapter.setFillColor(Color.RED);
    // A node box from (20, 30) to (60, 50); the port sits in the middle of its right side.
    PainterWrapper node = new PainterWrapper();
    node.setBounds(20, 40, 30, 20);
    Figure port = node.addChild(new AnchorPosition(0.5, 0));

    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    adapter.paint(port, g);
    assertEquals(RED, image.getRGB(60, 40));
    // Only the port is painted, not its node: the node's middle (40, 40) stays unpainted.
    assertNotEquals(RED, image.getRGB(40, 40));
    assertTrue(adapter.contains(port, 62, 42));
    assertFalse(adapter.contains(port, 40, 40));
    Point2D crossing = new Point2D.Double();
    assertTrue(adapter.intersects(port, 0, 40, 100, 40, crossing));
    // The crossing takes the painter's left x, 56, and the line's y, 40.
    assertEquals(new Point2D.Double(56, 40), crossing);

    // The painter is selected only while the adapter is selected and the port is in the clip.
    adapter.setSelected(true);
    adapter.paint(port, g);
    g.setClip(0, 0, 10, 10);
    adapter.paint(port, g);
    // Three paints: not selected; selected with the port in the full clip; selected but clipped to
    // a 10 x 10 corner that misses the port.
    assertEquals(List.of(false, true, false), selections);
  }

  @Test
  void portConfigurationAdapterWithoutServicesRefusesToPaintOrHitTest() {
    Map map = new HashMap();
    PortConfigurationAdapter adapter = new PortConfigurationAdapter(map);
    assertTrue(map.get(Du.class) instanceof NoOpHotSpotPainter);
    Figure port = new PainterWrapper().addChild(new AnchorPosition(0, 0));
    Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();

    // With no painter, hit test or intersection service in the map, each operation throws instead
    // of doing nothing.
    assertThrows(IllegalStateException.class, () -> adapter.paint(port, g));
    assertThrows(IllegalStateException.class, () -> adapter.contains(port, 0, 0));
    assertThrows(IllegalStateException.class,
        () -> adapter.intersects(port, 0, 0, 1, 1, new Point2D.Double()));
  }

  /**
   * A layout graph with nodes a (0, 0, 100 x 50) and b (300, 0, 100 x 50), and a view model whose
   * nodes and edges the route map names. The view node of a is 40 x 20 and has one figure.
   */
  private static final class Routing {
    final DefaultGraphLayout graph = new DefaultGraphLayout();
    final Model model = new Model();
    /**
     * Maps each layout node and edge to its view model counterpart.
     */
    final Consumer route = Maps.createConsumer();
    final Node2 a = node(0);
    final Node2 b = node(300);
    final PainterWrapper viewOfA = new PainterWrapper();

    Routing() {
      // Registered under the router's key so it can find the view edge and its anchor figure for
      // each layout edge.
      graph.addDataProvider(EdgeRouter.ROUTE_KEY, route);
      viewOfA.setBounds(0, 40, 0, 20);
    }

    private Node2 node(double x) {
      Node2 node = graph.createNode();
      graph.setSize(node, 100, 50);
      graph.setLocationXY(node, x, 0);
      route.set(node, model.createNode());
      return node;
    }

    /**
     * An edge from a to b whose source end is at the figure.
     */
    Edge edge(Figure sourceAnchor) {
      Edge edge = graph.createEdge(a, b);
      Edge viewEdge = model.createEdge((Node2) route.get(a), (Node2) route.get(b));
      route.set(edge, viewEdge);
      // true selects the source end of the view edge.
      model.setAnchor(viewEdge, true, sourceAnchor);
      return edge;
    }
  }

  @Test
  void edgeRouterMovesMarkedEdgeEndsOntoTheirAnchorFigures() {
    Routing routing = new Routing();
    Figure right = routing.viewOfA.addChild(new AnchorPosition(0.5, 0));
    Edge marked = routing.edge(right);
    Edge free = routing.edge(right);
    Consumer constraints = Maps.createConsumer();
    // Only the marked edge gets a source port constraint; free gets none.
    constraints.set(marked, FixableFlag.of((byte) 4));
    routing.graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, constraints);
    EdgeRouter router = new EdgeRouter(null);
    router.setSideAligned(true);

    router.doLayout(routing.graph);
    // The figure sits in the middle of the right side of the layout box of a.
    assertPoint(100, 25, routing.graph.getAbsoluteSourcePoint(marked));
    assertPoint(350, 25, routing.graph.getAbsoluteTargetPoint(marked));
    // Without a constraint the source end stays at the centre of a.
    assertPoint(50, 25, routing.graph.getAbsoluteSourcePoint(free));
  }

  @Test
  void edgeRouterGivesTheEndsAtOneAnchorOnePoint() {
    Routing routing = new Routing();
    Figure shared = routing.viewOfA.addChild(new AnchorPosition(0, 0));
    Figure own = routing.viewOfA.addChild(new AnchorPosition(0, 0));
    Edge first = routing.edge(shared);
    Edge second = routing.edge(shared);
    Edge alone = routing.edge(own);
    // Relative to a's centre (50, 25), these points put second at (100, 35) and alone at (30, 30).
    routing.graph.setSourcePoint(second, new Point2D2(50, 10));
    routing.graph.setSourcePoint(alone, new Point2D2(-20, 5));

    new EdgeRouter(null).doLayout(routing.graph);
    assertPoint(100, 35, routing.graph.getAbsoluteSourcePoint(first));
    // first has no point of its own and takes the point of second, which ends at the same figure.
    assertPoint(100, 35, routing.graph.getAbsoluteSourcePoint(second));
    assertPoint(350, 25, routing.graph.getAbsoluteTargetPoint(first));
    // alone has a figure of its own and keeps its point (30, 30).
    assertPoint(30, 30, routing.graph.getAbsoluteSourcePoint(alone));
  }
}
