/*
 * Provides the shared screen for setting up or reconfiguring a home-screen app widget as a
 * preference list. Subclasses build their views in initViews, load settings into them in
 * applyConfig, and add their own extras in fillResultIntent. onCreate resolves the object id and
 * widget id from the launch intent to cached entities, picks creator or editor mode from the
 * reconfigure flag, and then calls initViews followed by applyConfig. OK returns the widget id
 * with RESULT_OK. Preference changes are validated at once and handled half a second later, and a
 * return from the repair browser reloads page data in the background.
 */
package fennevio.apps.metawidget.ui.config;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsView;
import fennevio.apps.metawidget.render.WidgetFactory;
import fennevio.apps.metawidget.services.MetaWidgetService;
import fennevio.apps.metawidget.ui.RepairWidgetBrowserActivity;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.FileCacheUtils;
import fennevio.apps.metawidget.utils.JSWebDispatcher;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.annotation.BindPreference;
import tiny.lib.misc.annotation.ContentView;
import tiny.lib.misc.annotation.InjectView;
import tiny.lib.misc.app.BasePreferenceActivity;
import tiny.lib.misc.app.Dialogs;
import tiny.lib.misc.util.IntentFactory;
import tiny.lib.ui.preference.ColorPickerPreference;
import tiny.lib.ui.preference.TimePickerPreference;
import tiny.lib.ui.widget.ExHelpActivity;

@ContentView(layout = "R.layout.widget_config_list_activity")
public abstract class BaseWidgetConfigActivity extends BasePreferenceActivity
{
	@BindPreference(value = "R.string.cfg_virt_about", summary = true)
	Preference aboutPref;
	@BindPreference(value = "R.string.cfg_virt_widget_background_color")
	ColorPickerPreference backColorPref;
	@InjectView(id = "R.id.cancelButton", click = true)
	Button btnCancel;

	@InjectView(id = "R.id.okButton", click = true)
	Button btnOk;

	@InjectView(id = "R.id.widgets_promo_banner", click = true, optional = true)
	View promoBanner;

	@BindPreference(value = "R.string.cfg_virt_repair_widget")
	Preference widgetRepairPref;

	/**
	 * Widget id from the launch intent; INVALID_APPWIDGET_ID makes onCreate finish at once.
	 */
	private int widgetId;

	private Mode mode;

	/**
	 * Entity looked up by the object_id extra; when none exists, onCreate shows an error dialog
	 * and skips initViews and applyConfig.
	 */
	private ParceableEntity object;

	/**
	 * Settings stored for this widget id, or a freshly created entry when the cache has none.
	 */
	private WidgetSettingsEntity widget;

	@BindPreference(value = "R.string.cfg_virt_widget_update_interval")
	TimePickerPreference	updateIntPref;

	public static Intent createReconfigureIntent(final WidgetSettingsView config)
	{
		// The object id is read as int index 1 of the settings view, with -1 as the default, and
		// the activity class is chosen by WidgetFactory for that configuration.
		final Intent i = createIntent(WidgetFactory.getConfigActivity(config), config.getInt(1, -1), config.getWidgetId());
		i.putExtra("reconfigure", true);
		return i;
	}

	/**
	 * Puts the two extras that onCreate reads back: object_id and the standard app widget id.
	 */
	public static Intent createIntent(final Class<? extends BaseWidgetConfigActivity> theClass, final int objectId, final int widgetId)
	{
		final Intent i = IntentFactory.create(theClass);
		i.putExtra("object_id", objectId);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return i;
	}

	protected enum Mode
	{
		/**
		 * Editor is chosen only when the reconfigure extra is true, and only Editor requests a
		 * widget redraw on OK.
		 */
		Creator, Editor
	}

	protected interface ResultCallback
	{
		void onResult(boolean result);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setChangeListenerOnScreen(this);
		setClickListenerOnScreen(this);

		// Cancelled is the default result, so leaving by back or through an early finish reports
		// cancellation.
		setResult(Activity.RESULT_CANCELED);

		promoBanner.setVisibility(AppConfig.shouldShowPromoWidgets() ? View.VISIBLE : View.GONE);

		mode = getBooleanExtraOr("reconfigure", false) ? Mode.Editor : Mode.Creator;

		widgetId = getIntExtraOr(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			/* find widget entity */
			widget = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
			if (widget == null)
			{
				/* maybe simple new creation */
				widget = DataStore.getInstance().widgetSettingsCache.create();
			}

			/* find object entity */
			object = DataStore.getInstance().parceableEntityCache.getById(getIntExtraOr("object_id", -1));
			// An unknown object id ends setup here; the dialog's button finishes the activity.
			if (object == null)
			{
				Dialogs.createDialogByTitle(getString(R.string.msg_error_unknown), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						finish();
					}
				}, R.string.ok).show();
				return;
			}

			// Views must exist before applyConfig fills them from the entities, so this order must
			// hold.
			initViews();
			applyConfig();
		}
		else
		{
			finish();
		}
	}

	protected int getWidgetId()
	{
		return widgetId;
	}

	protected ParceableEntity getObject()
	{
		return object;
	}

	protected WidgetSettingsEntity getWidget()
	{
		return widget;
	}

	/*
	 * abstract implementation
	 */

	protected abstract void fillResultIntent(@NonNull final Intent intent);

	protected abstract void applyConfig();

	protected abstract void initViews();

	/**
	 * Hook for subclasses. Returning false rejects the change: no delayed callback is posted and
	 * the preference keeps its old value.
	 */
	protected boolean validatePreferenceChange(final Preference preference, final Object newValue)
	{
		return true;
	}

	/**
	 * Called 500 ms after a change that validatePreferenceChange accepted.
	 */
	protected void onDelayedPreferenceChange(final Preference preference, final Object newValue)
	{
		/* dummy */
	}

	/**
	 * Called on the Cancel button just before finish.
	 */
	protected void onCancelled()
	{
		/* dummy */
	}

	/*
	 * base implementation
	 */

	protected void saveInBackground(@Nullable final ResultCallback callback)
	{
		// Fetches the object's page under a progress dialog and passes the selected data to the
		// widget filler. The callback may be null; otherwise it receives whether loading and
		// filling succeeded.
		Dialogs.setActivity(this);
		Dialogs.showProgressRes(R.string.working, R.string.msg_processing_data, true, new Dialogs.ProgressTask()
		{
			private boolean result;

			@Override
			public void doInBackground(final Dialogs.ThreadHolder holder)
			{
				final JSWebDispatcher jswd = new JSWebDispatcher();

				// The user agent is picked by the model's index. A failed load leaves result false
				// and skips parsing.
				result = jswd.loadUrlSync(getObject().getModel().url, AppConfig.getUserAgentByIndex(getObject().getModel().userAgentIdx));
				// If the load reports success but there is no document, result stays true and no
				// filling is done.
				if (result && jswd.getDocument() != null)
				{
					// Only elements under body that match the model's CSS selector are passed to
					// the filler.
					final org.jsoup.select.Elements elements = jswd.getDocument().body().select(getObject().getModel().cssPath);
					result = WidgetFactory.forEntity(getObject()).fillData(getObject(), elements);
				}
				jswd.destroy();
			}

			@Override
			public void onCancelled(final Dialogs.ThreadHolder holder)
			{
				// The outcome reaches the caller through this hook of the progress task.
				if (callback != null)
				{
					callback.onResult(result);
				}
			}

			@Override
			public void onStarted(final Dialogs.ThreadHolder holder)
			{
				/* dummy */
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		// Any result code from the repair browser starts a reload. applyConfig reruns only on
		// success, so the views show the refreshed data.
		switch (requestCode)
		{
		// returning from the widget repair browser
		case 65281:
			saveInBackground(new ResultCallback()
			{
				@Override
				public void onResult(final boolean result)
				{
					if (result)
					{
						applyConfig();
					}
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(final View v)
	{
		if (btnCancel == v)
		{
			setResult(Activity.RESULT_CANCELED);
			onCancelled();
			finish();
		}
		else if (btnOk == v)
		{
			// The widget id is added before the subclass extras, so fillResultIntent can read or
			// replace it.
			final Intent i = new Intent();
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			fillResultIntent(i);
			// Creator mode sends no redraw request from here.
			if (mode == Mode.Editor)
			{
				/* update widget */
				startService(MetaWidgetService.createWidgetIdsIntent(MetaWidgetService.ACTION_UPDATE_WIDGETS, new int[] { widgetId }));
			}
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		else if (promoBanner == v)
		{
			// Opening the store page also hides the banner on this screen and records the click
			// through AppConfig.
			IntentFactory.openMarketPage("fennevio.apps.widgets");
			promoBanner.setVisibility(View.GONE);
			AppConfig.markPromoWidgetsClicked();
		}
		else
			super.onClick(v);
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue)
	{
		// Declared final so that subclasses customise behaviour through the hooks. The returned
		// flag also decides whether the preference stores the new value.
		final boolean result = validatePreferenceChange(preference, newValue);
		if (result)
		{
			// The delay runs the hook after this method has returned, once the preference has had
			// the chance to store the accepted value.
			AppContext.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onDelayedPreferenceChange(preference, newValue);
				}
			}, 500L);
		}
		return result;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference)
	{
		// Request code 65281 must match the case in onActivityResult that reloads the data.
		if (preference == widgetRepairPref)
		{
			startActivityForResult(RepairWidgetBrowserActivity.createIntent(getObject()), 65281);
			return true;
		}
		else if (preference == aboutPref)
		{
			startActivity(ExHelpActivity.createIntent(Uri.parse("help://about")));
			return true;
		}
		else if (preference == updateIntPref && !AppConfig.isLicensed())
		{
			try
			{
				// For unlicensed users, the interval picker is closed and a lite-version notice is
				// shown instead. Exceptions here are ignored, and the click still returns false.
				updateIntPref.getDialog().cancel();
				FileCacheUtils.showLiteRestrictionDialog(R.string.msg_lite_auto_update);
			}
			catch (final Exception e)
			{
			}
		}
		// False leaves every other click, including the update interval, to the default handling.
		return false;
	}
}
