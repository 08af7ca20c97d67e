/*
 * Static helpers that read XML attribute values, returning the caller's default when the
 * AttributeSet is null or the attribute cannot be read. Each three-argument overload delegates to
 * its four-argument form with the Android framework namespace, so plain names such as
 * "defaultValue" are looked up there.
 */
package tiny.lib.ui.util;

import android.util.AttributeSet;

/**
 * AttributeSet helper functions
 */
public class AttributeReader {

    public static String readString(AttributeSet attrs, String name, String defaultValue) {

        return readString(attrs, "http://schemas.android.com/apk/res/android", name, defaultValue);
    }

    public static boolean readBoolean(AttributeSet attrs, String name, boolean defaultValue) {

        return readBoolean(attrs, "http://schemas.android.com/apk/res/android", name, defaultValue);
    }

    public static int readInt(AttributeSet attrs, String name, int defaultValue) {

        return readInt(attrs, "http://schemas.android.com/apk/res/android", name, defaultValue);
    }

    public static int readResourceId(AttributeSet attrs, String name, int defaultValue) {

        return readResourceId(attrs, "http://schemas.android.com/apk/res/android", name, defaultValue);
    }

    public static String readString(AttributeSet attrs, String namespace, String name, String defaultValue) {

        if (attrs == null)
            return defaultValue;
        // Returns the attribute's raw text; an absent attribute gives null, which becomes the
        // default.
        String result = attrs.getAttributeValue(namespace, name);
        if (result == null)
            return defaultValue;
        else
            return result;
    }

    public static boolean readBoolean(AttributeSet attrs, String namespace, String name, boolean defaultValue) {

        if (attrs == null)
            return defaultValue;
        return attrs.getAttributeBooleanValue(namespace, name, defaultValue);
    }

    public static int readInt(AttributeSet attrs, String namespace, String name, int defaultValue) {

        if (attrs == null)
            return defaultValue;
        return attrs.getAttributeIntValue(namespace, name, defaultValue);
    }

    public static int readResourceId(AttributeSet attrs, String namespace, String name, int defaultValue) {

        if (attrs == null)
            return defaultValue;
        // Yields the default when the attribute is absent or is not a resource reference.
        return attrs.getAttributeResourceValue(namespace, name, defaultValue);
    }
}
