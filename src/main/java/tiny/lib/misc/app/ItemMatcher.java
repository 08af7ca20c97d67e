/*
 * Filter predicate; ANY is the only MatchMode, so every call passes the same mode.
 */
package tiny.lib.misc.app;

/**
 * Decides whether an item passes an adapter's filter query (lower-cased by the adapter).
 */
public interface ItemMatcher<T> {
	enum MatchMode {
		ANY
	}

	boolean matches(T item, String query, MatchMode mode);
}
