/*
 * Changes file permission bits through android.system.Os instead of native code; loadLibrary does
 * nothing.
 */
package tiny.lib.natives;

import android.system.Os;

import tiny.lib.log.Log2;

/**
 * File helpers that once came from a native library. There is no native library: chmod is done
 * through android.system.Os.
 */
public class NativeUtils {

	/** Nothing to load: every helper is in Java. */
	public static void loadLibrary() {
	}

	/** Sets the file's mode bits (for example 0644); failures are logged and ignored. */
	public static void chmodFile(String path, int mode) {
		try {
			// Failures come as ErrnoException and are caught with every other exception; mode is
			// in octal, so 0644 is 420 decimal.
			Os.chmod(path, mode);
		} catch (Exception e) {
			Log2.warn("NativeUtils", "chmodFile(%s) failed", e, path);
		}
	}
}
