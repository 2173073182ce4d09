/*
 * Builds small genealogy graphs and checks where GenealogyLayout puts them. Individuals are 60 x
 * 40 nodes typed by a gender string, and families are 20 x 20 nodes typed FAMILY. Edges run from
 * each partner into its family and from the family out to each child. Each test fills the shared
 * graph and types map, registers the map under FAMILY_TYPE_KEY, sets layouter options and runs
 * doLayout once; only then does it call the assert helpers, which read the finished coordinates
 * and edge paths.
 */
package family.layout;

import static app.layout.Drawings.assertNoOverlap;
import static app.layout.Drawings.assertPoint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.PointList;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.DefaultGraphLayout;
import app.layout.PortConstraintKeys;
import app.util.Maps;
import layout.group.GroupingDataKeys;

class FamilyLayoutTest {
  private static final double EPS = 1e-9;

  private final DefaultGraphLayout graph = new DefaultGraphLayout();
  /**
   * Type of each node, written by individual and family; the layout sees it only once a test sets
   * it as the FAMILY_TYPE_KEY provider.
   */
  private final IntMap types = Maps.createIntMap();

  private Node2 individual(String gender) {
    Node2 node = this.graph.createNode();
    this.graph.setSize(node, 60, 40);
    this.types.set(node, gender);
    return node;
  }

  /**
   * A family node with its partners and children.
   */
  private Node2 family(Node2[] partners, Node2... children) {
    Node2 family = this.graph.createNode();
    this.graph.setSize(family, 20, 20);
    this.types.set(family, "FAMILY");
    for (int i = 0; i < partners.length; i++) {
      this.graph.createEdge(partners[i], family);
    }
    // Outgoing edges of a family lead only to its children, which assertChildrenBelow relies on
    // when it walks outEdges.
    for (int i = 0; i < children.length; i++) {
      this.graph.createEdge(family, children[i]);
    }
    return family;
  }

  /**
   * No two nodes overlap, and every path starts on the box of its source and ends on the box of
   * its target.
   */
  private void assertDrawing() {
    assertNoOverlap(this.graph);
    for (EdgeCursor ec = this.graph.edges(); ec.ok(); ec.next()) {
      // The path includes its end points, so both ends can be tested against the node boxes; the
      // path text serves as the failure message.
      PointList path = this.graph.getEdgePathWithEnds(ec.edge());
      assertTrue(this.graph.getNodeRect(ec.edge().source()).contains(path.first()), path.toString());
      assertTrue(this.graph.getNodeRect(ec.edge().target()).contains(path.last()), path.toString());
    }
  }

  /**
   * The partners are in one row with the family node, which lies between them, and the children
   * are below the family node.
   */
  private void assertFamily(Node2 family, Node2 first, Node2 second) {
    double y = this.graph.getCenterY(family);
    assertEquals(y, this.graph.getCenterY(first), EPS);
    assertEquals(y, this.graph.getCenterY(second), EPS);
    double x = this.graph.getCenterX(family);
    // Strict bounds: the family centre must lie strictly between the two partner centres, not on
    // either one.
    assertTrue(Math.min(this.graph.getCenterX(first), this.graph.getCenterX(second)) < x
        && x < Math.max(this.graph.getCenterX(first), this.graph.getCenterX(second)));
    assertChildrenBelow(family);
  }

  private void assertChildrenBelow(Node2 family) {
    for (EdgeCursor ec = family.outEdges(); ec.ok(); ec.next()) {
      // getY is the top of the child, so the child must start below the bottom edge of the family
      // box; merely touching fails.
      assertTrue(this.graph.getY(ec.edge().target()) > this.graph.getNodeRect(family).getMaxY());
    }
  }

  @Test
  void threeGenerationsAreLaidOutInRowsWithTheChildrenBelowTheirFamily() {
    Node2 grandfather = individual("MALE");
    Node2 grandmother = individual("FEMALE");
    Node2 son = individual("MALE");
    Node2 daughter = individual("FEMALE");
    Node2 wife = individual("FEMALE");
    Node2 husband = individual("MALE");
    Node2 grandson = individual("MALE");
    Node2 granddaughter = individual("FEMALE");
    Node2 grandchild = individual("MALE");
    Node2 grandparents = family(new Node2[] {grandfather, grandmother}, son, daughter);
    Node2 sons = family(new Node2[] {son, wife}, grandson, granddaughter);
    Node2 daughters = family(new Node2[] {husband, daughter}, grandchild);
    this.graph.setDataProvider(GenealogyLayout.FAMILY_TYPE_KEY, this.types);

    new GenealogyLayout().doLayout(this.graph);

    assertFamily(grandparents, grandfather, grandmother);
    assertFamily(sons, son, wife);
    assertFamily(daughters, husband, daughter);
    // The grandson's top lies below the son's box, so the third generation forms a lower row than
    // the second.
    assertTrue(this.graph.getY(grandson) > this.graph.getNodeRect(son).getMaxY());
    assertDrawing();
    // the partners of a family without parents leave at the top and meet above the family
    PointList path = this.graph.getEdgePathWithEnds(grandfather.firstOutEdge());
    assertPoint(this.graph.getCenterX(grandfather), this.graph.getY(grandfather), path.first());
    assertPoint(this.graph.getCenterX(grandparents), this.graph.getY(grandparents), path.last());
    // Both end points lie on top sides of boxes in the same row, and the route between them must
    // take exactly three segments.
    assertEquals(3, path.segmentCount());
    // the rows are gone with their grouping, and so is the port constraint provider
    assertEquals(12, this.graph.nodeCount());
    assertNull(this.graph.getDataProvider(GroupingDataKeys.GROUP_KEY));
    assertNull(this.graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY));
  }

  @Test
  void familiesGoBelowTheirRowWhenAskedOrWhenTheyCannotStayBesideTheirPartners() {
    Node2 father = individual("MALE");
    Node2 first = individual("FEMALE");
    Node2 second = individual("FEMALE");
    Node2 child = individual("MALE");
    Node2 firstFamily = family(new Node2[] {father, first}, child);
    Node2 secondFamily = family(new Node2[] {father, second});
    this.graph.setDataProvider(GenealogyLayout.FAMILY_TYPE_KEY, this.types);
    GenealogyLayout layouter = new GenealogyLayout();
    // With families below, family nodes leave the partner row and are placed under it.
    layouter.setFamiliesBelow(true);
    layouter.doLayout(this.graph);

    // the families hang below the row of the three partners, their edges spread over the father
    assertEquals(this.graph.getCenterY(father), this.graph.getCenterY(first), EPS);
    assertEquals(this.graph.getCenterY(father), this.graph.getCenterY(second), EPS);
    double rowBottom = this.graph.getNodeRect(father).getMaxY();
    // The first family's top is exactly 10 below the row's bottom; the second only has to be at
    // least that low, since the test leaves its exact offset open.
    assertEquals(rowBottom + 10, this.graph.getY(firstFamily), EPS);
    assertTrue(this.graph.getY(secondFamily) >= rowBottom + 10);
    assertChildrenBelow(firstFamily);
    assertDrawing();
  }

  @Test
  void aSingleParentIsStackedAboveItsFamily() {
    Node2 mother = individual("FEMALE");
    Node2 child = individual("MALE");
    Node2 family = family(new Node2[] {mother}, child);
    this.graph.setDataProvider(GenealogyLayout.FAMILY_TYPE_KEY, this.types);
    GenealogyLayout layouter = new GenealogyLayout();
    // Stacking puts the family directly under its single parent, with the same centre x and its
    // top 10 below the parent's bottom.
    layouter.setStacking(true);
    layouter.doLayout(this.graph);

    assertEquals(this.graph.getCenterX(mother), this.graph.getCenterX(family), EPS);
    assertEquals(this.graph.getNodeRect(mother).getMaxY() + 10, this.graph.getY(family), EPS);
    assertChildrenBelow(family);
    assertDrawing();
  }

  @Test
  void aGraphWithoutFamiliesKeepsTheGroupingOfTheCaller() {
    Node2 a = individual("MALE");
    Node2 b = individual("FEMALE");
    this.graph.createEdge(a, b);
    IntMap insets = Maps.createIntMap();
    // The caller's own grouping provider must survive the layout: after doLayout the graph must
    // still return a provider equal to this map.
    this.graph.setDataProvider(GroupingDataKeys.NODE_INSETS, insets);
    this.graph.setDataProvider(GenealogyLayout.FAMILY_TYPE_KEY, this.types);
    new GenealogyLayout().doLayout(this.graph);

    assertEquals(insets, this.graph.getDataProvider(GroupingDataKeys.NODE_INSETS));
    // With no FAMILY nodes, the single edge from a to b still places b in a lower row than a.
    assertTrue(this.graph.getY(b) > this.graph.getNodeRect(a).getMaxY());
    assertDrawing();
  }

  @Test
  void withoutTheSecondPassTheRowsAreLaidOutOnce() {
    Node2 father = individual("MALE");
    Node2 mother = individual("FEMALE");
    Node2 child = individual("MALE");
    Node2 parents = family(new Node2[] {father, mother}, child);
    this.graph.setDataProvider(GenealogyLayout.FAMILY_TYPE_KEY, this.types);
    GenealogyLayout layouter = new GenealogyLayout();
    // setEnabled(false) turns off the second pass named in the test, so only the row layout runs.
    layouter.setEnabled(false);
    layouter.doLayout(this.graph);

    assertFamily(parents, father, mother);
    assertDrawing();
    // the partner edges stay straight lines through the row, as the row layout draws them
    PointList path = this.graph.getEdgePathWithEnds(father.firstOutEdge());
    // One segment at the family's centre y: a straight horizontal line from the father into the
    // family within their row.
    assertEquals(1, path.segmentCount());
    assertEquals(this.graph.getCenterY(parents), path.first().getY(), EPS);
  }
}
