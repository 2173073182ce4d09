/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package s.A;

/**
 * A port service; port configurations map this class to an implementation.
 */
public interface Ak {
}
