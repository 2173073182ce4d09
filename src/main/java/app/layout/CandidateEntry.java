/*
 * Holds a port and its connection count; both count fields start equal.
 */
package app.layout;

final class CandidateEntry implements PortCandidate {
    Port candidate;
    int connections;
    int initialConnections;

    CandidateEntry(Port port, int connectionCount) {
        this.candidate = port;
        this.initialConnections = connectionCount;
        this.connections = connectionCount;
    }

    /**
     * Uses the source's initial count, not its current one, so the copy starts reset.
     */
    public CandidateEntry(CandidateEntry entry) {
        this(entry.candidate, entry.initialConnections);
    }

    public int getConnections() {
        return this.connections;
    }

    public Port getCandidate() {
        return this.candidate;
    }

    public String toString() {
        return new StringBuffer().append("PortCandidateSet.Entry(candidate=").append(this.candidate).append(", connections=")
                .append(this.connections).append(')').toString();
    }
}
