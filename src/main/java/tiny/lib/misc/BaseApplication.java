/*
 * onCreate and the static init share one path. init stores the application context in AppContext
 * and then runs onInitialize. Synchronization and the same-context check keep that path to one run
 * per context.
 */
package tiny.lib.misc;

import android.app.Application;
import android.content.Context;

/**
 * Application base: sets AppContext first, then runs onInitialize once. Components that can run
 * before the Application (a widget provider) call init(Context) instead.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		init(this);
	}

	protected void onInitialize() {
	}

	public static synchronized void init(Context context) {
		// Falls back to the given context when it has no application context, so init still
		// receives a usable value.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A repeated call with the same application context returns here, so onInitialize does not
		// run twice.
		if (AppContext.getContext() == appContext) return;
		AppContext.init(appContext);
		// Only a BaseApplication has onInitialize; a plain Application context just sets
		// AppContext.
		if (appContext instanceof BaseApplication) ((BaseApplication) appContext).onInitialize();
	}
}
