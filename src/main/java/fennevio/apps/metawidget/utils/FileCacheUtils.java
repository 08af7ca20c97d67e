/*
 * Helpers for files under the app's cache directory, which getCacheRoot supplies to each of them.
 * They build temporary and named cache paths, remove "pic" and "dnl" files, and write PNG copies
 * of an image turned by a quarter step, named with a suffix that appendRotationSuffix reproduces.
 * There is also a lenient integer parser, a dialog whose positive button opens the store page for
 * the key package, and an MD5 digest made when the class loads.
 */
package fennevio.apps.metawidget.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;

import fennevio.apps.metawidget.R;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.app.Dialogs;
import tiny.lib.misc.util.BitmapUtils;
import tiny.lib.misc.util.IntentFactory;

public class FileCacheUtils {
    /**
     * Quarter-turn rotations applied by createFinalBitmap and named by appendRotationSuffix; R0
     * means the source is used as is.
     */
    public enum Rotation {R0, R90, R180, R270}

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input: "42" gives 42, "4x" gives 0.
     */
    public static int parseInt(String number) {
        int n = 0;
        try {
            n = Integer.valueOf(number);
        } catch (Exception e) {
        }

        return n;
    }

    /**
     * Deletes only top-level files named pic* or dnl*. Folders made by createExCacheFile are
     * kept. listFiles gives null when the directory is missing or unreadable.
     */
    public static void clearInternalCache() {
        Log2.debug("Utils", ".clearInternalCache()");
        File cacheRoot = getCacheRoot();

        Log2.debug("Utils", ".clearInternalCache(): clearing %s", cacheRoot.getAbsolutePath());
        File[] files = cacheRoot.listFiles();
        if (files == null)
            return;

        for (File f : files) {
            if (!f.exists() || f.isDirectory() || f.getName() == null)
                continue;

            if (f.getName().startsWith("pic") || f.getName().startsWith("dnl")) {
                Log2.debug("Utils", ": Deleting cached file: %s", f.getAbsolutePath());
                // A failed delete is only logged, and the loop goes on with the next file.
                if (!f.delete())
                    Log2.warn("Utils", ": Failed to delete a file: %s", f.getAbsolutePath());
            }
        }
    }

    /**
     * message is passed to Dialogs.createDialogFromRes together with the title and the buy and
     * no-thanks button resources; only the positive button does anything.
     */
    public static void showLiteRestrictionDialog(int message) {
        Dialog dlg = Dialogs.createDialogFromRes(
                R.string.lite_restrictions,
                message,
                true,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            IntentFactory.openMarketPage("fennevio.apps.metawidget.key");
                        }
                    }
                },
                new int[]{
                        R.string.buy, R.string.no_thanks
                });

        dlg.show();
    }

    public static String createExCacheFile(String folder, String fname) {
        Log2.debug("Utils", ".createExCacheFile(): folder: %s, name: %s", folder, fname);
        // mkdirs also makes any missing parents. Only the directory is created, not the file:
        // "thumbs" and "a.png" give <cache>/thumbs/a.png.
        File dir = new File(getCacheRoot(), folder);
        if (!dir.exists())
            dir.mkdirs();

        return new File(dir, fname).getAbsolutePath();
    }

    public static String createFinalBitmap(String src, Rotation r) {
        Log2.debug("Utils", ".createFinalBitmap(): src: %s, r: %s", src, r);

        // R0 returns the source path without checking that the file exists.
        if (r == Rotation.R0)
            return src;

        File fSrc = new File(src);
        if (!fSrc.exists())
            return null;

        float pixelDensity = AppContext.getResources().getDisplayMetrics().density;
        // Decode limits are the screen size times density: 1080x1920 pixels at density 3 give
        // 3240x5760.
        int maxHeight = Math.round(AppContext.getResources().getDisplayMetrics().heightPixels * pixelDensity);
        int maxWidth = Math.round(AppContext.getResources().getDisplayMetrics().widthPixels * pixelDensity);

        Bitmap baseBm = BitmapUtils.decodeFile(src, maxWidth, maxHeight, true);
        Matrix matrix = new Matrix();
        Bitmap targetBm = null;
        String output = null;

        switch (r) {
            case R90:
                matrix.reset();
                // Width and height swap for a quarter turn. Rotating 90 about the origin maps (x,
                // y) to (-y, x), which puts the image at x from -height to 0, so shifting by
                // height moves it into the target. A 200x100 bitmap becomes 100x200.
                targetBm = Bitmap.createBitmap(baseBm.getHeight(), baseBm.getWidth(), Bitmap.Config.ARGB_8888);
                matrix.preRotate(90, 0, 0);
                matrix.postTranslate(baseBm.getHeight(), 0);
                (new Canvas(targetBm)).drawBitmap(baseBm, matrix, new Paint());
                baseBm.recycle();
                output = src + "_R90";
                break;

            case R180:
                matrix.reset();
                // A half turn maps (x, y) to (-x, -y); translating by width and height brings it
                // back into a target of the same size.
                targetBm = Bitmap.createBitmap(baseBm.getWidth(), baseBm.getHeight(), Bitmap.Config.ARGB_8888);
                matrix.preRotate(180, 0, 0);
                matrix.postTranslate(baseBm.getWidth(), baseBm.getHeight());
                (new Canvas(targetBm)).drawBitmap(baseBm, matrix, new Paint());
                baseBm.recycle();
                output = src + "_R180";
                break;

            case R270:
                // 270 maps (x, y) to (y, -x), which puts the image at y from -width to 0, so it is
                // shifted down by width.
                targetBm = Bitmap.createBitmap(baseBm.getHeight(), baseBm.getWidth(), Bitmap.Config.ARGB_8888);
                matrix.preRotate(270, 0, 0);
                matrix.postTranslate(0, baseBm.getWidth());
                (new Canvas(targetBm)).drawBitmap(baseBm, matrix, new Paint());
                baseBm.recycle();
                output = src + "_R270";
                break;

            default:
                baseBm.recycle();
                return src;
        }

        try {
            // Always written as PNG at quality 100 next to the source, whatever the source format;
            // an existing file with that name is overwritten.
            FileOutputStream fos = new FileOutputStream(output);
            targetBm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            baseBm.recycle();
            targetBm.recycle();
        } catch (Exception e) {
            Log2.debugException("Utils", ".createFinalBitmap()", e);
        }
        return output;
    }

    /**
     * Must match the names createFinalBitmap writes: "a.png" with R90 gives "a.png_R90".
     */
    public static String appendRotationSuffix(String bmFile, Rotation r) {
        switch (r) {
            case R90:
                return bmFile + "_R90";
            case R180:
                return bmFile + "_R180";
            case R270:
                return bmFile + "_R270";
            default:
                return bmFile;
        }
    }


    public static File getSystemCacheDir() {
        return AppContext.getContext().getCacheDir();
    }

    /**
     * The single place the root is chosen; clearInternalCache, createExCacheFile and
     * getTempCacheFile all resolve against it.
     */
    public static File getCacheRoot() {
        return getSystemCacheDir();
    }

    /**
     * Returns null on failure, for example a prefix shorter than three characters. A "pic" or
     * "dnl" prefix makes the file removable by clearInternalCache.
     */
    public static File getTempCacheFile(String prefix) {
        Log2.debug("Utils", ".getTempCacheFile(): prefix: %s", prefix);
        try {
            // A null suffix makes createTempFile use ".tmp", with a generated part after the
            // prefix, so "pic" gives a name like pic123.tmp.
            return File.createTempFile(prefix, null, getCacheRoot());
        } catch (Exception e) {
            Log2.debugException("Utils", ".getTempCacheFile(): failed to create temp file", e);
        }

        return null;
    }

    @Nullable
    private synchronized static MessageDigest createMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Initialised once during class loading via createMd5Digest, so it may be null.
     */
    private static MessageDigest digest = createMd5Digest();
}
