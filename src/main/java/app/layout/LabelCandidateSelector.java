/*
 * Chooses a Port for one end of an edge, preferring candidates that fit the end's port constraint
 * and, among them, the lowest cost. Candidates given at construction are copied into a sorted list
 * and a key map. selectBest counts down the chosen copy's connections and drops it from the list
 * at zero, so an exhausted candidate is not chosen again. When no candidate is usable, the choice
 * falls back to EdgeLayouter.bendOffsetOf.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeMap;

class LabelCandidateSelector {
    /**
     * Construction copies in PortOrderComparator order. keepRanked reads this order, and
     * selectBest removes copies once exhausted.
     */
    private final ItemList candidates;
    /**
     * Maps each candidate key to its copy. Entries are never removed here, so an exhausted copy is
     * still found and skipped by its count.
     */
    private final HashMap ranks;

    /**
     * With no candidates both structures stay empty: keepRanked returns its input as is, and no
     * copy limits selectBest.
     */
    public LabelCandidateSelector() {
        this( (Iterator) null );
    }

    private LabelCandidateSelector( Iterator candidates ) {
        this.candidates = new ItemList();
        this.ranks = new HashMap();
        if ( candidates == null )
            return;

        while ( candidates.hasNext() ) {
            PortCandidate candidate = (PortCandidate) candidates.next();
            PortCandidateCopy candidateCopy = new PortCandidateCopy( candidate, null );
            this.candidates.add( candidateCopy );
            this.ranks.put( candidate.getKey(), candidateCopy );
            if ( AbstractGraphLayout.guard != 0 )
                return;
        }

        this.candidates.sort( new PortOrderComparator() );
    }

    /**
     * A stored offset in labelMapping wins over the computed port point as the position a fixed
     * constraint must match.
     */
    private Port chooseLabel( Edge edge, boolean source, AbstractGraphLayout graph, LabelMapping labelMapping ) {
        FixableFlag searchArea = getSearchArea( edge, graph, source );
        Point2D2 nodeLayoutPoint = (Point2D2) ( source ? LabelMapping.sourceOffsets( labelMapping ).get( edge ) : LabelMapping.targetOffsets( labelMapping ).get( edge ) );
        if ( nodeLayoutPoint == null )
            nodeLayoutPoint = EdgeLayouter.portPointOf( edge, graph, source );

        Collection candidates = getCandidates( edge, graph, source, labelMapping );
        if ( candidates != null && !candidates.isEmpty() ) {
            Collection matching = this.filterCandidates( candidates, searchArea, nodeLayoutPoint );
            // No candidate fits the constraint, so the ranked candidates are tried; if none
            // remain, the bend offset is used.
            if ( matching.isEmpty() ) {
                Port selection = this.selectBest( this.keepRanked( candidates ) );
                return selection == null ? EdgeLayouter.bendOffsetOf( searchArea, graph, edge, source, labelMapping ) : selection;
            }
            else {
                // With no constraint every candidate matches, but an end marked fixed in
                // labelMapping first tries the ranked order.
                if ( searchArea == null && LabelMapping.isFixed( labelMapping, edge, source ) ) {
                    Port fixed = this.selectBest( this.keepRanked( candidates ) );
                    if ( fixed != null )
                        return fixed;
                }

                return this.selectBest( matching );
            }
        }
        else {
            return EdgeLayouter.bendOffsetOf( searchArea, graph, edge, source, labelMapping );
        }
    }

    /**
     * The port constraint of the end being chosen.
     */
    private static FixableFlag getSearchArea( Edge edge, AbstractGraphLayout graph, boolean source ) {
        return source ? FixableFlag.forSource( graph, edge ) : FixableFlag.forTarget( graph, edge );
    }

    /**
     * A null constraint lets every candidate through; the result is a new list in input order.
     */
    private Collection filterCandidates( Collection candidates, FixableFlag searchArea, Point2D2 nodeLayoutPoint ) {
        Collection matching = new ArrayList();
        Iterator it = candidates.iterator();

        do {
            if ( !it.hasNext() )
                break;
            Port candidate = (Port) it.next();
            if ( searchArea != null && !this.matchesArea( candidate, searchArea, nodeLayoutPoint ) )
                continue;

            matching.add( candidate );
            if ( AbstractGraphLayout.guard != 0 )
                break;
        }
        while ( true );

        return matching;
    }

    /**
     * Returns the given candidates that still have a copy in the ranked list, in ranked order,
     * each once. Candidates whose copies were exhausted and removed are dropped, which can leave
     * the result empty. An empty ranked list returns the input itself.
     */
    private Collection keepRanked( Collection candidates ) {
        Collection list = new ArrayList();
        if ( this.candidates.isEmpty() )
            return candidates;

        HashSet hashSet = new HashSet( candidates );
        Iterator it = this.candidates.iterator();

        do {
            if ( !it.hasNext() )
                break;
            PortCandidateCopy item = (PortCandidateCopy) it.next();
            if ( !hashSet.contains( PortCandidateCopy.candidateOf( item ) ) )
                continue;

            list.add( PortCandidateCopy.candidateOf( item ) );
            if ( AbstractGraphLayout.guard != 0 )
                break;
        }
        while ( true );

        return list;
    }

    /**
     * A fixed constraint needs a located candidate whose relative position equals nodeLayoutPoint
     * exactly, by double equality. The side must equal the constraint's side unless it accepts any
     * side.
     */
    private boolean matchesArea( Port candidate, FixableFlag searchArea, Point2D2 nodeLayoutPoint ) {
        int side = candidate.getSide( (byte) 0 );
        double relX = candidate.isLocated() ? candidate.getX( (byte) 0, 4 ) : 0.0D;
        double relY = candidate.isLocated() ? candidate.getY( (byte) 0, 4 ) : 0.0D;
        return ( !searchArea.isFixed() || candidate.isLocated() && relX == nodeLayoutPoint.x && relY == nodeLayoutPoint.y )
               && ( searchArea.isAny() || side == searchArea.getSide() );
    }

    /**
     * Picks the lowest getCost by maximizing its negation, starting below every finite value. Only
     * a strictly greater value replaces the best, so ties keep the earlier candidate; for example,
     * costs 3, 1, 1 pick the second. A candidate whose copy has no connections left is skipped,
     * while one without a copy stays eligible. An empty input gives null.
     */
    private Port selectBest( Collection candidates ) {
        Port best = null;
        PortCandidateCopy bestRank = null;
        double bestCost = -1.7976931348623157E308D;
        Iterator it = candidates.iterator();

        while ( true ) {
            if ( it.hasNext() ) {
                Port item = (Port) it.next();
                PortCandidateCopy rank = (PortCandidateCopy) this.ranks.get( item );
                if ( AbstractGraphLayout.guard != 0 ) {
                    bestRank = rank;
                    break;
                }

                if ( rank != null && rank.initialConnections <= 0 )
                    continue;

                double cost = -item.getCost();
                if ( !( cost > bestCost ) )
                    continue;

                bestCost = cost;
                best = item;
                if ( AbstractGraphLayout.guard == 0 )
                    continue;
            }

            bestRank = (PortCandidateCopy) this.ranks.get( best );
            break;
        }

        // Uses one connection of the chosen candidate. At zero its copy leaves the ranked list, so
        // keepRanked excludes it afterwards.
        if ( bestRank != null ) {
            --bestRank.initialConnections;
            if ( bestRank.initialConnections <= 0 )
                this.candidates.remove( bestRank );
        }

        return best;
    }

    /**
     * A source end reads nodeMap and a target end reads edgeMap. An absent or empty entry falls
     * back to the CandidateIndex of edge.getSourceNode() for a source, or getTargetNode() for a
     * target. The result is null when neither exists.
     */
    private static Collection getCandidates( Edge edge, AbstractGraphLayout graph, boolean source, LabelMapping labelMapping ) {
        NodeMap sourcePorts = source ? labelMapping.nodeMap() : labelMapping.edgeMap();
        Collection candidates = null;
        if ( sourcePorts != null )
            candidates = (Collection) sourcePorts.get( edge );

        if ( candidates == null || candidates.isEmpty() ) {
            Node2 portOwner = source ? edge.getSourceNode() : edge.getTargetNode();
            PortCandidates portList = getLabelsFor( portOwner, graph );
            if ( portList != null ) {
                // The fallback list holds each candidate's key in PortCandidates order; an empty
                // PortCandidates gives an empty list, not null.
                candidates = new ArrayList();
                Iterator it = portList.candidates();

                while ( it.hasNext() ) {
                    PortCandidate candidate = (PortCandidate) it.next();
                    if ( AbstractGraphLayout.guard != 0 )
                        break;
                    candidates.add( candidate.getKey() );
                }
            }
        }

        return candidates;
    }

    /**
     * Null when the graph has no map under PortCandidates.KEY.
     */
    private static PortCandidates getLabelsFor( Node2 n, AbstractGraphLayout graph ) {
        NodeMap labelsMap = graph.getMap( PortCandidates.KEY );
        return labelsMap != null ? (PortCandidates) labelsMap.get( n ) : null;
    }

    static Port choose( LabelCandidateSelector selector, Edge edge, boolean source, AbstractGraphLayout graph, LabelMapping labelMapping ) {
        return selector.chooseLabel( edge, source, graph, labelMapping );
    }

    /**
     * The second argument is not read.
     */
    LabelCandidateSelector( Iterator candidates, LookupOrIdentity unused ) {
        this( candidates );
    }
}
