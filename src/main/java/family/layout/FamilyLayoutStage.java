/*
 * Wraps a delegate layout so that, when the genealogy option is enabled, the delegate runs twice
 * with extra passes around it for parents whose group children form a pair. Before the first run,
 * markFamilyEdges records such parents in an int map and clears the flags on their non-family
 * children's outgoing edges. Between the runs, alignFamilyPairs mirrors children whose left-right
 * order disagrees with the positions held by the provider, and offsetFamilyChildren moves and
 * flags those same edges. The second run then uses grouping data, options mode 0 and compact mode,
 * and both settings are switched back afterwards.
 */
package family.layout;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.FixableFlag;
import app.layout.Keys;
import layout.group.GroupingDataKeys;
import layout.group.Guide;
import app.layout.options.LayoutOptions;
import app.util.Maps;

class FamilyLayoutStage extends DelegatingLayoutStage {
   /**
    * Set to compact only for the second delegate run, then set back to non-compact.
    */
   private FamilyTreeLayout toggle;
   /**
    * Holds captured edge positions for alignFamilyPairs; its delegate is cast to LayoutOptions so
    * its mode can be switched for the second run.
    */
   private PositionCaptureLayouter provider;
   /**
    * Supplies the graph walked by every pass, the edge flag map, the grouping provider and the
    * enabled check.
    */
   private final GenealogyLayout owner;

   FamilyLayoutStage(GenealogyLayout geneGraph, Keys keys, FamilyTreeLayout toggle, PositionCaptureLayouter provider) {
      super(keys);
      this.owner = geneGraph;
      this.toggle = toggle;
      this.provider = provider;
   }

   /**
    * Any graph the delegate accepts is accepted; the family passes add no condition of their own.
    */
   public boolean canLayout(AbstractGraphLayout abstractGraphLayout) {
      return this.getDelegate().canLayout(abstractGraphLayout);
   }

   /**
    * Counts the family nodes with incoming edges and sums the degrees of all non-family nodes.
    * Example: two non-family children of degree one plus one family child with an incoming edge
    * give count 1 and sum 2, so the set qualifies; a third degree-one child raises the sum to 3
    * and it fails.
    */
   private boolean isFamilyPair(NodeCollection nodes, NodeMap familyTypes) {
      boolean flag = GenealogyLayout.flag;
      int degreeSum = 0;
      int familyCount = 0;
      NodeCursor cursor = nodes.nodeCursor();
      int result;

      while (true) {
         if (cursor.valid()) {
            Node2 node = cursor.current();
            // Only the exact string FAMILY counts as a family node; null or any other value counts
            // as non-family.
            result = "FAMILY".equals(familyTypes.get(node)) ? 1 : 0;
            if (flag) {
               break;
            }

            // Family nodes never add to the degree sum, and only those with incoming edges are
            // counted.
            if (result != 0) {
               if (node.inDegree() > 0) {
                  ++familyCount;
                  if (flag) {
                     degreeSum += node.degree();
                  }
               }
            } else {
               degreeSum += node.degree();
            }

            cursor.next();
            if (!flag) {
               continue;
            }
         }

         result = familyCount;
         break;
      }

      // at most one family node with incoming edges, and the other nodes have two edges in total
      return result <= 1 && degreeSum == 2;
   }

   /**
    * Marks as a family parent every node of the owner's graph whose group children pass
    * isFamilyPair. It must run before the first delegate layout, because it clears the flags on
    * the marked children's outgoing edges so that run sees those edges without them.
    */
   private void markFamilyEdges(Guide guide, AbstractGraphLayout graphLayout, IntMap familyParents) {
      boolean flag = GenealogyLayout.flag;
      NodeMap familyTypes = graphLayout.getNodeMap("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
      NodeCursor nodeCursor = GenealogyLayout.getGraph(this.owner).nodeCursor();

      while (true) {
         boolean test = nodeCursor.valid();

         nodeLoop:
         while (true) {
            if (test) {
               Node2 node = nodeCursor.current();
               NodeCollection children = guide.childrenOf(node);
               // A node without children is checked against an empty set, whose degree sum is
               // zero, so it never qualifies.
               if (this.isFamilyPair(children, familyTypes)) {
                  familyParents.set(node, true);
                  NodeCursor childCursor = children.nodeCursor();

                  childLoop:
                  do {
                     if (!childCursor.valid()) {
                        break;
                     }

                     Node2 child = childCursor.current();
                     test = "FAMILY".equals(familyTypes.get(child));
                     if (flag) {
                        continue nodeLoop;
                     }

                     if (!test) {
                        // clear the flags of the outgoing edges of non-family children
                        EdgeCursor edgeCursor = child.outEdges();

                        do {
                           if (!edgeCursor.valid()) {
                              break;
                           }

                           // Null replaces any flag already stored for the edge;
                           // offsetFamilyChildren stores a new flag after the first run.
                           GenealogyLayout.getFlags(this.owner).set(edgeCursor.edge(), null);
                           edgeCursor.next();
                           if (flag) {
                              continue childLoop;
                           }
                        } while (!flag);
                     }

                     childCursor.next();
                  } while (!flag);
               }

               nodeCursor.next();
               if (!flag) {
                  break;
               }
            }

            return;
         }
      }
   }

   /**
    * For each marked parent, picks the first and last non-family children that have at least one
    * edge. It compares their center x order in the current layout with the x order of the
    * provider's positions for their first outgoing edges, and mirrors all the parent's children
    * when the two orders disagree.
    */
   private void alignFamilyPairs(AbstractGraphLayout graphLayout, Guide guide, NodeMap familyParents, PositionCaptureLayouter provider) {
      boolean flag = GenealogyLayout.flag;
      NodeMap familyTypes = graphLayout.getNodeMap("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
      NodeCursor nodeCursor = GenealogyLayout.getGraph(this.owner).nodeCursor();

      while (true) {
         boolean test = nodeCursor.valid();

         nodeLoop:
         while (true) {
            if (test) {
               Node2 parent = nodeCursor.current();

               nodeBody:
               {
                  if (familyParents.getBool(parent)) {
                     NodeCollection children = guide.childrenOf(parent);
                     Node2 first = null;
                     Node2 second = null;
                     NodeCursor childCursor = children.nodeCursor();

                     while (childCursor.valid()) {
                        Node2 child = childCursor.current();
                        test = "FAMILY".equals(familyTypes.get(child));
                        if (flag) {
                           continue nodeLoop;
                        }

                        // With three or more qualifying children, second keeps being overwritten,
                        // so the check uses the first and last in cursor order.
                        if (!test && child.degree() > 0) {
                           if (first == null) {
                              first = child;
                              if (flag) {
                                 second = child;
                              }
                           } else {
                              second = child;
                           }
                        }

                        childCursor.next();
                        if (flag) {
                           break;
                        }
                     }

                     // A parent with fewer than two qualifying children stays unchanged, and equal
                     // x values on either side never count as a mismatch.
                     if (first != null && second != null) {
                        double firstCenterX = graphLayout.getCenterX(first);
                        double secondCenterX = graphLayout.getCenterX(second);
                        double firstPosition = provider.getPosition(first.firstOutEdge()).x;
                        double secondPosition = provider.getPosition(second.firstOutEdge()).x;
                        // the order of the two nodes differs from the captured order
                        if (firstCenterX > secondCenterX && firstPosition < secondPosition
                              || firstCenterX < secondCenterX && firstPosition > secondPosition) {
                           DoubleRect bounds = graphLayout.getNodeRect(parent);
                           NodeCursor mirrorCursor = children.nodeCursor();

                           do {
                              if (!mirrorCursor.valid()) {
                                 break;
                              }

                              // Center x becomes bounds.x + width - (cx - bounds.x); with bounds x
                              // 10 and width 100, a child centered at 30 moves to 90, while y is
                              // kept.
                              Node2 child = mirrorCursor.current();
                              // mirror the child horizontally within the parent's bounds
                              graphLayout.setCenterXY(child, bounds.x() + bounds.width() - (graphLayout.getCenterX(child) - bounds.x()), graphLayout.getCenterY(child));
                              mirrorCursor.next();
                              if (flag) {
                                 break nodeBody;
                              }
                           } while (!flag);
                        }
                     }
                  }

                  nodeCursor.next();
               }

               if (!flag) {
                  break;
               }
            }

            return;
         }
      }
   }

   /**
    * For every outgoing edge of each non-family child of a marked parent, sets the target point
    * half the target's height upward, so a target 40 high gives (0, -20). It then stores
    * FixableFlag.of(1, true) in the owner's flag map, replacing the null written by
    * markFamilyEdges, so the second run receives these edges flagged.
    */
   private void offsetFamilyChildren(AbstractGraphLayout graphLayout, Guide guide, NodeMap familyParents) {
      boolean flag = GenealogyLayout.flag;
      NodeMap familyTypes = graphLayout.getNodeMap("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
      NodeCursor nodeCursor = GenealogyLayout.getGraph(this.owner).nodeCursor();

      while (true) {
         boolean test = nodeCursor.valid();

         nodeLoop:
         while (true) {
            if (test) {
               Node2 parent = nodeCursor.current();
               if (familyParents.getBool(parent)) {
                  NodeCursor childCursor = guide.childrenOf(parent).nodeCursor();

                  childLoop:
                  do {
                     if (!childCursor.valid()) {
                        break;
                     }

                     Node2 child = childCursor.current();
                     test = "FAMILY".equals(familyTypes.get(child));
                     if (flag) {
                        continue nodeLoop;
                     }

                     if (!test) {
                        EdgeCursor edgeCursor = child.outEdges();

                        do {
                           if (!edgeCursor.valid()) {
                              break;
                           }

                           Edge edge = edgeCursor.edge();
                           // end the edge at the top border of its target
                           graphLayout.setTargetPoint(edge, new Point2D2(0.0D, -graphLayout.getSize(edge.target()).getHeight() / 2.0D));
                           GenealogyLayout.getFlags(this.owner).set(edge, FixableFlag.of((byte)1, true));
                           edgeCursor.next();
                           if (flag) {
                              continue childLoop;
                           }
                        } while (!flag);
                     }

                     childCursor.next();
                  } while (!flag);
               }

               nodeCursor.next();
               if (!flag) {
                  break;
               }
            }

            return;
         }
      }
   }

   /**
    * Without the genealogy option the delegate runs once with no family passes. Otherwise the
    * order is fixed: marking before the first run, alignment then offsets between the runs, and
    * the second run under mode 0 and compact, after which mode 1 and non-compact are restored and
    * the guide is disposed.
    */
   public void doLayout(AbstractGraphLayout graphLayout) {
      if (!GenealogyLayout.isEnabled(this.owner)) {
         this.getDelegate().doLayout(graphLayout);
         if (!GenealogyLayout.flag) {
            return;
         }
      }

      // One guide supplies the child sets for all three passes and stays alive across both runs.
      Guide guide = new Guide(graphLayout);
      IntMap familyParents = Maps.createIntMap();
      this.markFamilyEdges(guide, graphLayout, familyParents);
      this.getDelegate().doLayout(graphLayout);
      this.alignFamilyPairs(graphLayout, guide, familyParents, this.provider);
      this.offsetFamilyChildren(graphLayout, guide, familyParents);
      // Stored before the second run and not removed afterwards.
      graphLayout.setDataValue(GroupingDataKeys.GROUP_KEY, GenealogyLayout.getGroupingProvider(this.owner));
      // If the provider's delegate is not a LayoutOptions, this throws a ClassCastException after
      // the first run has already moved nodes.
      LayoutOptions layoutOptions = (LayoutOptions)this.provider.getDelegate();
      layoutOptions.setMode((byte)0);
      this.toggle.setCompact(true);
      this.getDelegate().doLayout(graphLayout);
      layoutOptions.setMode((byte)1);
      this.toggle.setCompact(false);
      guide.dispose();
   }
}
