/*
 * Maps one row of the list_entities table. The underscore constants spell three field names as
 * strings, for code that must name those columns as text.
 */
package fennevio.apps.metawidget.db.raw;

import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotations.Column;
import tiny.lib.sorm.annotations.Table;

@Table(name = "list_entities")
public class RawTextEntity extends PersistentDbObject {
    @Column
    public int cssIdx = 0, entityId;

    @Column
    public String linkedHref, entityData;

    public static final String _cssIdx = "cssIdx";
    public static final String _entityId = "entityId";
    public static final String _linkedHref = "linkedHref";
}
