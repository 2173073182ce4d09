/*
 * Reads port constraints for an edge from GraphML markup. deserializePortConstraints walks the
 * children of the given node, and for each PortConstraint element it stores a side constraint
 * and/or a group id for the edge. These go into the Group data provider that the graph holds under
 * the matching source or target key from PortConstraintKeys. Group ids are resolved through a
 * static ValueResolver when one is set, and are interned strings otherwise.
 * isPortConstraintElement checks an element's namespace and its yfiles.type attribute.
 */
package io.graphml.serializers;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Group;
import app.graph.NodeMap;
import s.j.s.GraphMLConstants;
import s.j.s.GraphMLSerializerBase;
import s.j.s.input.DeserializationContext;
import s.j.s.input.SerializationException;
import s.j.s.input.SerializationHandler;
import s.j.s.input.SerializedType;
import app.layout.FixableFlag;
import app.layout.PortConstraintKeys;
import s.util.ValueResolver;

public class PortConstraintSerializer implements SerializationHandler {
    /**
     * Static, so every instance and every read uses the same resolver; when it is null, group ids
     * stay plain interned strings.
     */
    private static ValueResolver dataProvider;
    static Class objectClass;

    public PortConstraintSerializer() {
    }

    public static void setDataProvider(ValueResolver resolver) {
        PortConstraintSerializer.dataProvider = resolver;
    }

    // the argument is not used; the shared resolver is returned
    public static ValueResolver getDataProvider(ValueResolver resolver) {
        return PortConstraintSerializer.dataProvider;
    }

    public boolean isPortConstraintElement(Element element) {
        if (!GraphMLSerializerBase.hasNamespace(element, GraphMLConstants.NAMESPACE))
            return false;
        return "portconstraints".equals(element.getAttribute("yfiles.type"));
    }

    /**
     * Returns the provider only when it is a Group, and null otherwise; the callers then store
     * nothing for that key.
     */
    protected Group getPortCandidate(Graph graph, Object key) {
        NodeMap portCandidate = graph.getDataProvider(key);
        if (portCandidate instanceof Group)
            return (Group) portCandidate;
        return null;
    }

    /**
     * Only one comparison can match, so the byte is 0, 1, 2, 4 or 8; for example, side "east" with
     * strong "true" gives FixableFlag.of(4, true). An unknown or empty side gives 0, and any
     * strong value other than exactly "true" counts as false.
     */
    FixableFlag parseSideConstraint(String side, String strong) {
        byte pc = 0;
        if ("north".equals(side))
            pc |= 1;
        if ("south".equals(side))
            pc |= 2;
        if ("east".equals(side))
            pc |= 4;
        if ("west".equals(side))
            pc |= 8;
        return FixableFlag.of(pc, "true".equals(strong));
    }

    public SerializedType getSerializedType() {
        return SerializedType.PORT_CONSTRAINTS;
    }

    /**
     * The edge and graph come from the context; only direct children of ref are examined, and an
     * endpoint other than source or target is ignored.
     */
    public void deserializePortConstraints(DeserializationContext deserializationContext, Node ref) throws SerializationException {
        String side;
        String strong;
        String groupid;
        Group pc;
        Edge edge = (Edge) deserializationContext.getEdge();
        Graph graph = deserializationContext.getGraph();
        for (Node node = ref.getFirstChild(); node != null; node = node.getNextSibling()) {
            // DOM node type 1 is ELEMENT_NODE, so text and comment children are skipped.
            if (node.getNodeType() == (short) 1) {
                Element element = (Element) node;
                if ("PortConstraint".equals(element.getLocalName())) {
                    String endpoint = element.getAttribute("endpoint");
                    if ("source".equals(endpoint)) {
                        side = element.getAttribute("side");
                        strong = element.getAttribute("strong");
                        // The constraint is written unless both attributes are empty; DOM
                        // getAttribute returns "" for a missing attribute, so a side without
                        // strong still yields a non-strong constraint.
                        if (!("".equals(side) && "".equals(strong)) && (pc = this.getPortCandidate(graph, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY)) != null) {
                            pc.setConstraint(edge, this.parseSideConstraint(side, strong));
                        }
                        // The group id is handled separately from the side, so one element can set
                        // both; an empty groupid leaves the group data untouched.
                        if (!"".equals(groupid = element.getAttribute("groupid"))) {
                            pc = this.getPortCandidate(graph, PortConstraintKeys.SOURCE_GROUP_KEY);
                            // group ids are resolved through the shared resolver when one is set
                            Object value = dataProvider != null ? dataProvider.lookup(groupid, PortConstraintSerializer.objectClass == null ? (PortConstraintSerializer.objectClass = PortConstraintSerializer.loadClass("java.lang.Object")) : PortConstraintSerializer.objectClass) : groupid.intern();
                            if (pc != null) {
                                pc.setConstraint(edge, value);
                            }
                        }
                    } else if ("target".equals(endpoint)) {
                        // Same as the source branch, but it uses the target constraint and target
                        // group keys.
                        side = element.getAttribute("side");
                        strong = element.getAttribute("strong");
                        if (!("".equals(side) && "".equals(strong)) && (pc = this.getPortCandidate(graph, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY)) != null) {
                            pc.setConstraint(edge, this.parseSideConstraint(side, strong));
                        }
                        if (!"".equals(groupid = element.getAttribute("groupid"))) {
                            pc = this.getPortCandidate(graph, PortConstraintKeys.TARGET_GROUP_KEY);
                            Object value = dataProvider != null ? dataProvider.lookup(groupid, PortConstraintSerializer.objectClass == null ? (PortConstraintSerializer.objectClass = PortConstraintSerializer.loadClass("java.lang.Object")) : PortConstraintSerializer.objectClass) : groupid.intern();
                            if (pc != null) {
                                pc.setConstraint(edge, value);
                            }
                        }
                    }
                }
            }
            if (!Options.ENABLED) continue;
            break;
        }
    }

    /**
     * No work is needed once all elements are read; the constraints were already stored during
     * deserializePortConstraints.
     */
    public void finishDeserialization(DeserializationContext tgContext) throws SerializationException {
    }

    /**
     * Same conversion as in the registry, so the cached Object class lookup needs no
     * checked-exception handling.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
