/*
 * Static helpers that build alert and progress dialogs against the activity most recently
 * registered through setActivity, which the base activities call on create and resume.
 * showProgress creates a progress dialog on the calling thread and hands the work to
 * HandlerProvider.execute. That work posts the show and onStarted through AppContext, runs
 * doInBackground, then posts the dismissal and onFinished. One ProgressHandler is shared by these
 * steps: it holds the worker thread for interruption and the cancelled and done flags that keep
 * cancel handling to a single call. ThemedAlertDialog picks a theme by platform level and passes
 * its events through guard flags.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.misc.util.ReflectionUtils;
import tiny.lib.misc.util.ResourceUtils;

public class Dialogs {
  /**
   * Captured once when the class loads; string lookups use this context rather than an activity.
   */
  protected static Context appContext = AppContext.getContext();

  public static void showProgressRes(final int title, final int message,
                                     final boolean indeterminate, @NonNull final ProgressTask task) {
    // No delay and not cancelable.
    showProgressResDelayed(title, message, indeterminate, task, 0L, false);
  }

  public static void showProgressResDelayed(final int title, final int message,
                                            final boolean indeterminate,
                                            @NonNull final ProgressTask task,
                                            long delayMillis, final boolean cancelable) {
    // A resource id of 0 becomes a null title or message.
    showProgress(getStringRes(title), getStringRes(message), indeterminate, task, delayMillis, cancelable);
  }

  /**
   * Runs the task in a background thread while a progress dialog is shown. With a positive delay
   * the dialog is shown only after that delay.
   */
  public static void showProgress(@Nullable final CharSequence title, @Nullable final CharSequence message,
                                  final boolean indeterminate, @NonNull final ProgressTask task,
                                  final long delayMillis, final boolean cancelable) {
    // Built against getActivity(), the last registered activity.
    final ProgressDialog dialog = createProgressDialog(title != null? title.toString() : null, message != null? message.toString() : null, indeterminate, cancelable);
    if (!indeterminate) {
      // Without this the dialog keeps the spinner style; the horizontal bar is what displays the
      // setMax and setProgress values.
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    final ProgressHandler handler = new ProgressHandler(dialog, task);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface di) {
        // The cancelled flag makes cancellation run once: after a cancel, the dismiss it causes
        // sees the flag and returns, so cancelTask is reached only through this listener.
        if (handler.cancelled) return;
        handler.cancelled = true;
        task.cancelTask(handler);
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // done is set before the final dismissal is posted, so the normal closing dismiss does not
        // cancel the task, while any earlier dismiss does.
        if (handler.done) return;
        if (handler.cancelled) return;
        handler.cancelled = true;
        task.cancelTask(handler);
      }
    });

    HandlerProvider.execute(new Runnable() {
      public void run() {
        // Recorded first, so cancelTask can interrupt this thread even before doInBackground
        // starts.
        handler.setThread(Thread.currentThread());
        final Runnable showDialog = new Runnable() {
          @Override
          public void run() {
            // no matter what, do the best to call onDialogCreated
            try {
              task.onDialogCreated(dialog);
            } catch (Exception e) {
              // ignore
            }
            try {
              dialog.show();
            } catch (Exception e) {
              // if dialog not shown, nothing we can do here
            }
          }
        };

        AppContext.post(new Runnable() {
          public void run() {
            if (delayMillis <= 0) {
              showDialog.run();
            }
            // onStarted runs in this posted callback whether or not the dialog is shown now; with
            // a delay it comes before the show.
            task.onStarted(handler);
          }
        });

        if (delayMillis > 0) {
          // Example: with a 500 ms delay and a task taking 200 ms, the final callback removes this
          // pending show, so the dialog never appears and onDialogCreated is never called.
          AppContext.postDelayed(showDialog, delayMillis);
        }

        // succeeded is true only when doInBackground returns without throwing. An exception is
        // logged and reported to onFinished as false, and so is a cancelled task.
        boolean succeeded = false;
        try {
          task.doInBackground(handler);
          succeeded = true;
        } catch (Exception e) {
          // The exception is swallowed after logging; callers learn of it only through the false
          // flag passed to onFinished.
          Log2.error("Utils.wrapWithProgress()", e);
        }

        // Set before the final post so that the dismissal below is not treated as a cancel.
        handler.done = true;

        // Copied into a final local because the anonymous Runnable cannot capture succeeded, which
        // is reassigned.
        final boolean succeeded2 = succeeded;
        AppContext.post(new Runnable() {
          public void run() {
            if (delayMillis > 0) {
              AppContext.removeCallbacks(showDialog);
            }
            try {
              dialog.dismiss();
            } catch (Exception e) {
              // ignore
            }

            try {
              // A task cancelled from the dialog reports false even if doInBackground returned
              // normally.
              task.onFinished(handler, succeeded2 && !handler.cancelled);
            } catch (WindowManager.BadTokenException e) {
              // ignore
            }
          }
        });
      }
    });
  }

  /**
   * Weak, so the registry does not keep a finished activity alive; getActivity then returns null.
   */
  protected static Reference<Activity> currentActivity;
  private static int appNameResId;

  protected static int getAppNameResId() {
    // Zero counts as unresolved, so the lookup repeats until it yields a non-zero id.
    if (appNameResId != 0) {
      return appNameResId;
    }
    appNameResId = ResourceUtils.getIdentifier(AppContext.getContext(), "string", "app_name");
    return appNameResId;
  }

  @Nullable
  protected static String getStringRes(int res) {
    // 0 is never a valid resource id, so here it stands for no text.
    if (res == 0) {
      return null;
    }
    return appContext.getString(res);
  }

  public static Activity getActivity() {
    return currentActivity != null ? currentActivity.get() : null;
  }

  public static void setActivity(Activity activity) {
    currentActivity = new WeakReference<Activity>(activity);
  }

  @NonNull
  public static AlertDialog createDialogRes(int message, @Nullable DialogInterface.OnClickListener listener, int... buttons) {
    // Titles the dialog with the app_name string and makes it cancelable.
    return createDialogFromRes(getAppNameResId(), message, true, listener, buttons);
  }

  @NonNull
  public static AlertDialog createDialogByTitle(String message, @Nullable DialogInterface.OnClickListener listener, int... buttons) {
    return buildDialog(getStringRes(getAppNameResId()), message, true, listener, buttons);
  }

  @NonNull
  public static AlertDialog.Builder newDialogBuilder(String title, String message,
                                     boolean cancellable, @Nullable DialogInterface.OnClickListener listener,
                                     @NonNull int... buttons) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancellable);
    // Buttons are taken by position: the first is positive, the second negative and the third
    // neutral, and any others are ignored. Passing ok and cancel ids gives a positive and a
    // negative button that share one listener, which tells them apart by its which argument.
    if (buttons.length > 0) {
      builder.setPositiveButton(buttons[0], listener);
    }
    if (buttons.length > 1) {
      builder.setNegativeButton(buttons[1], listener);
    }
    if (buttons.length > 2) {
      builder.setNeutralButton(buttons[2], listener);
    }

    return builder;
  }

  @NonNull
  public static AlertDialog buildDialog(String title, String message,
                                     boolean cancellable, @Nullable DialogInterface.OnClickListener listener,
                                     @NonNull int... buttons) {
    return newDialogBuilder(title, message, cancellable, listener, buttons).create();
  }

  @NonNull
  public static AlertDialog createDialogFromRes(int titleId, int message, boolean cancellable, @Nullable DialogInterface.OnClickListener listener, int... buttons) {
    return buildDialog(getStringRes(titleId), getStringRes(message), cancellable, listener, buttons);
  }

  @NonNull
  public static ProgressDialog createProgressDialog(String title, String message, boolean indeterminate, boolean cancelable) {
    final ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setCancelable(cancelable);
    dialog.setIndeterminate(indeterminate);
    return dialog;
  }

  @NonNull
  public static ProgressDialog createProgressDialogRes(int title, int message, boolean indeterminate, boolean cancelable) {
    return createProgressDialog(getStringRes(title), getStringRes(message), indeterminate, cancelable);
  }

  public static interface ThreadHolder {
    Thread getThread();
  }

  @NonNull
  private static HashMap<DialogInterface,View> dialogViews = new HashMap<DialogInterface, View>();

  /**
   * AlertDialog with a theme chosen by platform version. Keeps its own cancel, dismiss and show
   * listeners and creates its content view on first show.
   */
  public static class ThemedAlertDialog extends AlertDialog
      implements DialogInterface.OnClickListener,
      DialogInterface.OnCancelListener,
      DialogInterface.OnDismissListener,
      DialogInterface.OnShowListener {
    /**
     * Resolved by reflection once, and used for both themes only below Honeycomb.
     */
    public static int themeId;
    static {
      themeId = ReflectionUtils.resolveStaticInt("com.android.internal.R.style.Theme_Dialog_Alert");
    }

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;

    private boolean viewShown;
    private View customView;

    public static int themeCancelable;
    public static int themeNonCancelable;
    static {
      // On Honeycomb and later, cancelable dialogs get the dark theme and non-cancelable ones the
      // light theme.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        themeCancelable = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        themeNonCancelable = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        themeCancelable = AlertDialog.THEME_HOLO_DARK;
        themeNonCancelable = AlertDialog.THEME_HOLO_LIGHT;
      } else {
        themeCancelable = themeNonCancelable = 0;
        try {
          themeCancelable = themeNonCancelable = themeId;
        } catch (Exception e) {
          Log2.error("Can't resolve android internal ids", e);
        }
      }
    }

    public ThemedAlertDialog(Context context) {
      this(context, true);
    }

    @Nullable
    private static Context resolveContext(Context context) {
      // An activity passed in is used directly; otherwise the Dialogs registry supplies one, and
      // failing that ActivityStack.currentActivity().
      if (context instanceof Activity) {
        return context;
      }

      if (Dialogs.getActivity() != null) {
        return Dialogs.getActivity();
      }

      return ActivityStack.currentActivity();
    }

    public ThemedAlertDialog(Context context, boolean cancelable) {
      // resolveContext is called again below because no local variable can be stored before the
      // super call.
      super(resolveContext(context), cancelable ? themeCancelable : themeNonCancelable);
      initDialog(resolveContext(context));
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
      // Stored rather than passed to the platform, which keeps calling this dialog itself, as
      // registered in initDialog.
      this.cancelListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
      this.dismissListener = listener;
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
      this.showListener = listener;
    }

    private void initDialog(Context context) {
      // The dialog registers itself for all three events so its guard flags can filter out repeats
      // before the stored listeners run.
      super.setOnCancelListener(this);
      super.setOnDismissListener(this);
      super.setOnShowListener(this);

      if (context instanceof Activity) {
        // Ties the dialog to the activity that owns it.
        setOwnerActivity((Activity) context);
      }
    }

    @Override
    public void show() {
      // Content is built only on the first show; later shows reuse it.
      if (!viewShown) {
        viewShown = true;
        final View view = createContentView(getContext());
        if (view != null) {
          setView(view);
        }
        prepareContent();
      }
      super.show();
    }

    @Override
    public void setView(View view) {
      customView = view;
      super.setView(customView);
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
      customView = view;
      super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }

    // protect events
    private boolean showHandled;
    private boolean dismissHandled;
    private boolean cancelHandled;

    @Nullable
    protected View createContentView(@NonNull Context context) {
      return null;
    }

    protected void prepareContent() {
    }

    public void setButtonText(int which, CharSequence text) {
      setButton(which, text, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
      // A second show event with no dismiss or cancel in between is dropped. A show clears both
      // other guards, so the next close is delivered.
      if (showHandled) return;
      showHandled = true;

      dismissHandled = false;
      cancelHandled = false;

      if (showListener != null) {
        showListener.onShow(dialog);
      }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
      // Only the first dismiss after a show reaches the listener, and it re-arms the show guard.
      if (dismissHandled) {
        return;
      }
      dismissHandled = true;

      showHandled = false;

      if (dismissListener != null) {
        dismissListener.onDismiss(dialog);
      }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      // Same guard for cancel. Cancel and dismiss are tracked separately, so one close can deliver
      // both.
      if (cancelHandled) {
        return;
      }
      cancelHandled = true;

      showHandled = false;

      if (cancelListener != null) {
        cancelListener.onCancel(dialog);
      }
    }
  }

  public static abstract class ProgressTask {
    /**
     * Will be executed inside background thread, you can perform blocking loading or io operations.
     * Do not use UI.
     */
    public abstract void doInBackground(ThreadHolder holder);

    /**
     * Will be executed in UI thread, when dialog created, but before it shown to user. Exceptions
     * thrown here are ignored.
     */
    public void onDialogCreated(ProgressDialog dialog) {
    }

    /**
     * Will be executed in UI thread.
     */
    public void onStarted(ThreadHolder holder) {
    }

    /**
     * Will be executed in UI thread.
     */
    public void onFinished(ThreadHolder holder, boolean succeeded) {
      if (succeeded) {
        onSuccess(holder);
      }
      onCancelled(holder);
    }

    /**
     * Will be executed in UI thread, by the default onFinished when doInBackground returned
     * normally.
     */
    public void onSuccess(ThreadHolder holder) {
    }

    /**
     * Will be executed in UI thread.
     */
    public void onButtonClick(ThreadHolder holder, int which) {
    }

    /**
     * Called by the default {@link #onFinished(ThreadHolder, boolean)}.
     */
    public void onCancelled(ThreadHolder holder) {
    }

    public void cancelTask(@NonNull ThreadHolder handler) {
      // Interrupting only signals the worker; doInBackground stops only if it checks the interrupt
      // flag or is in a blocking call that responds to it.
      if (handler.getThread() != null) {
        handler.getThread().interrupt();
      }
    }
  }

  private static class ProgressHandler implements DialogInterface.OnClickListener, Handler.Callback, ThreadHolder {

    private ProgressDialog dialog;
    private ProgressTask task;
    /**
     * Obtained from HandlerProvider with this object passed as its callback.
     */
    Handler handler;
    /**
     * volatile because it is written on the worker thread and read by cancelTask from the dialog
     * listeners.
     */
    private volatile Thread workerThread;

    /**
     * Set by the first cancel or early dismiss, and makes onFinished report false.
     */
    private boolean cancelled;

    /**
     * Set by the worker after doInBackground ends, whether or not it threw.
     */
    private boolean done;

    public ProgressHandler(ProgressDialog dialog, ProgressTask task) {
      this.dialog = dialog;
      handler = HandlerProvider.createHandler(this);
      this.task = task;
    }

    @Override
    public Thread getThread() {
      return workerThread;
    }

    void setThread(Thread workerThread) {
      this.workerThread = workerThread;
    }


    private boolean handleProgressMessage(int what, int arg1, int arg2, Object obj) {
      // Each what code maps to one dialog call, with arg1 carrying the number or flag and obj the
      // text. Unknown codes are ignored, and each call is wrapped so that a failing dialog update
      // cannot break message handling.
      switch (what) {
        case 1: // setMax
          try {
            dialog.setMax(arg1);
          } catch (Exception e) { // ignore
          }
          break;
        case 2: // setProgress
          try {
            dialog.setProgress(arg1);
          } catch (Exception e) { // ignore
          }
          break;
        case 3: // setIndeterminate
          try {
            // Any non-zero arg1 means true, so both 1 and -1 turn indeterminate mode on.
            if (arg1 != 0) {
              dialog.setIndeterminate(true);
            } else {
              dialog.setIndeterminate(false);
            }
          } catch (Exception e) { // ignore
          }
          break;
        case 4: // setProgressMessage
          try {
            dialog.setMessage((String) obj);
          } catch (Exception e) { // ignore
          }
          break;
        case 5: // show dialog
          try {
            dialog.show();
          } catch (Exception e) { // ignore
          }
          break;
        case 6: // dismiss dialog
          try {
            dialog.dismiss();
          } catch (Exception e) { // ignore
          }
          break;
        case 7: // cancelable
          try {
            dialog.setCancelable(arg1 != 0);
          } catch (Exception e) { // ignore
          }
          break;
        case 8: // incrementProgressBy
          try {
            dialog.incrementProgressBy(arg1);
          } catch (Exception e) { // ignore
          }
          break;
        case 9: // setButton
          try {
            // arg1 is the button slot and obj its label; clicks come back to onClick and are
            // passed on to the task.
            dialog.setButton(arg1, (CharSequence) obj, this);
          } catch (Exception e) { // ignore
          }
          break;
      }

      // Always true, so every message counts as handled here.
      return true;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
      return handleProgressMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      task.onButtonClick(this, which);
    }
  }
}
