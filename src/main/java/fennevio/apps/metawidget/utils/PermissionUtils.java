/*
 * Requests runtime permissions through RxPermissions and reduces the outcome to one boolean
 * ResultCallback. A grant calls back true. A denial or a stream error shows a dialog: its retry
 * button repeats the whole request with the same callback and permissions, and its other button
 * calls back false. The callback therefore hears nothing until the user either grants or cancels.
 */
package fennevio.apps.metawidget.utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import fennevio.apps.metawidget.R;

import tiny.lib.misc.app.Dialogs;

public class PermissionUtils {
    public static String smsPermission = "android.permission.WRITE_SMS";
    /**
     * For callers that do not need the outcome.
     */
    public static ResultCallback noOpCallback = new ResultCallback() {

        @Override
        public void onResult(boolean success) {
        }
    };

    public static void requestPermissions(final FragmentActivity activity, final ResultCallback callback, final String... permissions) {
        requestPermissionsInternal(activity, new PermissionCallback(activity) {
            @Override
            protected void onRetry() {
                // Starts a fresh request and a fresh dialog cycle, so the user can retry any
                // number of times.
                requestPermissions(activity, callback, permissions);
            }

            @Override
            protected void onCancelled() {
                callback.onResult(false);
            }

            @Override
            protected void onGranted() {
                callback.onResult(true);
            }
        }, permissions);
    }

    private static void requestPermissionsInternal(final FragmentActivity activity, Observer<Boolean> callback, final String... permissions) {
        // request emits one Boolean that is true only when every listed permission is granted;
        // both scheduler calls use the main thread, so the dialog is built there.
        RxPermissions rx = new RxPermissions(activity);
        rx
                .request(permissions)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * A raw Observer, so onNext receives Object and casts it to Boolean.
     */
    private static abstract class PermissionCallback implements Observer {
        private final Context context;

        public PermissionCallback(Context context) {
            this.context = context;
        }

        protected abstract void onRetry();

        protected abstract void onCancelled();

        protected abstract void onGranted();

        @Override
        public void onError(Throwable e) {
            showFailureDialog();
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object o) {
            handleResult((Boolean) o);
        }

        @Override
        public void onComplete() {

        }

        public void handleResult(Boolean granted) {
            // On true only onGranted runs, and no dialog appears.
            if (granted) {
                onGranted();
            } else {
                showFailureDialog();
            }
        }

        protected void showFailureDialog() {
            Dialog ad = Dialogs.buildDialog(context.getString(R.string.app_name),
                    context.getString(R.string.message_failed_obtain_permissions),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button retries; any other button cancels.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                onRetry();
                            } else {
                                onCancelled();
                            }
                        }
                    },
                    R.string.retry,
                    R.string.cancel
            );

            ad.show();
        }
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
