/*
 * Tracks activities that implement KeyedActivity in a static list, newest first, holding each one
 * through a weak reference together with its class, its instance id and an extras map. push adds
 * an entry or, when one with the same key and class exists, only refreshes its reference. remove
 * finds an entry through findEntry and deletes it. currentActivity returns the newest activity
 * that is still reachable.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import tiny.lib.log.Log2;

public class ActivityStack {
	/**
	 * Newest first: push inserts at the head, so iteration runs from most recent to oldest.
	 */
	private static final LinkedList<StackEntry> stack = new LinkedList<StackEntry>();

	@NonNull
	static ListIterator<StackEntry> iterator() {
		return stack.listIterator();
	}

	@Nullable
	static ListIterator<StackEntry> findEntry(@Nullable Activity activity) {
		if (activity == null) {
			return null;
		}
		ListIterator<StackEntry> iterator = iterator();
		while (iterator.hasNext()) {
			StackEntry stackEntry = iterator.next();
			if (stackEntry.matches(activity)) {
				return iterator;
			}
		}
		return null;
	}

	static void push(@NonNull Activity activity) {
		StackEntry e = new StackEntry(activity);
		if (!e.misc) {
			Log2.warn("pushing non misc activity(%s) to stack, ignore", e.activityClass.getName());
			return;
		}
		ListIterator<StackEntry> listIterator = stack.listIterator();
		while (listIterator.hasNext()) {
			StackEntry entry = listIterator.next();
			// A recreated activity with key 7 and the same class keeps its slot and its extras
			// instead of gaining a second entry.
			if (entry.key == e.key && entry.activityClass == e.activityClass) {
				// same activity recreated: only refresh the reference
				entry.activityRef = new WeakReference<>(activity);
				e = null;
				break;
			}
		}
		if (e != null) {
			stack.addFirst(e);
		}
	}

	static boolean remove(Activity activity) {
		if (!(activity instanceof KeyedActivity)) {
			Log2.warn("remove non misc activity from stack(%s), ignore", activity.getClass().getName());
			return false;
		}
		ListIterator<StackEntry> iterator = findEntry(activity);
		if (iterator == null) {
			return false;
		}
		iterator.remove();
		return true;
	}

	/**
	 * Entries whose activity has been collected are skipped; null when none is left.
	 */
	@Nullable
	public static Activity currentActivity() {
		ListIterator<StackEntry> i = iterator();
		while (i.hasNext()) {
			StackEntry entry = i.next();
			Activity activity = entry.getActivity();
			if (activity != null) {
				return activity;
			}
		}
		return null;
	}

	public static class StackEntry {
		public final Class<? extends Activity> activityClass;
		WeakReference<Activity> activityRef;
		public final boolean misc;
		public final int key;
		@NonNull
		public final HashMap<String, Object> extras;

		StackEntry(@NonNull Activity activity) {
			activityClass = activity.getClass();
			activityRef = new WeakReference<>(activity);
			misc = activity instanceof KeyedActivity;
			// Non-keyed activities get key 0.
			key = misc ? ((KeyedActivity) activity).getExInstanceId() : 0;
			extras = new HashMap<>();
		}

		@Nullable
		public <T extends Activity> T getActivity() {
			return activityRef != null ? (T) activityRef.get() : null;
		}

		/**
		 * A keyed activity also matches by instance id, so a recreated instance finds the entry
		 * pushed for its predecessor.
		 */
		public boolean matches(Activity activity) {
			if (activity instanceof KeyedActivity) {
				if (activity.equals(getActivity())) {
					return true;
				}
				if (key == ((KeyedActivity) activity).getExInstanceId()) {
					return true;
				}
			}
			return activity.equals(getActivity());
		}
	}
}
