/*
 * Wraps a RawTextEntity model, either empty or around a given persistent object.
 */
package fennevio.apps.metawidget.db.entity;

import fennevio.apps.metawidget.db.raw.RawTextEntity;

import tiny.lib.sorm.PersistentDbObject;

public class TextEntity extends DbEntity<RawTextEntity> {
    public TextEntity() {
        super();
    }

    public TextEntity(PersistentDbObject obj) {
        super(obj);
    }
}
