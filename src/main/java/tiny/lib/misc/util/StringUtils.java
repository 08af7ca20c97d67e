/*
 * Holds null-tolerant emptiness checks, a regex split that takes the pattern first, and a
 * pass-through text formatter.
 */
package tiny.lib.misc.util;

/**
 * String helpers.
 */
public class StringUtils {

	public static final String EMPTY = "";

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	/** Splits text around matches of regex (the pattern comes first). */
	public static String[] split(String regex, String text) {
		// String.split drops trailing empty strings: "a,b,," split on "," gives two items, not
		// four.
		return text.split(regex);
	}

	/**
	 * Formats a help text. No caller shows what the two flags do, so the text is returned as
	 * it is.
	 */
	public static String formatText(String text, boolean flag1, boolean flag2) {
		return text;
	}
}
