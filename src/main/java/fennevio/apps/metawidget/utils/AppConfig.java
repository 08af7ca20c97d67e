/*
 * Static accessors over one shared BaseConfig instance named "metawidget", which reads and writes
 * preferences keyed by string resources. It keeps a per-process start counter, the selected
 * user-agent index with its string and icon, and a promo-click flag. The start count is read once
 * and cached in cachedStartCount. That first read also stores the count plus one, so isNewUser
 * counts the current process as a start. User-agent lookups fall back to a built-in string when
 * the stored index has no entry in the user_agents array.
 */
package fennevio.apps.metawidget.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import fennevio.apps.metawidget.R;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.BaseConfig;

public class AppConfig extends BaseConfig {

    /**
     * Built when the class loads, from AppContext.getContext(); every static accessor reads and
     * writes through it.
     */
    private static final AppConfig instance = new AppConfig(AppContext.getContext());
    /**
     * Indexed by user-agent index in getUserAgentIconRes, so only indices 0 to 2 have an icon.
     */
    private static final int[] uaIcons = new int[]{
            R.drawable.ic_btn_ua_mobile,
            R.drawable.ic_btn_ua_mobile,
            R.drawable.ic_btn_ua_desktop,
    };
    /**
     * Null until the first getStartCount or incrementStartCount call in this process.
     */
    private static Integer cachedStartCount = null;

    protected AppConfig(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "metawidget";
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = AppContext.getResources().getDisplayMetrics();
        // Rounds up: density 1.5 and 33 dp give 49.5, returned as 50.
        return (int) Math.ceil(displayMetrics.density * dp);
    }

    public static int getStartCount() {
        // Only the first uncached call reads and bumps the stored count. With 4 stored, it returns
        // 4 and stores 5, and later calls return 4 without touching storage.
        if (cachedStartCount != null)
            return cachedStartCount;
        else {
            cachedStartCount = instance.getInt(R.string.cfg_start_counts, R.integer.def_zero);
            instance.putInt(R.string.cfg_start_counts, cachedStartCount + 1);
            return cachedStartCount;
        }
    }

    public static void incrementStartCount() {
        // Always reads storage and adds one, then caches the value read before adding. With 5
        // stored, storage becomes 6 and the cached count 5.
        cachedStartCount = instance.getInt(R.string.cfg_start_counts, R.integer.def_zero);
        instance.putInt(R.string.cfg_start_counts, cachedStartCount + 1);
    }

    public static int getThumbnailSize() {
        // thumbnail size, in pixels
        return dpToPx(AppContext.getResources().getInteger(R.integer.def_thumbnail_size));
    }

    public static String getUserAgent() {
        int index = instance.getInt(R.string.cfg_user_agent, R.integer.def_user_agent);
        try {
            // A stored index with no array entry throws ArrayIndexOutOfBoundsException, which is
            // caught below, so the fixed string is returned instead.
            return AppContext.getResources().getStringArray(R.array.user_agents)[index];
        } catch (Exception e) {
            return "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16;";
        }
    }

    public static String getUserAgentByIndex(int index) {
        try {
            return AppContext.getResources().getStringArray(R.array.user_agents)[index];
        } catch (Exception e) {
            return "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16;";
        }
    }

    public static int getUserAgentIconRes(int index) {
        // An index outside 0..2 throws ArrayIndexOutOfBoundsException; unlike getUserAgentByIndex,
        // there is no fallback here.
        return uaIcons[index];
    }

    public static void setUserAgentIndex(int index) {
        instance.putInt(R.string.cfg_user_agent, index);
    }

    public static int getUserAgentIndex() {
        return instance.getInt(R.string.cfg_user_agent, R.integer.def_user_agent);
    }

    public static boolean isLicensed() {
        return true;
    }

    public static boolean isNewUser() {
        // True for start counts 0, 1 and 2. The first call in a process also counts this start
        // through getStartCount.
        return getStartCount() < 3;
    }

    public static void markPromoWidgetsClicked() {
        instance.putBoolean(R.string.cfg_promo_widgets_clicked, true);
    }

    /**
     * Shown only while the fennevio.apps.widgets package is absent and the promo has not been
     * clicked. A lookup exception counts as not installed.
     */
    public static boolean shouldShowPromoWidgets() {
        boolean isWidgetsInstalled = false;
        try {
            PackageInfo info = AppContext.getPackageManager().getPackageInfo(
                    "fennevio.apps.widgets",
                    PackageManager.GET_META_DATA);
            if (null != info)
                isWidgetsInstalled = true;
        } catch (Exception e) {
        }


        if (isWidgetsInstalled)
            return false;
        else
            return !instance.getBoolean(R.string.cfg_promo_widgets_clicked, R.bool.def_false);
    }

}
