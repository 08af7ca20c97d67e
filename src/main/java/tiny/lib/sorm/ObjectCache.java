package tiny.lib.sorm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.EntityIterable;
import tiny.lib.misc.util.SparseArrayIterable;

/**
 * Caches entities by integer id. fetchAll fills the cache once under a lock, and later calls
 * return the cached contents.
 */
public abstract class ObjectCache<E> {
    final private Object LOCK = new Object();

    protected SparseArray<E> cache = new SparseArray<E>();
    /**
     * Only changed under LOCK; once true, fillCache is not called again.
     */
    boolean loaded = false;

    public ObjectCache() {

    }

    /**
     * Fetches the current element from the DB.
     *
     * @param db - pass if you have a DB handle so it's reused
     */
    @NonNull public abstract E fetchCurrent(@NonNull DbAccess db);

    /**
     * Tries to fetch the element from the DB and refresh the cache.
     *
     * @param db - pass if you have a DB handle so it's reused
     * @param id
     */
    @Nullable public abstract E fetchById(@Nullable DbAccess db, int id);



    /**
     * Update the given object in the DB and then replace it in the cache.
     *
     * @param db
     * @param index position of the object in the cache
     * @return true if OK, false on error
     */
    public abstract boolean refresh(@NonNull DbAccess db, int index);


    /**
     * Delete the element with the given id from the DB and the cache.
     *
     * @return true if a row was deleted
     */
    public abstract boolean deleteById(@NonNull DbAccess db, int id);

    /**
     * Populate the cache.
     *
     * @param db
     */
    protected abstract void fillCache(@NonNull DbAccess db);



    /**
     * Return the current element, fetched through a writable session.
     */
    @NonNull
    public E getCurrent() {
        return fetchCurrent(SormDatabase.defaultWritableSession());
    }


    /**
     * Return all elements, loading them through a default session if needed.
     */
    @NonNull
    public EntityIterable<E> getAll() {
        return fetchAll(null);
    }

    /**
     * Fetch the element with the given id from the DB.
     *
     * @param id
     */
    @Nullable
    public E find(int id) {
        return fetchById(null, id);
    }




    /**
     * Load all elements from the DB into the internal cache.
     *
     * @param db - pass if you have a DB handle so it's reused
     * @return a new iterator on the elements, which may be out-of-date.
     */
    @NonNull
    public EntityIterable<E> fetchAll(@Nullable DbAccess db) {
        synchronized(LOCK) {
            if (!loaded) {
                // A null handle falls back to the default session.
                fillCache(db == null ? SormDatabase.defaultSession() : db);

                loaded = true;
            }
        }
        return new SparseArrayIterable<>(cache);
    }

    /**
     * Load the element with the given id through a writable session.
     */
    public boolean load(int id) {
        return loadById(SormDatabase.defaultWritableSession(), id);
    }

    /**
     * Refresh the given object, even if it's not in the cache.
     *
     * @param id
     */
    public boolean loadById(@NonNull DbAccess db, int id) {
        // When the id is not cached, fetchById is expected to add it; the second lookup checks
        // that it did.
        int idx = cache.indexOfKey(id);
        if (idx < 0) {
            fetchById(db, id);
            idx = cache.indexOfKey(id);
        }

        if (idx >= 0) {
            return refresh(db, idx);
        }
        // Reached when the id is neither cached nor found by fetchById.
        return false;
    }

    /**
     * Put the given object into the cache with the given ID.
     *
     * @param id
     * @param obj
     */
    protected E put(int id, E obj) {
        // Ids below 1 are only warned about and are still stored.
        if (id < 1) {
            Log2.warnFormat("Can't put item with invalid id=%d item=%s", id, obj);
        }
        cache.put(id, obj);
        return obj;
    }

}
