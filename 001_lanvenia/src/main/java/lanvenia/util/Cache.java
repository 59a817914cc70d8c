package lanvenia.util;

/**
 * A store of at most <code>size</code> values; subclasses decide what to evict.
 */
public abstract class Cache {

	protected int size;

	public Cache(int maxSize) {
		size = maxSize;
	}

	public abstract void cache(Object key, Object value);

	public abstract Object get(Object key);

	public abstract void clear();
}
