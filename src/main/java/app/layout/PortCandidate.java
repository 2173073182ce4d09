package app.layout;

/**
 * An entry of a node's candidate set: a port and how many edge ends may still connect to it.
 */
public interface PortCandidate {
	Port getCandidate();

	int getConnections();

	default Port getKey() {
		return getCandidate();
	}

	default Port getPort() {
		return getCandidate();
	}
}
