/*
 * Subclasses name the preferences file, and each getter and setter turns a key resource into its
 * string. The getters read the default from a resource each time, and the setters write with
 * apply.
 */
package tiny.lib.misc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the SharedPreferences file that getName() names; each key is the text of a
 * string resource and each default a resource value.
 */
public abstract class BaseConfig {

	private final Context context;
	/**
	 * Opened lazily, so the abstract getName is first called after the subclass constructor has
	 * run.
	 */
	private SharedPreferences prefs;

	protected BaseConfig(Context context) {
		this.context = context;
	}

	public abstract String getName();

	private SharedPreferences prefs() {
		if (prefs == null) prefs = context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
		return prefs;
	}

	public int getInt(int keyRes, int defaultIntegerRes) {
		// The integer default resource is read on every call and is used when the key has never
		// been stored.
		return prefs().getInt(context.getString(keyRes), context.getResources().getInteger(defaultIntegerRes));
	}

	public void putInt(int keyRes, int value) {
		// apply writes in the background; a following get on the same SharedPreferences already
		// sees the value.
		prefs().edit().putInt(context.getString(keyRes), value).apply();
	}

	public boolean getBoolean(int keyRes, int defaultBoolRes) {
		return prefs().getBoolean(context.getString(keyRes), context.getResources().getBoolean(defaultBoolRes));
	}

	public void putBoolean(int keyRes, boolean value) {
		prefs().edit().putBoolean(context.getString(keyRes), value).apply();
	}
}
