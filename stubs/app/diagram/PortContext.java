/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A port whose services come from its current configuration. It repaints its view on refresh and
 * tells its listeners of changes.
 */
public class PortContext {
  private static final Map DEFAULT_SERVICES = new HashMap();
  private static final ConfigurationRegistry REGISTRY = new ConfigurationRegistry(DEFAULT_SERVICES);

  static Class primaryClass;
  static Class tuClass;
  static Class nxClass;
  static Class tbClass;
  static Class akClass;

  ComponentContext currentContext;
  private final DiagramView view;
  private final List listeners = new ArrayList();

  /**
   * The view may be null.
   */
  public PortContext(DiagramView view) {
    this.view = view;
    this.currentContext = createDefaultContext();
  }

  public static ConfigurationRegistry getRegistry() {
    return REGISTRY;
  }

  ComponentContext createDefaultContext() {
    return new ComponentContext(new HashMap(), DEFAULT_SERVICES, null);
  }

  void refresh() {
    if (view != null) {
      view.updateView();
    }
  }

  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  void fireChanged() {
    ChangeEvent event = new ChangeEvent(this);
    for (Iterator it = listeners.iterator(); it.hasNext();) {
      ((ChangeListener) it.next()).stateChanged(event);
    }
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class classFor(String className) {
    return loadClass(className);
  }
}
