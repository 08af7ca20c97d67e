/*
 * Keeps entity wrappers on top of sorm's ObjectCache, keyed by their model's database _id, so
 * lookups by id return the cached wrapper instead of reloading. Subclasses supply newModel, wrap
 * and getModelClass; loading from a cursor, by id or by querying the whole table each builds a
 * model, wraps it and puts it under its _id.
 */
package fennevio.apps.metawidget.db.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import tiny.lib.sorm.DbAccess;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.ObjectCache;
import tiny.lib.sorm.Query;
import tiny.lib.sorm.SormDatabase;

public abstract class EntityCache<E extends DbEntity> extends ObjectCache<E> {
    @Override
    @NonNull
    public E fetchCurrent(@NonNull DbAccess db) {
        return loadFromCursor(db);
    }

    @Override
    public E fetchById(@Nullable DbAccess db, int id) {
        return getById(db, id);
    }

    @NonNull
    public E loadFromCursor(@NonNull DbAccess db) {
        PersistentDbObject model = newModel();
        model.readFrom(db);

        E ent = wrap(model);
        put(model._id, ent);

        return ent;
    }

    public E getById(@Nullable DbAccess db, int id) {
        E ent = cache.get(id);

        // Not cached yet: load it from the database
        if (ent == null) {
            PersistentDbObject model = newModel();
            // A null db falls back to the default session; a row that fails to load returns null
            // and caches nothing.
            if (!model.loadFromDb(db == null ? SormDatabase.defaultSession() : db, id)) {
                return null;
            }

            ent = wrap(model);
            put(model._id, ent);
        }
        return ent;
    }

    /**
     * Same as getById(null, id): null for a missing row.
     */
    @Nullable
    public E getById(int id) {
        return getById(null, id);
    }

    /**
     * A new, unsaved entity (its model's _id is 0).
     */
    @NonNull
    public E create() {
        return wrap(newModel());
    }

    /**
     * Re-reads the model cached at this position from the database.
     */
    @Override
    public boolean refresh(@NonNull DbAccess db, int index) {
        // index is a position in the cache, and the key at that position is the row id to reload.
        return cache.valueAt(index).getModel().loadFromDb(db, cache.keyAt(index));
    }

    @Override
    public boolean deleteById(@NonNull DbAccess db, int id) {
        DbEntity ent = cache.get(id);
        // Only cached ids are deleted; an id not in the cache returns false without a database
        // call.
        if (ent == null) {
            return false;
        }

        // Removed from the cache first, so it stays uncached even if the database delete fails.
        cache.remove(ent.getModel()._id);
        return ent.getModel().deleteFromDb(db);
    }

    public boolean deleteById(int id) {
        return deleteById(SormDatabase.defaultWritableSession(), id);
    }

    @Override
    protected void fillCache(@NonNull DbAccess db) {
        ArrayList<PersistentDbObject> lst = Query.query(getModelClass(), db, 0, -1, null, null);
        final int count = lst.size();
        for (int i = 0; i < count; i++) {
            PersistentDbObject model = lst.get(i);
            // Ids already cached are skipped, keeping their existing wrappers and any unsaved
            // edits in them.
            if (cache.indexOfKey(model._id) < 0)
                put(model._id, wrap(model));
        }
    }

    protected abstract E wrap(@Nullable PersistentDbObject model);

    protected abstract PersistentDbObject newModel();

    protected abstract Class getModelClass();


}
