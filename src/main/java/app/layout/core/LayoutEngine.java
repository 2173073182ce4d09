package app.layout.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.core2.Frame;
import app.layout.core2.LayoutContext2;
import app.layout.core2.RestrictionContext;
import app.util.RandomSource;

/**
 * The rounds of a force simulation: one {@link LayoutTask} per node sums the forces on its body
 * and moves it. Edges pull their ends to the preferred length between the borders, other nodes
 * push away by the square of the length over their distance, a weak pull keeps the drawing
 * together, and the forces of the {@link RestrictionContext} are added. In a grouped graph the
 * group bodies follow their members, and members are pulled back into their group.
 */
public class LayoutEngine {
    private final AbstractGraphLayout graph;
    private final RestrictionContext restrictions;
    private final RandomSource random;
    private final Frame frame;
    private final List bodies = new ArrayList();
    private final List groups = new ArrayList();
    private final List ungrouped = new ArrayList();
    private final LayoutTask[] tasks;
    private final NodeMap preferredLengths;
    private LayoutContext2 context;
    private double centerX;
    private double centerY;
    private double largestStep;

    /**
     * Makes a body for every node of the graph. The bodies start where their nodes are when the
     * context keeps the positions, and spread at random around the origin otherwise.
     */
    public LayoutEngine(AbstractGraphLayout graph, RestrictionContext restrictions, RandomSource random) {
        this.graph = graph;
        this.restrictions = restrictions;
        this.random = random;
        this.frame = new Frame(graph);
        this.preferredLengths = graph.getDataProvider(LayoutFacade.PREF_LENGTH_KEY);
        double length = restrictions.getEdgeLength();
        byte level = restrictions.isFixed() ? (byte) 2 : (byte) 0;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();
            double radius = (graph.getWidth(node) + graph.getHeight(node)) * 0.25 + restrictions.getSpacing() * 0.5
                + restrictions.getConstants().getMargin();
            LayoutNode2 body = new LayoutNode2(node, radius, restrictions.isFixed(node), length, graph.nodeCount(), random, graph, level);
            body.setRadius(radius);
            if (!restrictions.isThreeDimensional()) {
                body.velocityZ = 0;
            }
            frame.add(body);
            bodies.add(body);
        }
        this.tasks = new LayoutTask[bodies.size()];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = new LayoutTask(this, (LayoutNode2) bodies.get(i));
        }
    }

    public Frame getFrame() {
        return frame;
    }

    /**
     * Runs every task once and returns the longest step a body took.
     */
    public double round(LayoutContext2 context) {
        this.context = context;
        this.largestStep = 0;
        groups.clear();
        ungrouped.clear();
        double sumX = 0;
        double sumY = 0;
        for (Iterator it = bodies.iterator(); it.hasNext();) {
            LayoutNode2 body = (LayoutNode2) it.next();
            (body.isGroupNode() ? groups : ungrouped).add(body);
            sumX += body.getX();
            sumY += body.getY();
        }
        centerX = bodies.isEmpty() ? 0 : sumX / bodies.size();
        centerY = bodies.isEmpty() ? 0 : sumY / bodies.size();
        for (int i = 0; i < tasks.length; i++) {
            new RunnableTask(this, i, null).run();
        }
        for (Iterator it = groups.iterator(); it.hasNext();) {
            followMembers((LayoutNode2) it.next());
        }
        return largestStep;
    }

    /**
     * Writes the positions of the bodies to the node centres.
     */
    public void commit() {
        for (Iterator it = bodies.iterator(); it.hasNext();) {
            LayoutNode2 body = (LayoutNode2) it.next();
            graph.setCenterXY(body.node, body.getX(), body.getY());
        }
    }

    /**
     * Moves a group body that is not pinned to the centre of its members.
     */
    private void followMembers(LayoutNode2 group) {
        if (group.isPinned() || group.fixed) {
            return;
        }
        double x = 0;
        double y = 0;
        int count = 0;
        for (Iterator it = bodies.iterator(); it.hasNext();) {
            LayoutNode2 body = (LayoutNode2) it.next();
            if (body.getParent() == group) {
                x += body.getX();
                y += body.getY();
                count++;
            }
        }
        if (count > 0) {
            group.setPosition(x / count, y / count, group.getZ());
        }
    }

    /**
     * The distance an edge should have between the borders of its nodes: the length its state
     * was given, else its PREF_LENGTH_KEY value, else the length of the context.
     */
    private double lengthOf(Edge edge) {
        double length = frame.getEdgeState(edge).getLength();
        if (length <= 0 && preferredLengths != null) {
            length = preferredLengths.getDouble(edge);
        }
        return length > 0 ? length : restrictions.getEdgeLength();
    }

    void applyMotion(LayoutNode2 node, ForceVector forces, double m) {
        if (node.fixed || node.isPinned() || node.isHidden() || node.isGroupNode() || m == 0) {
            return;
        }
        double step = Math.min(m, context.getTemperature()) * Math.min(1.0, node.getWeight());
        double dx = forces.x / m * step;
        double dy = forces.y / m * step;
        double dz = restrictions.isThreeDimensional() ? forces.z / m * step : 0;
        node.positionX = node.getX();
        node.positionY = node.getY();
        node.displacementX = dx;
        node.displacementY = dy;
        node.setPosition(node.getX() + dx, node.getY() + dy, node.getZ() + dz);
        largestStep = Math.max(largestStep, step);
    }

    /**
     * Runs the task of the body with the index.
     */
    static void executeTask(LayoutEngine engine, int index) {
        engine.tasks[index].run();
    }

    static RandomSource getRandom(LayoutEngine engine) {
        return engine.random;
    }

    static List getGraphNodes(LayoutEngine engine) {
        return engine.bodies;
    }

    /**
     * The mode of the context: in modes 1 and 3 only the edges and the other nodes act on a node.
     */
    static int getMode(LayoutEngine engine) {
        return engine.restrictions.getMode();
    }

    static boolean isGrouped(LayoutEngine engine) {
        return !engine.groups.isEmpty();
    }

    static boolean isSimpleMode(LayoutEngine engine) {
        return !isGrouped(engine);
    }

    static List getGroups(LayoutEngine engine) {
        return engine.groups;
    }

    static List getUngroupedNodes(LayoutEngine engine) {
        return engine.ungrouped;
    }

    /**
     * A small push in a direction of the node's own, which fades with the temperature and keeps
     * nodes that sit on one spot from staying together.
     */
    static void randomizeForces(LayoutEngine engine, LayoutNode2 node, ForceVector forces, RandomSource random) {
        double size = 0.01 * engine.context.getTemperature();
        forces.add(random.nextDouble(-size, size), random.nextDouble(-size, size),
            engine.restrictions.isThreeDimensional() ? random.nextDouble(-size, size) : 0);
    }

    /**
     * The pull towards the centre of all bodies.
     */
    static void accumulateForces(LayoutEngine engine, LayoutNode2 node, ForceVector forces) {
        double gravity = engine.restrictions.getGravity();
        forces.add((engine.centerX - node.getX()) * gravity, (engine.centerY - node.getY()) * gravity, -node.getZ() * gravity);
    }

    static void applyForces(LayoutEngine engine, LayoutNode2 node, ForceVector forces) {
        engine.restrictions.applyForces(node, engine.context, forces);
    }

    /**
     * Each edge pulls (or pushes) its ends towards its length; its other end is marked in the
     * buffer by body index.
     */
    static void applyAttraction(LayoutEngine engine, LayoutNode2 node, ForceVector forces, boolean[] neighbours) {
        for (EdgeCursor ec = node.node.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            LayoutNode2 other = (LayoutNode2) engine.frame.getNode(edge.opposite(node.node));
            if (other == null || other == node) {
                continue;
            }
            neighbours[other.getIndex()] = true;
            double dx = other.getX() - node.getX();
            double dy = other.getY() - node.getY();
            double dz = other.getZ() - node.getZ();
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d == 0) {
                continue;
            }
            double gap = d - node.getRadius() - other.getRadius();
            double pull = (gap - engine.lengthOf(edge)) / d * 0.5;
            forces.add(dx * pull, dy * pull, dz * pull);
        }
    }

    /**
     * Every other body that is not a marked neighbour pushes the node away by length² / gap,
     * where gap is the distance between their borders.
     */
    static void applyRepulsion(LayoutEngine engine, LayoutNode2 node, ForceVector forces, boolean[] neighbours, ForceVector scratch) {
        repel(engine, engine.bodies, node, forces, neighbours, scratch);
    }

    /**
     * The edges pull as in simple mode, and a member farther from its group body than the
     * group's extent is pulled back towards it.
     */
    static void applyGroupAttraction(LayoutEngine engine, List groups, LayoutNode2 node, ForceVector forces, boolean[] neighbours) {
        applyAttraction(engine, node, forces, neighbours);
        app.layout.core2.Node2 group = node.getParent();
        if (group != null && groups.contains(group)) {
            double dx = group.getX() - node.getX();
            double dy = group.getY() - node.getY();
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d > group.getExtent() && d > 0) {
                double pull = (d - group.getExtent()) / d * 0.5;
                forces.add(dx * pull, dy * pull, 0);
            }
        }
    }

    /**
     * The bodies of the list that are not group bodies push as in simple mode.
     */
    static void applyGroupRepulsion(LayoutEngine engine, List nodes, LayoutNode2 node, ForceVector forces, boolean[] neighbours, ForceVector scratch) {
        repel(engine, nodes, node, forces, neighbours, scratch);
    }

    private static void repel(LayoutEngine engine, List nodes, LayoutNode2 node, ForceVector forces, boolean[] neighbours, ForceVector scratch) {
        double length = engine.restrictions.getEdgeLength();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            LayoutNode2 other = (LayoutNode2) it.next();
            if (other == node || other.isHidden() || neighbours[other.getIndex()]) {
                continue;
            }
            scratch.setXYZ(node.getX() - other.getX(), node.getY() - other.getY(), node.getZ() - other.getZ());
            double d = scratch.length();
            if (d == 0) {
                continue;
            }
            // Bodies closer than the minimum distance push as if they overlapped.
            double gap = Math.max(d - node.getRadius() - other.getRadius() - engine.restrictions.getMinDistance(), 0.01 * length);
            scratch.scale(0.25 * length * length / gap / d);
            forces.add(scratch.x, scratch.y, scratch.z);
        }
    }
}
