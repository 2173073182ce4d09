/*
 * Unbalanced binary search tree of Geometry nodes, each holding a double key and a value; keys
 * below a node go left and all others go right, so duplicates chain down right subtrees. insert
 * walks from the root to a leaf, remove searches by key and then asks valueMatcher which of the
 * equal-key nodes to unlink, and toList reads the values back in key order. size gates the empty
 * case in insert and remove and sizes the traversal stack.
 */
package app.graph.layout;

/**
 * Binary search tree keyed by double values; equal keys are placed in the right subtree.
 */
class SortedNodeTree
{
  private Geometry root;
  private int size;
  private PairComparator valueMatcher;
  
  private final TreeOwner owner;
  
  public SortedNodeTree(TreeOwner owner, PairComparator valueMatcher)
  {
    this.owner = owner;
    this.valueMatcher = valueMatcher;
    root = null;
    size = 0;
  }

  
  
  /**
   * Returns true once the node is attached; an equal key goes right, so a later entry with the
   * same key is listed after earlier ones.
   */
  public boolean insert(double n, Object p) {
    int flag = BusRouterDebug.flag;
    if (size == 0) {
      root = new Geometry(owner, n, p);
      if (root != null) {
        size++;
        return true;
      }
      return false;
    }
    
    Geometry par = root;
    Geometry curr = root;
    
    while (curr != null){
      par = curr;
      
      if (n < Geometry.getKey(curr))
        curr = Geometry.getLeft(curr); 
      else
        curr = Geometry.getRight(curr); 
      if (flag != 0) {
        break;
      }
    } 
    Geometry newNode = new Geometry(owner, n, p);
    
    boolean success = false;
    if (newNode != null) {
      success = true;
      if (n < Geometry.getKey(par)) {
        Geometry.setLeft(par, newNode);
        if (flag != 0) {
          Geometry.setRight(par, newNode);
        }
      }
      else {
        Geometry.setRight(par, newNode);
      } 
    } 
    size++;
    
    return success;
  }

  
  /**
   * Descends from curr to the first node whose key equals n and returns it with its parent; if
   * curr itself matches, both slots hold curr, and if no key matches, both are null.
   */
  private Geometry[] findNeighbors(Geometry curr, double n) {
    int flag = BusRouterDebug.flag;
    boolean found = false;
    Geometry[] neighbors = new Geometry[2];
    
    Geometry parent = curr;
    while (curr != null) {
      
      if ((found)) {
        break;
      }
      
      if (n == Geometry.getKey(curr)) {
        found = true;
      }
      
      else {
        
        parent = curr;
        if (n < Geometry.getKey(curr)) {
          curr = Geometry.getLeft(curr);
        } else {
          curr = Geometry.getRight(curr);
        } 
      } 
      if (flag != 0) {
        break;
      }
    } 
    if (!found) {
      neighbors[0] = null;
      neighbors[1] = null;
    } else {
      neighbors[0] = parent;
      neighbors[1] = curr;
    } 
    return neighbors;
  }
  
  public Object remove(double n, Object p){
    int flag = BusRouterDebug.flag;
    
    if (size == 0) {
      return null;
    }
    
    boolean found = false;
    Geometry par = root;
    Geometry curr = root;
    
    while (((curr != null)))
    {
      if ((found)) {
        break;
      }
      
      // Each pass finds the next node with key n at or below curr; on a value mismatch the search
      // resumes in its right subtree, where further equal keys live, with par tracking the parent
      // for relinking.
      Geometry[] neighbors = findNeighbors(curr, n);
      
      if (neighbors[0] == null && neighbors[1] == null) {
        break;
      }
      
      // Equal slots mean curr matched itself, so par keeps the parent found on the previous pass.
      if (neighbors[0] != neighbors[1]) {
        par = neighbors[0];
      }
      curr = neighbors[1];
      
      if (valueMatcher.compare(p, Geometry.getValue(curr))) {
        found = true; 
      } else {
        par = curr;
        curr = Geometry.getRight(curr); 
      }
      if (flag != 0) {
        break;
      }
    } 
    if (!found) {
      return null;
    }
    
    Geometry valueNode = curr;
    
    // Three splice cases: with no right child the left subtree moves up; a right child without a
    // left child takes the removed node's place and adopts its left subtree; otherwise the
    // leftmost node of the right subtree, the in-order successor, is detached and takes both
    // subtrees.
    if (Geometry.getRight(valueNode) == null) {
      curr = Geometry.getLeft(curr);
    }
    
    else if (Geometry.getLeft(Geometry.getRight(valueNode)) == null) {
      curr = Geometry.getRight(curr);
      Geometry.setLeft(curr, Geometry.getLeft(valueNode));
    }
    else {
      Geometry suc = Geometry.getRight(curr);
      // Stops at the parent of the leftmost node so that parent's left link can be redirected to
      // the successor's right subtree.
      while (Geometry.getLeft(Geometry.getLeft(suc)) != null) {
        suc = Geometry.getLeft(suc);
        if (flag != 0) {
          break;
        }
      } 
      curr = Geometry.getLeft(suc);
      
      Geometry.setLeft(suc, Geometry.getRight(curr));
      Geometry.setLeft(curr, Geometry.getLeft(valueNode));
      Geometry.setRight(curr, Geometry.getRight(valueNode));
    } 
    
    // par equals valueNode only when the root matched on the first pass, so the replacement
    // becomes the root; otherwise the key picks the side, an equal key going right as in insert.
    // Example: with keys 5, 8, 8, removing the second 8 leaves par as the first 8 and the
    // replacement null, so setRight(first 8, null).
    if (par == valueNode) {
      root = curr;
    
    }
    else if (Geometry.getKey(valueNode) < Geometry.getKey(par)) {
      Geometry.setLeft(par, curr);
    } else {
      Geometry.setRight(par, curr);
    } 
    size--;
    return Geometry.getValue(valueNode);
  }

  
  /**
   * Iterative in-order walk with an explicit stack: push the left spine, pop a node, add its
   * value, then continue with its right child, giving values in ascending key order.
   */
  public app.graph.ItemList toList(){
    int flag = BusRouterDebug.flag;
    app.graph.ItemList list = new app.graph.ItemList();
    app.util.ObjectStack st = new app.util.ObjectStack(size);
    
    Geometry curr = root;
    
    while (true) {
      if (curr != null) {
        st.push(curr);
        curr = Geometry.getLeft(curr);
        
        if (flag != 0) {
          return list;
        }
        continue;
      } 
      
      if (st.isEmpty()) {
        break;
      }
      
      curr = (Geometry)st.pop();
      list.add(Geometry.getValue(curr));
      curr = Geometry.getRight(curr);
      if (flag != 0) {
        break;
      }
    } 
    return list;
  }
  
  /**
   * Recursive form of the same in-order walk; it appends to the given list and returns it.
   */
  private app.graph.ItemList addInOrder(Geometry node, app.graph.ItemList list) {
    if (node != null) {
      addInOrder(Geometry.getLeft(node), list);
      list.add(Geometry.getValue(node));
      addInOrder(Geometry.getRight(node), list);
    } 
    return list;
  }
}
