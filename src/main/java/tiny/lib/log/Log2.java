/*
 * Every public method funnels into print. print drops messages below the current level and rebinds
 * a tag that holds a format. It then formats the message, appends any stack trace and maps the
 * level to an android.util.Log priority.
 */
package tiny.lib.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Static logging front end over android.util.Log. Levels: TRACE=5, DEBUG=10, INFO=20, WARN=30,
 * ERROR=40; a message is written when its level is at or above the one set by setLogLevel.
 * Messages are format strings filled with the trailing arguments. Called with no tag and one
 * argument, the first string is the format itself (it contains '%').
 */
public class Log2 {

	public static final int TRACE = 5;
	public static final int DEBUG = 10;
	public static final int INFO = 20;
	public static final int WARN = 30;
	public static final int ERROR = 40;

	private static final String DEFAULT_TAG = "Log2";

	/**
	 * Starts at DEBUG, so TRACE messages are dropped until setLogLevel lowers the level; volatile
	 * so a change is seen by all threads.
	 */
	private static volatile int logLevel = DEBUG;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static boolean isLoggable(int level) {
		// Example: with the level at WARN (30), INFO (20) is dropped and ERROR (40) is written.
		return level >= logLevel;
	}

	public static void trace(String msg, Object... args) { print(TRACE, null, msg, null, args); }

	public static void debug(String msg, Object... args) { print(DEBUG, null, msg, null, args); }
	public static void debug(String tag, String msg, Object... args) { print(DEBUG, tag, msg, null, args); }
	public static void debug(String tag, String msg, Throwable t, Object... args) { print(DEBUG, tag, msg, t, args); }

	public static void d(String tag, String msg, Object... args) { print(DEBUG, tag, msg, null, args); }
	public static void d(String tag, String msg, Throwable t, Object... args) { print(DEBUG, tag, msg, t, args); }

	public static void debugException(String tag, String msg, Throwable t) { print(DEBUG, tag, msg, t); }

	public static void info(String tag, String msg, Object... args) { print(INFO, tag, msg, null, args); }

	/**
	 * Passes no format arguments, so msg is written as it is, with no formatting attempted.
	 */
	public static void log(String msg, Throwable t) { print(INFO, null, msg, t); }
	public static void log(String tag, String msg, Object... args) { print(INFO, tag, msg, null, args); }
	public static void log(String tag, String msg, Throwable t, Object... args) { print(INFO, tag, msg, t, args); }

	public static void warn(String msg, Object... args) { print(WARN, null, msg, null, args); }
	public static void warn(String tag, String msg, Object... args) { print(WARN, tag, msg, null, args); }
	public static void warn(String tag, String msg, Throwable t, Object... args) { print(WARN, tag, msg, t, args); }

	public static void warnFormat(String fmt, Object... args) { print(WARN, null, fmt, null, args); }

	public static void error(String msg, Object... args) { print(ERROR, null, msg, null, args); }
	public static void error(String msg, Throwable t) { print(ERROR, null, msg, t); }
	public static void error(String tag, String msg, Object... args) { print(ERROR, tag, msg, null, args); }
	public static void error(String tag, String msg, Throwable t, Object... args) { print(ERROR, tag, msg, t, args); }

	public static void e(String msg, Object... args) { print(ERROR, null, msg, null, args); }
	public static void e(String tag, String msg, Object... args) { print(ERROR, tag, msg, null, args); }
	public static void e(String tag, String msg, Throwable t, Object... args) { print(ERROR, tag, msg, t, args); }

	public static void errorFormat(String fmt, Object... args) { print(ERROR, null, fmt, null, args); }

	public static void logError(String tag, String msg, Throwable t) { print(ERROR, tag, msg, t); }

	private static void print(int level, String tag, String msg, Throwable t, Object... args) {
		if (!isLoggable(level)) return;
		// Example: log("saved %s", "a.txt") binds to log(tag, msg, args) with an empty args, so
		// here it becomes msg "saved %s", args {"a.txt"}, and the text "saved a.txt" under the
		// default tag.
		if (tag != null && tag.indexOf('%') >= 0 && (args == null || args.length == 0)) {
			// (fmt, arg) bound to the (tag, msg) form
			args = new Object[]{msg};
			msg = tag;
			tag = null;
		}
		// A null message becomes the text "null" instead of failing.
		String text = String.valueOf(msg);
		if (args != null && args.length > 0) {
			try {
				// A format that does not fit the arguments, such as %d given a String, leaves the
				// unformatted text in place.
				text = String.format(text, args);
			} catch (IllegalFormatException ignored) {
				// keep the format string as it is
			}
		}
		// The stack trace goes after a newline in the same entry, so message and trace stay
		// together.
		if (t != null) text += '\n' + Log.getStackTraceString(t);
		Log.println(priority(level), tag == null ? DEFAULT_TAG : tag, text);
	}

	private static int priority(int level) {
		// Thresholds, not exact matches: a custom level of 25 maps to Log.INFO, and anything below
		// 10 maps to Log.VERBOSE.
		if (level >= ERROR) return Log.ERROR;
		if (level >= WARN) return Log.WARN;
		if (level >= INFO) return Log.INFO;
		if (level >= DEBUG) return Log.DEBUG;
		return Log.VERBOSE;
	}
}
