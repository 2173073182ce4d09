/*
 * Object filter whose accept returns true for every object, null included.
 */
package app.graph.layout;

class AcceptAllFilter implements app.util.ObjectFilter
{
  private AcceptAllFilter() {}

  
  public boolean accept(Object obj) {
    return true;
  }
  
  AcceptAllFilter(AccessMarker v) {
    this();
  }
}
