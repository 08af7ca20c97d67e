package fennevio.apps.metawidget;

import fennevio.apps.metawidget.db.MetawidgetDbConfig;
import fennevio.apps.metawidget.utils.download.JsConnectionClientFactory;

import tiny.lib.download.Downloader;
import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.BaseApplication;
import tiny.lib.misc.util.AppComponent;
import tiny.lib.misc.util.AppComponentImpl;
import tiny.lib.natives.NativeUtils;
import tiny.lib.sorm.DbConfig;

/**
 * Application class for the widget app. onInitialize sets the log level, binds AppContext
 * interfaces to concrete classes, installs the download connection provider and loads the native
 * library.
 */
public class MetaWidget extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		// Init logging
		Log2.setLogLevel( Log2.INFO );

		// After these calls, lookups of AppComponent and DbConfig through AppContext resolve to
		// these implementations.
		AppContext.registerImplementation( AppComponent.class, AppComponentImpl.class );
		AppContext.registerImplementation( DbConfig.class, MetawidgetDbConfig.class );

		// Setup network
		Downloader.setConnectionProvider( new JsConnectionClientFactory() );

		// Load native library
		NativeUtils.loadLibrary();
	}
}
