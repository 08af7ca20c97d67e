/*
 * Predicate a query uses to keep or drop each loaded object.
 */
package tiny.lib.sorm;

public interface Filter<T extends PersistentDbObject> {

    boolean matches(T object);

}
