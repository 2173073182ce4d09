package app.layout;

/**
 * Fixed snapshot of a PortCandidate's port and connection count; initialConnections holds the
 * count at copy time.
 */
final class PortCandidateCopy implements PortCandidate {
    private final Port candidate;
    private final int connections;
    int initialConnections;

    /**
     * Create a copy of a PortCandidate.
     * 
     * Note that this is a <strong>shallow</strong> copy, and the candidate in
     * the copy refers to the same Port as the source.
     */
    private PortCandidateCopy(PortCandidate original) {
        this.candidate = original.getCandidate();
        this.initialConnections = original.getConnections();
        this.connections = original.getConnections();
    }

    public int getConnections() {
        return this.connections;
    }

    public Port getCandidate() {
        return this.candidate;
    }

    /* synthetic accessor */
    PortCandidateCopy(PortCandidate candidate, LookupOrIdentity lookupOrIdentity) {
        this(candidate);
    }

    /* synthetic accessor */
    static Port candidateOf(PortCandidateCopy pcc) {
        return pcc.candidate;
    }
}
