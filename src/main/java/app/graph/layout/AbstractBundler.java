package app.graph.layout;

import java.util.ArrayList;
import java.util.HashMap;

import app.layout.PortSide;
import app.geom.PointList;

/**
 * Abstract base class that holds the route data of an edge together with
 * the parameters that subclasses supply for routing it.
 */
public abstract class AbstractBundler {
  /**
   * Fixed at construction. setAffected and setRoutes reject routing when it is false.
   */
  private final boolean originallyAffected;
  
  private boolean affected;
  private ArrayList routes;
  private ArrayList routeBends;
  private PointList options;
  private HashMap routeStyles;
  private int[] routeIndexes;
  private boolean[] routed;
  private boolean[] fixed;

  /**
   * Constructor for AbstractBundler.
   * @param originallyAffected whether the edge is originally affected
   */
  protected AbstractBundler(boolean originallyAffected) {
    super();
    this.originallyAffected = originallyAffected;
  }
    
  /** 
   * Returns whether this edge is originally affected.
   * @return    true: edge is originally affected, false: edge is originally non-affected
   */
  public boolean isOriginallyAffected() {
    return this.originallyAffected;
  }

  /** 
   * Returns whether this edge is affected.
   * @return    true: edge is affected, false: edge is non-affected
   */
  public boolean isAffected() {
    return this.affected;
  }

  /** 
   * Sets whether this edge is affected. Only originally affected edges may
   * be set to affected; doing so clears the computed routes.
   * @param affected Sets whether this edge is affected.
   */
  public void setAffected(boolean affected) {
    // Throws only when setting true on an edge that is not originally affected. Setting false is
    // always allowed.
    if (!this.originallyAffected && affected) {
      throw new IllegalStateException("May not route an originally non-affected edge!");
    }
    this.affected = affected;
    // Becoming affected discards earlier routes. Passing null always passes the check in
    // setRoutes.
    if (affected) {
      this.setRoutes(null);
    }
  }
  
  /**
   * Returns the computed routes for this edge.
   * @return the routes or null, if none are set.
   */
  public ArrayList getRoutes() {
    return this.routes;
  }
  
  /**
   * Sets the routes for this edge.
   * @param routes
   */
  protected void setRoutes(ArrayList routes) {
    // null is accepted for any edge, so routes can always be cleared.
    if (!this.originallyAffected && routes != null) {
      throw new IllegalStateException("May not route an originally non-affected edge!");
    }      
    this.routes = routes;
  }


  /**
   * Returns the list of bend-to-bend routes for this edge.
   * @return   list of bend-to-bend routes
   */
  ArrayList getRouteBends() {
    return this.routeBends;
  }

  /**
   * Stores a list of bend-to-bend routes for this edge and allocates the
   * per-route state for it.
   * @param list the bend-to-bend routes
   */
  void setRouteBends(ArrayList list) {
    // Per-route arrays are sized to the list and start all zero/false. A null list leaves arrays
    // from an earlier call in place.
    this.routeBends = list;
    if (list != null) {
      this.routeIndexes = new int[list.size()];
      this.fixed = new boolean[list.size()];
      this.routed = new boolean[list.size()];
    }
  }

  
  public PointList getOptions() {
    return options;
  }
  
  /**
   * Sets the options used for this edge.
   * @param options PointList containing options used for this edge.
   */
  void setOptions(PointList options) {
    this.options = options;
  }

  void putRouteStyle(int routeIndex, PortSide style) {
    if (this.routeStyles == null) {
      this.routeStyles = new HashMap();
    }
    // Route indexes are boxed as map keys. The map is created on first use.
    this.routeStyles.put(new Integer(routeIndex), style);
  }

  /**
   * null when no style is stored for the index.
   */
  public PortSide getRouteStyle(int routeIndex) {
    if (this.routeStyles != null) {
      return (PortSide)this.routeStyles.get(new Integer(routeIndex));
    }
    return null;
  }
  
  /**
   * These per-route accessors, getRouteIndex aside, need a non-null setRouteBends call first, and
   * an index below that list's size.
   */
  public boolean isRouted(int routeIndex) {
    return routed[routeIndex];
  }

  void setRouted(int routeIndex, boolean value) {
    routed[routeIndex] = value;
  }
  
  /**
   * Returns the value stored at the position, not the argument itself, or -1 when no route bends
   * were ever stored.
   */
  public int getRouteIndex(int routeIndex) {
    return routeIndexes == null ? -1 : routeIndexes[routeIndex];
  }

  void setRouteIndex(int routeIndex, int value) {
    routeIndexes[routeIndex] = value;
  }

  public boolean isFixed(int routeIndex) {
    return fixed[routeIndex];
  }

  void setFixed(int routeIndex, boolean fixed) {
    this.fixed[routeIndex] = fixed;
  }


  public abstract boolean isSelfLoop();


  protected abstract double getEdgeWidth();


  protected abstract double getMinSpacing();


  protected abstract double getDeltaAngle();


  protected abstract double getSpringConstant();


  protected abstract double getStepSize();


  protected abstract double getCompatibilityMin();
  

  protected abstract double getCoefficient();
  

  protected abstract double getCoefficientRatio();


  protected abstract double getCycles();

  protected abstract double getMaxIterations();

  protected abstract double getMaxCycles();


  protected abstract double getMinBundleSize();


  protected abstract double getSpacingFactor();


  protected abstract double getPointDist();
  

  protected abstract double getMaxBundleLength();

  /**
   * Above 0, the ends of the edge are checked against their port constraints; by default the
   * edge width.
   */
  protected double getMinLength() {
    return getEdgeWidth();
  }
  

  protected abstract boolean isAutoCompatible();

}
