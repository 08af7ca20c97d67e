/*
 * Widget kinds Text, List and Image, carrying int codes 0, 1 and 2.
 */
package fennevio.apps.metawidget.db.entity;

/**
 * Defines type of widget.
 */
public enum ContentType {
    Text(0),
    List(1),
    Image(2);

    private final int code;

    ContentType(int code) {
        this.code = code;
    }
}
