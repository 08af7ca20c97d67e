/*
 * Turns system broadcasts into service commands. Boot starts the boot work in MetaWidgetService
 * and a schedule pass in MetaWidgetUpdateService. Regained connectivity and changes to the key
 * package start a schedule pass. Media mounting asks MetaWidgetService to redraw widgets.
 */
package fennevio.apps.metawidget.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.StringUtils;

public class MetaWidgetsReceiver extends BroadcastReceiver {
	private static final String TAG = "MetaWidgetsReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	    Log2.d(TAG, ": Received broadcast: %s", intent);
	    
	    if (intent == null)
	        return;

	    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(MetaWidgetService.createActionIntent(MetaWidgetService.ACTION_BOOT_COMPLETED));
            context.startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
	    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The connectivity broadcast also fires on loss. The schedule is recomputed only when
            // the no-connectivity extra is absent or false.
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                Log2.d(TAG, ": We have a network! updating config.");
                context.startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
            }
	    } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            // No id array is attached, so MetaWidgetService posts a redraw with a null id list.
            context.startService(MetaWidgetService.createActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGETS));
	    } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
	            || Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
	        
	        try {
    	        // Package broadcasts carry a package: URI whose scheme-specific part is the
    	        // package name. A missing data URI throws here and is logged by the catch.
    	        final String packageName = intent.getData().getEncodedSchemeSpecificPart();
    	        // Only the key package, or a broadcast with no package name, starts a schedule
    	        // pass; other packages are ignored.
    	        if ("fennevio.apps.metawidget.key".equals(packageName)) {
                    Log2.d(TAG, ": key ops received, restarting services.");
                    context.startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
    	        } else if (StringUtils.isEmpty(packageName)) {
    	            Log2.d(TAG, ": packageName = null, restarting.");
                    context.startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
    	        }
	        } catch (Exception err) {
	            Log2.d(TAG, ".onReceive(): failed to monitor package changes!", err);
	        }
	    }
	}

}
