/*
 * Base wrapper holding one persistent model; the one-argument constructor casts its argument to
 * the model type without a check.
 */
package fennevio.apps.metawidget.db.entity;

import android.support.annotation.NonNull;

import tiny.lib.sorm.PersistentDbObject;

public abstract class DbEntity<E extends PersistentDbObject> {
    private E model;

    public DbEntity() {
    }

    public DbEntity(PersistentDbObject obj) {
        model = (E) obj;
    }

    @NonNull
    public E getModel() {
        return model;
    }
}
