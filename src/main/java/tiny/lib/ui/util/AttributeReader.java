package tiny.lib.ui.util;

import android.util.AttributeSet;

/**
 * AttributeSet helper functions
 */
public class AttributeReader {

    /**
     * The overloads without a namespace read from the standard android: namespace, so
     * "defaultValue" means android:defaultValue.
     */
    public static String readString(AttributeSet attrs, String id, String defaultValue) {

        return readString(attrs, "http://schemas.android.com/apk/res/android", id, defaultValue);
    }

    public static boolean readBoolean(AttributeSet attrs, String id, boolean defaultValue) {

        return readBoolean(attrs, "http://schemas.android.com/apk/res/android", id, defaultValue);
    }

    public static int readInt(AttributeSet attrs, String id, int defaultValue) {

        return readInt(attrs, "http://schemas.android.com/apk/res/android", id, defaultValue);
    }

    public static int readResourceId(AttributeSet attrs, String id, int defaultValue) {

        return readResourceId(attrs, "http://schemas.android.com/apk/res/android", id, defaultValue);
    }

    /**
     * Returns defaultValue when attrs is null, as for a view created in code, and when the
     * attribute is absent.
     */
    public static String readString(AttributeSet attrs, String namespace, String id, String defaultValue) {

        if (attrs == null)
            return defaultValue;
        String result = attrs.getAttributeValue(namespace, id);
        if (result == null)
            return defaultValue;
        else
            return result;
    }

    public static boolean readBoolean(AttributeSet attrs, String namespace, String id, boolean defaultValue) {

        if (attrs == null)
            return defaultValue;
        return attrs.getAttributeBooleanValue(namespace, id, defaultValue);
    }

    public static int readInt(AttributeSet attrs, String namespace, String id, int defaultValue) {

        if (attrs == null)
            return defaultValue;
        // A missing attribute returns defaultValue. A null attrs short-circuits before
        // AttributeSet is touched.
        return attrs.getAttributeIntValue(namespace, id, defaultValue);
    }

    public static int readResourceId(AttributeSet attrs, String namespace, String id, int defaultValue) {

        if (attrs == null)
            return defaultValue;
        // Returns defaultValue unless the attribute is a resource reference. A literal value
        // therefore gives defaultValue here.
        return attrs.getAttributeResourceValue(namespace, id, defaultValue);
    }
}
