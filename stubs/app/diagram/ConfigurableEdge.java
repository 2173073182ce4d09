/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * The view of an edge whose painting and editing come from a named configuration of its registry.
 * The strategy types of a configuration are nested here.
 */
public class ConfigurableEdge {
  private static final ConfigRegistry REGISTRY = new ConfigRegistry();

  private EdgeConfiguration configuration = REGISTRY.getDefaultContext();
  private final DiagramView view;

  /**
   * The view may be null.
   */
  public ConfigurableEdge(DiagramView view) {
    this.view = view;
  }

  public static ConfigRegistry getRegistry() {
    return REGISTRY;
  }

  static EdgeConfiguration getConfiguration(ConfigurableEdge edge) {
    return edge.configuration;
  }

  static void setConfiguration(ConfigurableEdge edge, EdgeConfiguration configuration) {
    edge.configuration = configuration;
  }

  public void refresh() {
    if (view != null) {
      view.updateView();
    }
  }

  public interface EdgePainter {
  }

  public interface ContainsTest {
  }

  public interface IntersectionTest {
  }

  public interface BoundsCalculator {
  }

  public interface ArrowPainter {
  }

  public interface PathCalculator {
  }

  public interface BendPainter {
  }

  public interface LabelLayout {
  }

  public interface UnionRectCalculator {
  }

  public interface BendHandler {
  }

  public interface PortHandler {
  }

  public interface CopyHandler {
  }

  /**
   * Hears when an edge takes on the configuration.
   */
  public interface ConfigurationListener {
    void configurationApplied(ConfigurableEdge edge);
  }

  public interface UserDataHandler {
  }

  public interface RouteOptions {
  }

  public static class DefaultBendHandler implements BendHandler {
  }

  public static class DefaultPathCalculator implements PathCalculator {
  }
}
