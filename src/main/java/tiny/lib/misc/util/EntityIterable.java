/*
 * Exposes a counted, indexed source as a List: size comes from count and subclasses supply get.
 * AbstractList's mutators throw UnsupportedOperationException.
 */
package tiny.lib.misc.util;

import java.util.AbstractList;

/**
 * A read-only List over entities that subclasses index by position.
 */
public abstract class EntityIterable<E> extends AbstractList<E> {

	protected abstract int count();

	@Override
	public int size() {
		return count();
	}
}
