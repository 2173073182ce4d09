// Stand-in for the outside GraphML framework (not part of this library). The class is looked up
// by its name, so it keeps it; it is the type of the serializers registered under it.
package s.j.s.n;

public class E {
}
