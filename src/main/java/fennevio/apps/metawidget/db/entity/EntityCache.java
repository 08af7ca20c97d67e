package fennevio.apps.metawidget.db.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import tiny.lib.sorm.DbAccess;
import tiny.lib.sorm.DbObjectCache;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.SormDatabase;
import tiny.lib.sorm.SormQuery;

public abstract class EntityCache<E extends DbEntity> extends DbObjectCache {
    @Override
    @NonNull
    public Object load(@NonNull DbAccess db) {
        return loadFromCursor(db);
    }

    @Override
    public Object loadById(@Nullable DbAccess db, int id) {
        return getById(db, id);
    }

    /**
     * Reads the current cursor row into a new model and caches its wrapper under the model's _id.
     */
    @NonNull
    public E loadFromCursor(@NonNull DbAccess db) {
        PersistentDbObject model = newModel();
        model.readFrom(db);

        E ent = wrap(model);
        put(model._id, ent);

        return ent;
    }

    /**
     * Checks the cache first. On a miss it loads from the database, using the readable database
     * when db is null. Returns null when no row has this id.
     */
    public E getById(@Nullable DbAccess db, int id) {
        DbEntity ent = cache.get(id);

        // Not cached yet: load it from the database
        if (ent == null) {
            PersistentDbObject model = newModel();
            if (!model.loadFromDb(db == null ? SormDatabase.getReadable() : db, id)) {
                return null;
            }

            ent = wrap(model);
            put(model._id, (E) ent);
        }
        return (E) ent;
    }

    @Override
    public boolean deleteById(@NonNull DbAccess db, int id) {
        DbEntity ent = cache.valueAt(id);
        if (ent == null) {
            return false;
        }

        cache.remove(ent.getModel()._id);
        return ent.getModel().deleteFromDb(db);
    }

    /**
     * Rows already cached are skipped, so entity instances handed out earlier stay the ones held
     * in the cache.
     */
    @Override
    protected void loadAll(@NonNull DbAccess db) {
        ArrayList<PersistentDbObject> lst = SormQuery.select(getModelClass(), db, 0, -1, null, null);
        final int count = lst.size();
        for (int i = 0; i < count; i++) {
            PersistentDbObject model = lst.get(i);
            if (cache.indexOfKey(model._id) < 0)
                put(model._id, wrap(model));
        }
    }

    protected abstract E wrap(@Nullable PersistentDbObject model);

    protected abstract PersistentDbObject newModel();

    protected abstract Class getModelClass();


}
