/*
 * Gathers a context name and the service objects found in maps keyed by Class. Each Class key is
 * resolved through PortContext.classFor the first time it is needed and then cached in a static
 * PortContext field. Each map value is cast to the type of its field.
 */
package app.diagram;

import java.util.HashMap;
import java.util.Map;

import s.A.Ak;
import s.A.P;
import s.A.TB;
import s.A.Tu;
import s.A.nx;

final class ComponentContext {

  final String contextName;
  
  final P primaryService;
  
  final Tu tuService;
  
  final nx nxService;
  
  final TB tbService;
  
  final Ak akService;


  public ComponentContext(Map m, Map m1,
                             String s) {
    // m1 is copied first and m second, so where both hold a key, the value from m wins and m1 only
    // fills gaps.
    Map map = new HashMap();
    map.putAll(m1);
    map.putAll(m);
    // A key missing from the map leaves this field null, and a value of another type throws
    // ClassCastException.
    primaryService = (P)
        map.get(PortContext.primaryClass == null
        ? (PortContext.primaryClass =
                        PortContext.classFor("s.A.P"))
        : PortContext.primaryClass);
    tuService = (Tu)
        map.get(PortContext.tuClass == null
        ? (PortContext.tuClass =
                        PortContext.classFor("s.A.Tu"))
        : PortContext.tuClass);
    // Unlike the two lookups above, these three read m alone, so an entry that exists only in m1
    // gives null here.
    nxService = (nx)
        m.get(PortContext.nxClass == null
        ? (PortContext.nxClass =
                        PortContext.classFor("s.A.nx"))
        : PortContext.nxClass);
    tbService = (TB)
        m.get(PortContext.tbClass == null
        ? (PortContext.tbClass =
                        PortContext.classFor("s.A.TB"))
        : PortContext.tbClass);
    akService = (Ak)
        m.get(PortContext.akClass == null
        ? (PortContext.akClass =
                        PortContext.classFor("s.A.Ak"))
        : PortContext.akClass);
    this.contextName = s;
  }
}
