/*
 * Static accessors around one process-wide Context kept in a protected static field, forwarding
 * resource, system-service and package-manager lookups to it; this class never assigns the field,
 * so it must be set before any getter runs.
 */
package tiny.lib.misc.context;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.annotation.NonNull;

public class AppContext {

    protected static Context context;

    @NonNull
    public static Context getContext() {
        return context;
    }

    @NonNull
    public static Resources getResources() {
        return context.getResources();
    }

    @NonNull
    public static <T> T getSystemService(@NonNull String svc) {
        // The unchecked cast takes T from the caller, so a wrong type fails with
        // ClassCastException at the call site.
        return (T) context.getSystemService(svc);
    }

    @NonNull
    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }
}
