/*
 * Holds the per-node state of the force calculation: the graph node, a size estimate, weights,
 * forces and a three-dimensional position. The constructor chooses the start position from the
 * level argument: random around the origin, the origin itself, or the node's current centre in the
 * graph. The getters and setPosition read and write that position through the velocity fields, so
 * anything that moves the node changes those three fields.
 */
package app.layout.core;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.util.RandomSource;

/**
 * Private class used during layout calculation which encapsulates additional
 * information of the nodes.
 */
class LayoutNode2 extends app.layout.core2.Node2 {
    public final Node2 node;
    public double positionX;
    public double positionY;
    public double mass;
    public double epsilon;
    public double targetRadius;
    public double velocityX;
    public double velocityY;
    public double velocityZ;
    public double halfSize;
    public double weight;
    public final boolean fixed;

    public int degree;
    public byte layer;
    public LayoutNode2 parent;
    public double temperature;
    public double energy;

    public ForceVector forces;
    public double displacementX;
    public double displacementY;


    /**
     * Creates and initializes a new LayoutNode object for a specific node.
     */
    LayoutNode2(final Node2 node,
                       final double radius,
                       final boolean fixed,
                       final double temperature,
                       final int layoutStyle,
                       final RandomSource random,
                       final AbstractGraphLayout graph,
                       final byte levelOfNodeInTree) {
        this.node = node;
        epsilon = 1e-4;
        targetRadius = radius;
        this.fixed = fixed;
        weight = 1.0;
        // A quarter of width plus height is the mean of half-width and half-height; a 40x20 node
        // gives 15.
        halfSize = (graph.getWidth(node) + graph.getHeight(node)) * 0.25;
        this.temperature = temperature;
        forces = new ForceVector();

        switch (levelOfNodeInTree) {
            case 0: {
                // Each start coordinate is drawn from [-vel, vel]; with temperature 10 and
                // layoutStyle 4, vel = 0.45*10*2 = 9.
                final double vel = 0.45 * temperature * Math.sqrt(layoutStyle);
                velocityX = random.nextDouble(-vel, vel);
                velocityY = random.nextDouble(-vel, vel);
                velocityZ = random.nextDouble(-vel, vel);
                break;
            }

            case 1:
                velocityX = velocityY = velocityZ = 0.0;
                break;

            default:
                // Deeper levels start at the node's current centre in the graph. Fixed nodes get a
                // random depth within ±0.3·temperature, and other nodes stay in the z=0 plane.
                velocityX = graph.getCenterX(node);
                velocityY = graph.getCenterY(node);
                if (fixed) {
                  // fixed nodes are slightly dispersed with 0.3 * temperature
                  velocityZ = random.nextDouble(
                                                -temperature * 0.3,
                                                temperature * 0.3);
                } else {
                    velocityZ = 0.0;
                }
        }
    }

    /**
     * The position of the body is kept in the velocity fields, where the constructor puts the
     * start position.
     */
    public double getX() {
        return velocityX;
    }

    public double getY() {
        return velocityY;
    }

    public double getZ() {
        return velocityZ;
    }

    public void setPosition(final double x, final double y, final double z) {
        velocityX = x;
        velocityY = y;
        velocityZ = z;
    }

    public Node2 getGraphNode() {
        return node;
    }

    public boolean isFixed() {
        return fixed;
    }
}
