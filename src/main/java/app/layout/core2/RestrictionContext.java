package app.layout.core2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.core.ForceVector;
import app.layout.core.LayoutEngine;
import app.util.RandomSource;
import layout.group.Guide;

/**
 * A force simulation and what restricts it. {@link #addGraph} runs it on a graph: the listeners
 * prepare the states once, then each round moves every body by its forces (edges, the other
 * bodies, a pull to the centre and the added forces and boundaries) and puts the bodies back into
 * the cages, repulsions and restrictions. After the last round the shapes and the output shape
 * are applied and the node centres are set. When nodes of the graph lie in groups of the graph,
 * the groups keep their boxes and their members are kept inside.
 */
public class RestrictionContext {
	private final boolean threeDimensional;
	private LayoutConstants constants = new LayoutConstants();
	private Settings settings = new Settings();
	private boolean fixed;
	private int mode;
	private double spacing;
	private double minDistance;
	private double edgeLength = 40;
	private double gravity = 0.01;
	private long seed = 42;
	private NodeMap fixedNodes;
	private final List listeners = new ArrayList();
	private final List forces = new ArrayList();
	private final List boundaries = new ArrayList();
	private final List cages = new ArrayList();
	private final List repulsions = new ArrayList();
	private final List shapes = new ArrayList();
	private final List restrictions = new ArrayList();
	private final OutputShape output = new OutputShape();
	private RectangleCage outputCage;
	private final ForceVector scratch = new ForceVector();

	/**
	 * With threeDimensional the bodies also move along z while the run goes on, which helps them
	 * pass each other; the result is always flat.
	 */
	public RestrictionContext(boolean threeDimensional) {
		this.threeDimensional = threeDimensional;
	}

	public boolean isThreeDimensional() {
		return threeDimensional;
	}

	public LayoutConstants getConstants() {
		return constants;
	}

	public void setConstants(LayoutConstants constants) {
		this.constants = constants;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public Settings getConstraints() {
		return getSettings();
	}

	/**
	 * With fixed set, a run starts from the current node positions instead of a random spread.
	 */
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * The nodes whose value is true in the map keep their positions.
	 */
	public void setFixedNodes(NodeMap fixedNodes) {
		this.fixedNodes = fixedNodes;
	}

	public boolean isFixed(Node2 node) {
		return fixedNodes != null && fixedNodes.getBool(node);
	}

	/**
	 * In modes 1 and 3 the bodies feel only the edges and each other.
	 */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The space kept around every node, half of it on each side.
	 */
	public double getSpacing() {
		return spacing;
	}

	public void addSpacing(double spacing) {
		this.spacing += spacing;
	}

	/**
	 * Bodies whose borders come closer than this push each other as if they overlapped.
	 */
	public double getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(double minDistance) {
		this.minDistance = minDistance;
	}

	/**
	 * The distance edges should have between the borders of their nodes.
	 */
	public double getEdgeLength() {
		return edgeLength;
	}

	public void setEdgeLength(double edgeLength) {
		this.edgeLength = edgeLength;
	}

	/**
	 * The share of its distance to the centre of all bodies by which a body is pulled back.
	 */
	public double getGravity() {
		return gravity;
	}

	public void setGravity(double gravity) {
		this.gravity = gravity;
	}

	public void setSeed(long seed) {
		this.seed = seed;
	}

	/**
	 * A step that runs once on the states before the first round.
	 */
	public void addListener(CageShape listener) {
		listeners.add(listener);
	}

	public void addForce(ForceModel force) {
		forces.add(force);
	}

	/**
	 * Makes the force the only added force.
	 */
	public void setForce(ForceModel force) {
		forces.clear();
		forces.add(force);
	}

	/**
	 * A force that acts on every body with full weight.
	 */
	public void addBoundary(Force boundary) {
		boundaries.add(boundary);
	}

	public void remove(Force boundary) {
		boundaries.remove(boundary);
	}

	public void addCage(CageShape cage) {
		cages.add(cage);
	}

	public void removeCage(CageShape cage) {
		cages.remove(cage);
	}

	public void addRepulsion(CageShape repulsion) {
		repulsions.add(repulsion);
	}

	public void removeRepulsion(CageShape repulsion) {
		repulsions.remove(repulsion);
	}

	/**
	 * A shape is applied once, after the last round.
	 */
	public void addShape(CageShape shape) {
		shapes.add(shape);
	}

	public void removeShape(CageShape shape) {
		shapes.remove(shape);
	}

	public void addRestriction(MapRestriction restriction) {
		restrictions.add(restriction);
	}

	public void removeRestriction(MapRestriction restriction) {
		restrictions.remove(restriction);
	}

	public OutputShape getOutputShape() {
		return output;
	}

	/**
	 * The cage of the whole result; it takes part once it is asked for.
	 */
	public RectangleCage getOutputCage() {
		if (outputCage == null) {
			outputCage = new RectangleCage(new Rectangle2D.Double());
			cages.add(outputCage);
		}
		return outputCage;
	}

	/**
	 * Adds the added forces and the boundaries on the body to the vector.
	 */
	public void applyForces(app.layout.core2.Node2 body, LayoutContext2 context, MutableVector force) {
		for (Iterator it = forces.iterator(); it.hasNext();) {
			((ForceModel) it.next()).addForce(body, context, force, scratch);
		}
		for (Iterator it = boundaries.iterator(); it.hasNext();) {
			scratch.clear();
			force.addScaled(((Force) it.next()).applyForce(body, context, scratch), 1.0);
		}
	}

	/**
	 * Runs the simulation on the graph and sets its node centres.
	 */
	public void addGraph(AbstractGraphLayout graph) {
		int flag = LayoutConstants.abortFlag;
		RandomSource random = new RandomSource(seed);
		LayoutEngine engine = new LayoutEngine(graph, this, random);
		Frame frame = engine.getFrame();
		RunContext context = new RunContext(this, frame, random);
		LabelLayoutPass groupPass = null;
		if (isNested(graph)) {
			new SizeAdjuster(new GroupContext()).apply(context, frame);
			groupPass = new LabelLayoutPass(this);
			groupPass.apply(context, frame);
		}
		applyAll(listeners, context, frame);
		double temperature = edgeLength;
		double stop = Math.max(constants.getMinDistance(), settings.getThreshold() * edgeLength);
		for (int i = 0; i < settings.getMaxIterations(); i++) {
			context.setIteration(i);
			context.setTemperature(temperature);
			double step = engine.round(context);
			applyAll(cages, context, frame);
			applyAll(repulsions, context, frame);
			applyAll(restrictions, context, frame);
			temperature *= 1 - settings.getTolerance();
			if (step < stop || flag != 0) {
				break;
			}
		}
		applyAll(shapes, context, frame);
		output.apply(frame);
		engine.commit();
		if (groupPass != null) {
			groupPass.restore(frame);
		}
		context.dispose();
	}

	/**
	 * True when a node of the graph lies in a group of the graph.
	 */
	private static boolean isNested(AbstractGraphLayout graph) {
		if (Guide.isFlat(graph)) {
			return false;
		}
		Guide guide = new Guide(graph);
		for (app.graph.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			if (guide.getParent(nc.node()) != guide.getRoot()) {
				return true;
			}
		}
		return false;
	}

	private static void applyAll(List steps, LayoutContext2 context, Frame frame) {
		for (Iterator it = new ArrayList(steps).iterator(); it.hasNext();) {
			((CageShape) it.next()).apply(context, frame);
		}
	}
}
