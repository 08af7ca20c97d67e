/*
 * Wraps a RawParceableObject model; the model-taking constructor is package-private, so other
 * packages can only build an empty one.
 */
package fennevio.apps.metawidget.db.entity;

import fennevio.apps.metawidget.db.raw.RawParceableObject;

import tiny.lib.sorm.PersistentDbObject;

public class ParceableEntity extends DbEntity<RawParceableObject> {
    public ParceableEntity() {
        super();
    }

    ParceableEntity(PersistentDbObject obj) {
        super(obj);
    }

}
