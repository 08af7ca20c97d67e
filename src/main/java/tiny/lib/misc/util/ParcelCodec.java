/*
 * Converts between byte arrays and Base64 text with Android's Base64. Decoding with DEFAULT
 * accepts both the wrapped and the unwrapped output of encode.
 */
package tiny.lib.misc.util;

import android.util.Base64;

/**
 * Bytes (of a Parcel) as a string that a preference can keep: Base64 without line breaks.
 */
public class ParcelCodec {

	/** With wrap, the text is broken into lines of 76 characters. */
	public static String encode(byte[] bytes, boolean wrap) {
		return Base64.encodeToString(bytes, wrap ? Base64.DEFAULT : Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
