/*
 * Wraps an object so that equality means identity of the wrapped object, while hashing uses that
 * object's own hashCode.
 */
package app.mesh.route;

class KeyWrapper {
	private final Object key;

	private KeyWrapper(Object key) {
		this.key = key;
	}

	public static KeyWrapper of(Object key) {
		return new KeyWrapper(key);
	}

	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null || getClass() != obj.getClass())
			return false;
		KeyWrapper that = (KeyWrapper)obj;
		if(this.key != that.key)
			return false;
		return true;
	}

	public int hashCode() {
		return key.hashCode();
	}
}
