/*
 * Binds EntityCache to RawParceableObject rows: newModel and getModelClass give the base class the
 * row type to load, and wrap boxes each loaded model in a ParceableEntity.
 */
package fennevio.apps.metawidget.db.entity;

import android.support.annotation.Nullable;

import fennevio.apps.metawidget.db.raw.RawParceableObject;

import tiny.lib.sorm.PersistentDbObject;

public class ParceableEntityCache extends EntityCache<ParceableEntity> {
    @Override
    protected ParceableEntity wrap(@Nullable PersistentDbObject model) {
        return toEntity(model);
    }

    @Override
    protected PersistentDbObject newModel() {
        return new RawParceableObject();
    }

    /**
     * A null model gives an entity with no model set.
     */
    protected ParceableEntity toEntity(@Nullable PersistentDbObject obj) {
        return obj != null
                ? new ParceableEntity(obj)
                : new ParceableEntity();
    }

    @Override
    protected Class getModelClass() {
        return RawParceableObject.class;
    }
}
