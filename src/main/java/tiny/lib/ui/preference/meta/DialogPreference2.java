/*
 * Adds an AlertDialog to the preference row: a click on the row calls show, which builds the
 * dialog or reuses the built one, runs the before-show hook and shows it. The dialog gets Cancel
 * and OK buttons, a title and message that fall back to the preference's own title and summary,
 * and an optional body view from createDialogView. Subclasses fill that view in bindDialogView and
 * receive the outcome through onDialogClosed, with further hooks around building and showing.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.ui.widget.LayoutStyles;

abstract public class DialogPreference2 extends BaseMetaPreference implements DialogInterface.OnClickListener {
    private String dialogMessage;
    private String dialogTitle;
    private View dialogView;
    /**
     * Both flags default to true; when false, buildDialog sets no title or message at all rather
     * than falling back.
     */
    private boolean showTitle = true;
    private boolean showMessage = true;

    private AlertDialog.Builder dialogBuilder;
    /**
     * Package-private and kept between shows; buildDialog reuses it unless isInlineWidget returns
     * true.
     */
    AlertDialog dialog;

    public DialogPreference2(Context context) {
        super(context);
    }

    public DialogPreference2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the message of the dialog
     */
    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    /**
     * Returns the message of the dialog
     *
     * @see DialogPreference2#setDialogMessage(String)
     */
    public String getDialogMessage() {
        return dialogMessage;
    }

    /**
     * Sets the message of the dialog from a string resource
     *
     * @see DialogPreference2#setDialogMessage(String)
     */
    public void setDialogMessage(int dialogMessageResId) {
        setDialogMessage(dialogMessageResId != 0 ? getContext().getString(dialogMessageResId) : null);
    }

    public void setShowDialogMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    /**
     * Sets the title of the dialog
     */
    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Sets the title of the dialog
     *
     * @see DialogPreference2#setDialogTitle(String)
     */
    public void setDialogTitle(int dialogTitleResId) {
        setDialogTitle(dialogTitleResId != 0 ? getContext().getString(dialogTitleResId) : null);
    }

    public void setShowDialogTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    protected void buildDialog() {

        // A built dialog is only rebound, unless isInlineWidget asks for a new one each time,
        // which also reruns onPrepareBuilder, createDialogView and onDialogCreated.
        if (dialog == null || isInlineWidget()) {

            // Both buttons report to onClick of this object, which turns them into an
            // onDialogClosed call.
            dialogBuilder = new AlertDialog.Builder(getContext()).setNegativeButton(android.R.string.cancel, this).setPositiveButton(android.R.string.ok, this);

            if (showMessage) {
                if (!StringUtils.isEmpty(dialogMessage)) {
                    dialogBuilder.setMessage(dialogMessage);
                } else {
                    // With no explicit message the preference summary is shown instead, and the
                    // same fallback uses the preference title below.
                    dialogBuilder.setMessage(getSummary());
                }
            }
            if (showTitle) {
                if (!StringUtils.isEmpty(dialogTitle)) {
                    dialogBuilder.setTitle(dialogTitle);
                } else {
                    dialogBuilder.setTitle(getTitle());
                }
            }

            // Runs after the default title and message are set, so a subclass can replace or clear
            // them.
            this.onPrepareBuilder(dialogBuilder);
            dialog = dialogBuilder.create();

            dialogView = createDialogView(dialog.getContext());

            if (dialogView != null)
                dialog.setView(dialogView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Passes the stored field rather than the listener's argument, so
                        // subclasses receive the AlertDialog type.
                        DialogPreference2.this.onDialogShow(DialogPreference2.this.dialog);
                    }
                });
            }

            onDialogCreated(dialog);
            bindDialogView(dialogView);
        } else {
            bindDialogView(dialogView);
        }
    }

    void show() {

        // Must run first because dialog is null until the first build.
        buildDialog();
        onDialogBeforeShow(dialog);
        dialog.show();

        // older platforms have no show listener, so the callback is posted manually
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDialogShow(dialog);
                }
            }, 100L);
        }
    }

    @Override
    protected void loadExtraAttributes(@Nullable AttributeSet attrs, int defStyle) {

        super.loadExtraAttributes(attrs, defStyle);

        TypedArray a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.dialogMessage);

        if (a != null) {
            if (a.hasValue(0)) {
                dialogMessage = a.getString(0);
            }
            a.recycle();
        }

        a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.dialogTitle);

        if (a != null) {
            if (a.hasValue(0)) {
                dialogTitle = a.getString(0);
            }
            a.recycle();
        }
    }

    @Override
    protected void onPreferenceClicked(View view) {
        show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the OK button counts as positive and Cancel yields false; a dismissal without a
        // button, such as the back key, does not reach this method.
        onDialogClosed(DialogInterface.BUTTON_POSITIVE == which);
    }

    /**
     * Returns a view to be placed in the dialog, or null for none.
     */
    abstract protected View createDialogView(Context context);

    /**
     * Prepares the builder before the dialog is created.
     *
     * @param builder The builder that is used to create the dialog
     */
    protected void onPrepareBuilder(AlertDialog.Builder builder) {

    }

    protected void onDialogShow(AlertDialog dialog) {
    }

    /**
     * Called with the dialog's custom view each time the dialog is prepared.
     */
    abstract protected void bindDialogView(View view);

    /**
     * Called after the dialog is closed.
     */
    protected abstract void onDialogClosed(boolean positiveResult);

    protected void onDialogCreated(AlertDialog dialog) {

    }

    /**
     * Returning true rebuilds the dialog on every show, so content that changes between shows is
     * read again.
     */
    protected boolean isInlineWidget() {
        return false;
    }

    protected void onDialogBeforeShow(AlertDialog dialog) {
    }
}
