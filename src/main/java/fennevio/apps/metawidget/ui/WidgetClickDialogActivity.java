/*
 * Shows a list dialog for a tapped widget, turns the chosen row into a MetaWidgetService request
 * for that widget, then closes. createIntent stores both ids under the extra keys that onCreate
 * reads back, with -1 meaning absent. Without a widget id the activity finishes at once, and
 * cancelling the dialog also finishes it.
 */
package fennevio.apps.metawidget.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.services.MetaWidgetService;

import tiny.lib.misc.app.BaseFragmentActivity;
import tiny.lib.misc.util.IntentFactory;

public class WidgetClickDialogActivity extends BaseFragmentActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
    private int widgetId;
    private int entityId;

    /**
     * These keys must match the ones onCreate reads; a wrong widget key makes onCreate fall back
     * to -1 and finish without a dialog.
     */
    public static Intent createIntent(final int widgetId, final int entityId)
    {
        final Intent i = IntentFactory.create(WidgetClickDialogActivity.class);

        i.putExtra("app_widget_id", widgetId);
        i.putExtra("EXTRA_ENTITY_ID", entityId);

        return i;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        widgetId = getIntExtraOr("app_widget_id", -1);
        entityId = getIntExtraOr("EXTRA_ENTITY_ID", -1);

        if (widgetId != -1)
        {
            AlertDialog.Builder b;

            // API 14 and up gets the device-default dark theme, API 11 to 13 the Holo dark theme,
            // and older devices the builder's default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                b = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                b = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            else
                b = new AlertDialog.Builder(this);

            b.setItems(R.array.widget_click_action_prompt_entries, this);
            b.setOnCancelListener(this);
            b.create().show();
        }
        else
            finish();
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        finish();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // which is the row index in the string array: 0 updates the widget, 1 browses with
        // entityId, which may still be -1, and 2 opens widget configuration. Any other index
        // starts nothing and leaves the activity open.
        switch (which)
        {
        case 0:
            startService(MetaWidgetService.createWidgetActionIntent(
                    MetaWidgetService.ACTION_UPDATE_WIDGET, widgetId));
            finish();
            break;

        case 1:
            startService(MetaWidgetService.createWidgetEntityIntent(
                    MetaWidgetService.ACTION_WIDGET_BROWSE, widgetId, entityId));
            finish();
            break;

        case 2:
            startService(MetaWidgetService.createWidgetActionIntent(
                    MetaWidgetService.ACTION_CONFIGURE_WIDGET, widgetId));
            finish();
            break;
        }
    }

}
