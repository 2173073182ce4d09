// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.n;

import s.j.s.input.Flags2;

/**
 * The registry that the reader and serializer hooks fill. Besides the Flags2 entries it keeps a
 * nested registry of type registrars.
 */
public class RealizerContext extends Flags2 {
	private final Flags2 types = new Flags2();

	public void register(Class type, Object handler) {
		put(type, handler);
	}

	public Flags2 getTypes() {
		return types;
	}
}
