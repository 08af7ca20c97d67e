/*
 * Caches TextEntity wrappers over RawTextEntity rows and queries that table by owner: a row
 * belongs to a ParceableEntity when its entityId column equals that entity's model _id.
 */
package fennevio.apps.metawidget.db.entity;

import android.database.Cursor;
import android.support.annotation.Nullable;

import fennevio.apps.metawidget.db.raw.RawTextEntity;

import tiny.lib.sorm.DbAccess;
import tiny.lib.sorm.EntityList;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.SormDatabase;

public class TextEntityCache extends EntityCache<TextEntity> {
    @Override
    protected TextEntity wrap(@Nullable PersistentDbObject model) {
        return toEntity(model);
    }

    public void deleteForEntity(ParceableEntity pe) {
        DbAccess db = SormDatabase.defaultWritableSession();
        // Deletes rows in the database only; wrappers already in this cache are left in place.
        db.delete(RawTextEntity.getTableName(RawTextEntity.class), "entityId = ?", new String[]{Integer.toString(pe.getModel()._id)});
    }

    public EntityList<RawTextEntity> listFor(ParceableEntity pe, int sort) {
        EntityList<RawTextEntity> entities = null;

        // A sort of 0 orders by cssIdx ascending; any other value, e.g. 1, gives "cssIdx DESC".
        String direction = sort == 0 ? "" : " DESC";
        DbAccess db = SormDatabase.defaultSession();
        Cursor cursor = db.query(RawTextEntity.getTableName(RawTextEntity.class), null, "entityId = ?", new String[]{Integer.toString(pe.getModel()._id)}, "cssIdx" + direction);
        if (cursor != null) {
            // With no cursor the result stays null, so callers must handle null.
            entities = new EntityList<>(RawTextEntity.class, cursor);
        }

        return entities;
    }

    @Override
    protected PersistentDbObject newModel() {
        return new RawTextEntity();
    }

    protected TextEntity toEntity(@Nullable PersistentDbObject obj) {
        return obj != null
                ? new TextEntity(obj)
                : new TextEntity();
    }

    @Override
    protected Class getModelClass() {
        return RawTextEntity.class;
    }
}
