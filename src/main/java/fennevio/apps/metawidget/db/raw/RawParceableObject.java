/*
 * Maps one row of the objects table through the sorm PersistentDbObject base; each field tagged
 * @Column is a stored column.
 */
package fennevio.apps.metawidget.db.raw;

import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotations.Column;
import tiny.lib.sorm.annotations.Table;

/*
* db-object for storing found page items
* */
@Table(name = "objects")
public class RawParceableObject extends PersistentDbObject {
    /**
     * The two values elemOrder may take; a new object starts with ORDER_ASC, and type and
     * userAgentIdx start at 0.
     */
    public static final int ORDER_ASC = 0, ORDER_DESC = 1;

    @Column
    public int cssIdx,
            elemOrder = ORDER_ASC, // ORDER_ASC or ORDER_DESC
            type = 0,
            userAgentIdx = 0;

    @Column
    public long lastUpdate;

    @Column
    public String  cssPath,
            url, linkedHref, finalRegex, cachedValue;
}
