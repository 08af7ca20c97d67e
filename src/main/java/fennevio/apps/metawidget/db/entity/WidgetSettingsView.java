/*
 * Read-only slice of widget settings: widget id, type and int params by key.
 */
package fennevio.apps.metawidget.db.entity;

public interface WidgetSettingsView {
    public int getWidgetId();

    public int getInt(int key, int defValue);

    public int getType();
}
