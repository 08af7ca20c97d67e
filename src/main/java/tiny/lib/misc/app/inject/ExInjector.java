/*
 * Reads annotations by reflection and turns their "R.type.name" strings into resource ids through
 * ResourceUtils. attach and attachPreferences set an activity's layout or preference screen.
 * injectViews and injectPreferences walk the class chain from the runtime class upward and fill
 * annotated fields. For the walk to find views and preferences, the layout or screen must already
 * be set.
 */
package tiny.lib.misc.app.inject;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import tiny.lib.log.Log2;
import tiny.lib.misc.annotation.BindPreference;
import tiny.lib.misc.annotation.ContentView;
import tiny.lib.misc.annotation.ExField;
import tiny.lib.misc.annotation.ExFieldType;
import tiny.lib.misc.annotation.InjectView;
import tiny.lib.misc.annotation.PreferenceResource;
import tiny.lib.misc.menu.ToolbarView;
import tiny.lib.misc.util.ResourceUtils;

/**
 * Sets an activity's layout and preference screen and fills its annotated fields from the
 * "R.type.name" strings of the annotations, resolved by name at run time.
 */
public class ExInjector {
	/**
	 * Process-wide counter that hands out ids starting at 0.
	 */
	private static final AtomicInteger instanceIds = new AtomicInteger();

	public static int nextInstanceId() {
		// getAndIncrement is atomic, so concurrent callers never receive the same id.
		return instanceIds.getAndIncrement();
	}

	/** Sets the layout of the nearest class carrying ContentView; none leaves the activity as it is. */
	public static void attach(Activity activity) {
		// Through Inherited, a subclass without its own ContentView gets the nearest superclass's
		// layout.
		ContentView layout = activity.getClass().getAnnotation(ContentView.class);
		if (layout != null) {
			activity.setContentView(resolve(activity, "layout", layout.layout()));
		}
	}

	/** Loads the nearest class's PreferenceResource screen. */
	public static void attachPreferences(PreferenceActivity activity) {
		PreferenceResource screen = activity.getClass().getAnnotation(PreferenceResource.class);
		if (screen != null) {
			// Throws IllegalArgumentException when the named xml resource does not exist.
			activity.addPreferencesFromResource(resolve(activity, "xml", screen.value()));
		}
	}

	/**
	 * Fills InjectView and ExField fields of target's class and its superclasses up to and
	 * including stopClass. A null root means the activity's window.
	 */
	public static void injectViews(Object target, @Nullable View root, Class<?> stopClass) {
		// With a null root the target must be an Activity, since it is cast to Context here and to
		// Activity below.
		Context context = root != null ? root.getContext() : (Context) target;
		// android.R.id.content is the frame that holds the activity's layout.
		View top = root != null ? root : ((Activity) target).findViewById(android.R.id.content);
		// The walk stops at framework classes, whose names start with android., so their fields
		// are never touched; stopClass can end it earlier.
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				ExField exField = field.getAnnotation(ExField.class);
				if (inject != null) {
					int id = ResourceUtils.resolve(context, "id", inject.id());
					// Zero from ResourceUtils means the name is unknown, so no lookup is done and
					// the view stays null.
					View view = id != 0 && top != null ? top.findViewById(id) : null;
					if (view == null && !inject.optional()) {
						Log2.error("ExInjector", "view %s not found for %s.%s", inject.id(), c.getName(), field.getName());
					}
					if (view != null && inject.click()) {
						view.setOnClickListener((View.OnClickListener) target);
					}
					set(field, target, view);
				} else if (exField != null) {
					// Without a root, the first child of the content frame is the layout root set
					// by setContentView; an empty frame gives null, and the field is set to null.
					View content = root != null ? root : top instanceof ViewGroup && ((ViewGroup) top).getChildCount() > 0 ? ((ViewGroup) top).getChildAt(0) : null;
					set(field, target, exField.type() == ExFieldType.ContentView ? content : findToolbar(content));
				}
			}
			// stopClass is checked after its own fields are filled, so it is included in the walk.
			if (c == stopClass) {
				break;
			}
		}
	}

	/**
	 * Fills BindPreference fields of the activity's class and its superclasses up to and including
	 * stopClass with the preferences whose keys the named strings hold.
	 */
	@SuppressWarnings("deprecation")
	public static void injectPreferences(PreferenceActivity activity, Class<?> stopClass) {
		// The same class walk as injectViews, over preference fields.
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindPreference bind = field.getAnnotation(BindPreference.class);
				if (bind == null) {
					continue;
				}
				// A missing string resource throws here. The resource's text, not its name, is the
				// preference key.
				String key = activity.getString(resolve(activity, "string", bind.value()));
				Object preference = activity.findPreference(key);
				// A missing preference is only logged; the field is still set, to null.
				if (preference == null) {
					Log2.warn("ExInjector", "preference %s not found for %s.%s", key, c.getName(), field.getName());
				}
				set(field, activity, preference);
			}
			if (c == stopClass) {
				break;
			}
		}
	}

	/**
	 * Turns an unknown resource name, which ResourceUtils reports as 0, into an
	 * IllegalArgumentException.
	 */
	private static int resolve(Context context, String type, String ref) {
		int id = ResourceUtils.resolve(context, type, ref);
		if (id == 0) {
			throw new IllegalArgumentException("no resource " + ref);
		}
		return id;
	}

	@Nullable
	private static ToolbarView findToolbar(@Nullable View view) {
		if (view instanceof ToolbarView) {
			return (ToolbarView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ToolbarView found = findToolbar(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void set(Field field, Object target, Object value) {
		try {
			// Needed because annotated fields are usually private.
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			// Wraps the checked exception so the injection methods stay free of throws clauses.
			throw new IllegalStateException(e);
		}
	}
}
