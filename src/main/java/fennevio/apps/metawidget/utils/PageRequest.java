/*
 * Plain mutable holder tying a jsoup element to a file and URI, with a content type that the
 * three-argument constructor sets to Text and the other constructor overrides.
 */
package fennevio.apps.metawidget.utils;

import android.net.Uri;

import fennevio.apps.metawidget.db.entity.ContentType;

import java.io.File;

import org.jsoup.nodes.Element;

public class PageRequest {
	public Element element;
    public File file;
    public ContentType type;
    public Uri uri;

    public PageRequest(Element element, File file, Uri uri) {
        this.element = element;
        this.file = file;
        this.uri = uri;
        type = ContentType.Text;
    }

    public PageRequest(Element element, File file, Uri uri, ContentType type) {
        this(element, file, uri);
        this.type = type;
    }
}
