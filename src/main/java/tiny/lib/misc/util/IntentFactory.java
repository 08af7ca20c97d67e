package tiny.lib.misc.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import tiny.lib.misc.AppContext;

/**
 * Intents for the app's components and for the store page of a package.
 */
public class IntentFactory {

	/**
	 * The component is cls inside this app's package, taken from the AppContext context.
	 */
	public static Intent create(Class<?> cls) {
		return new Intent(AppContext.getContext(), cls);
	}

	/** Opens the store page of the package; does nothing where no store app is installed. */
	public static void openMarketPage(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// NEW_TASK is required because the activity is started from the application context, not
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			AppContext.getContext().startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
		}
	}
}
