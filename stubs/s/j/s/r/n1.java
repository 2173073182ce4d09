// Stand-in for the outside GraphML framework (not part of this library). The class is looked up
// by its name, so it keeps it; it serves only as a registration key.
package s.j.s.r;

public class n1 {
}
