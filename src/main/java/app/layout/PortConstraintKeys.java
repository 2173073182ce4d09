/*
 * Shared lookup keys for port constraints, group ids and port ids, each a distinct string
 * constant. The static methods return string literals, which Java interns, so lookups based on
 * identity and lookups based on equals both match the constants.
 */
package app.layout;

public interface PortConstraintKeys
  {
    /**
     * Initialized once, when the interface is loaded, by calling the static methods below.
     */
    public static final Object SOURCE_PORT_CONSTRAINT_KEY = sourcePortConstraintKey();
    public static final Object TARGET_PORT_CONSTRAINT_KEY = targetPortConstraintKey();
    public static final Object SOURCE_GROUP_KEY = sourceGroupKey();
    public static final Object TARGET_GROUP_KEY = targetGroupKey();
    public static final Object SOURCE_PORT_ID_KEY = sourcePortIdKey();
    public static final Object TARGET_PORT_ID_KEY = targetPortIdKey();

    static Object sourcePortConstraintKey()
      {
        return "y.layout.PortConstraintKeys.PortConstraintKeys.SPC_KEY";
      }

    static Object targetPortConstraintKey()
      {
        return "y.layout.PortConstraintKeys.PortConstraintKeys.TPC_KEY";
      }

    static Object sourceGroupKey()
      {
        return "y.layout.PortConstraintKeys.SOURCE_GROUPID_KEY";
      }

    static Object targetGroupKey()
      {
        return "y.layout.PortConstraintKeys.TARGET_GROUPID_KEY";
      }

    static Object sourcePortIdKey()
      {
        return "y.layout.PortConstraintKeys.SOURCE_PORT_ID_DPKEY";
      }

    static Object targetPortIdKey()
      {
        return "y.layout.PortConstraintKeys.TARGET_PORT_ID_DPKEY";
      }
  }
