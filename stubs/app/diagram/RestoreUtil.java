/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The restorers registered for each painter while an animation runs.
 */
public final class RestoreUtil {
  private static final Map restorers = new HashMap();

  private RestoreUtil() {
  }

  public static synchronized void register(Painter painter, ScrollRestorer restorer) {
    List list = (List) restorers.get(painter);
    if (list == null) {
      list = new ArrayList();
      restorers.put(painter, list);
    }
    list.add(restorer);
  }

  public static synchronized void unregister(Painter painter, ScrollRestorer restorer) {
    List list = (List) restorers.get(painter);
    if (list != null && list.remove(restorer) && list.isEmpty()) {
      restorers.remove(painter);
    }
  }
}
