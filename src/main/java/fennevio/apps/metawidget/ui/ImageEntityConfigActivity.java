/*
 * Configures an image widget whose model holds a page url, a CSS path and a CSS index. applyConfig
 * fills the bound preferences from the model and the widget's numbered parameter slots, then
 * records the model's url, path and index, and onCancelled puts those recorded values back. Url,
 * path and index edits reach onDelayedPreferenceChange, which sets them on the model, saves in the
 * background and rolls back on failure. fillResultIntent copies the edited values into the model
 * and every setting into the widget, then saves both.
 */
package fennevio.apps.metawidget.ui;

import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.view.Gravity;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.FileCacheUtils;

import tiny.lib.misc.annotation.BindPreference;
import tiny.lib.misc.annotation.PreferenceResource;
import tiny.lib.misc.app.Dialogs;
import tiny.lib.ui.preference.ColorPickerPreference;
import tiny.lib.ui.preference.GravityPreference;
import tiny.lib.ui.preference.SliderPreference;
import tiny.lib.ui.preference.TimePickerPreference;

@PreferenceResource(value = "R.xml.image_entity_config_activity")
public class ImageEntityConfigActivity extends BaseWidgetConfigActivity {
	/**
	 * Model values recorded by applyConfig for onCancelled to restore; until applyConfig runs they
	 * are null or 0.
	 */
	private int savedCssIdx;
	private String savedCssPath;
	private String savedUrl;
	@BindPreference(value = "R.string.cfg_virt_widget_background_color")
	ColorPickerPreference backColorPref;
	@BindPreference(value = "R.string.cfg_virt_widget_click_action")
	ListPreference clickActionPref;
	@BindPreference(value = "R.string.cfg_virt_resize_image")
	CheckBoxPreference resizePref;
	@BindPreference(value = "R.string.cfg_virt_widget_rotation")
	ListPreference rotationPref;
	@BindPreference(value = "R.string.cfg_virt_entity_css_path")
	EditTextPreference cssPathPref;
	@BindPreference(value = "R.string.cfg_virt_entity_css_idx")
	EditTextPreference cssIdxPref;
	@BindPreference(value = "R.string.cfg_virt_widget_title_click_action")
	ListPreference titleClickActionPref;
	@BindPreference(value = "R.string.cfg_virt_widget_title_text_color")
	ColorPickerPreference titleColorPref;
	@BindPreference(value = "R.string.cfg_virt_widget_title_text_gravity")
	GravityPreference titleGravityPref;
	@BindPreference(value = "R.string.cfg_virt_widget_title")
	EditTextPreference titlePref;
	@BindPreference(value = "R.string.cfg_virt_widget_title_text_size")
	SliderPreference titleSizePref;
	@BindPreference(value = "R.string.cfg_virt_widget_update_interval")
	TimePickerPreference updateIntPref;
	@BindPreference(value = "R.string.cfg_virt_entity_url")
	EditTextPreference urlPref;
	
	/**
	 * Resets the model's path, index and url to the values applyConfig recorded before the base
	 * class handles the cancel; cachedValue is left as it is here, unlike the text screen.
	 */
	@Override
	protected void onCancelled()
	{
		getObject().getModel().cssPath = savedCssPath;
		getObject().getModel().cssIdx = savedCssIdx;
		getObject().getModel().url = savedUrl;

		super.onCancelled();
	}

	@Override
	protected void onDelayedPreferenceChange(Preference preference, Object newValue)
	{
		// Each branch follows the same steps. It sets the model field first, saves in the
		// background, and restores the captured previous value, in the model and the field, if the
		// save reports failure. The
		// previous value is held in a final local so the callback can read it.
		if (preference == urlPref)
		{
			final String previousUrl = getObject().getModel().url;

			// Takes the url from urlPref.getText() rather than newValue, as the index branch does;
			// the path branch casts newValue instead.
			getObject().getModel().url = urlPref.getText();
			saveInBackground(new ResultCallback()
			{
				@Override
				public void onResult(boolean result)
				{
					if (!result)
					{
						getObject().getModel().url = previousUrl;
						urlPref.setText(previousUrl);
						// Only the url and index failures show this dialog; a failed path save
						// rolls back with no message.
						Dialogs.createDialogRes(R.string.msg_error_loading_page, null, new int[]{R.string.ok}).show();
					}
				}
			});
		} else if (preference == cssPathPref)
		{
			final String previousCssPath;

			// An unchanged path starts no background save at all.
			if (!newValue.equals(getObject().getModel().cssPath))
			{
				previousCssPath = getObject().getModel().cssPath;
				getObject().getModel().cssPath = (String) newValue;
				saveInBackground(new ResultCallback()
				{
					@Override
					public void onResult(boolean result)
					{
						if (!result)
						{
							getObject().getModel().cssPath = previousCssPath;
							cssPathPref.setText(previousCssPath);
						}
					}
				});
			}
		} else if (preference == cssIdxPref)
		{
			final int previousCssIdx = getObject().getModel().cssIdx;

			// The index text goes through FileCacheUtils.parseInt; on a failed save the previous
			// int is shown again as decimal text, so 3 becomes "3".
			getObject().getModel().cssIdx = FileCacheUtils.parseInt(cssIdxPref.getText());
			saveInBackground(new ResultCallback()
			{
				@Override
				public void onResult(boolean result)
				{
					if (!result)
					{
						getObject().getModel().cssIdx = previousCssIdx;
						cssIdxPref.setText(Integer.toString(previousCssIdx));
						Dialogs.createDialogRes(R.string.msg_error_loading_page, null, new int[]{R.string.ok}).show();
					}
				}
			});
		}

		// The base handler runs for every preference, including the three above, after any
		// background save has been started.
		super.onDelayedPreferenceChange(preference, newValue);
	}

	@Override
	protected void initViews()
	{
		// 60 * 60 gives 3600, sixty times the 60 that the list and text screens set.
		updateIntPref.setValue(60 * 60);
		titleSizePref.setMinValue(1);
		titleSizePref.setValue(22);
		titleColorPref.setColor(Color.WHITE);
		titleGravityPref.setMode(1);
	}

	/**
	 * The model is saved before its _id is copied into slot 1, and the widget is saved last, after
	 * all of its slots are set.
	 */
	@Override
	protected void fillResultIntent(@NonNull Intent result)
	{
		getObject().getModel().cssPath = cssPathPref.getText();
		getObject().getModel().url = urlPref.getText();
		getObject().getModel().cssIdx = FileCacheUtils.parseInt(cssIdxPref.getText());
		getObject().getModel().save();

		// numeric keys are widget parameter slots
		getWidget().setUpdateInterval(updateIntPref.getValue());
		getWidget().setParam(2, titlePref.getText());
		getWidget().setWidgetId(getWidgetId());
		getWidget().setParam(1, getObject().getModel()._id);
		getWidget().setType(getObject().getModel().type);
		getWidget().setParam(5, titleSizePref.getValue());
		getWidget().setParam(6, titleColorPref.getColor());
		getWidget().setParam(7, titleGravityPref.getGravity());
		// Click actions are stored as list positions, which applyConfig restores with
		// setValueIndex; a value missing from the list gives -1.
		getWidget().setParam(10, titleClickActionPref.findIndexOfValue(titleClickActionPref.getValue()));
		getWidget().setParam(11, clickActionPref.findIndexOfValue(clickActionPref.getValue()));
		getWidget().setParam(9, backColorPref.getColor());
		// Here slots 12 and 13 hold the resize flag and the rotation value, while the list and
		// text screens use the same slots for the regex pattern and replacement.
		getWidget().setParam(12, resizePref.isChecked());
		getWidget().setParam(13, rotationPref.getValue());
		getWidget().save();
	}

	/**
	 * Each getParam call passes a default that matches initViews, such as 22 for the title size
	 * and WHITE for its colour; the click actions fall back to list index 4.
	 */
	@Override
	protected void applyConfig()
	{
		cssPathPref.setText(getObject().getModel().cssPath);
		updateIntPref.setValue(getWidget().getUpdateInterval());
		titlePref.setText(getWidget().getParam(2));
		titleSizePref.setValue(getWidget().getParam(5, 22));
		titleColorPref.setColor(getWidget().getParam(6, Color.WHITE));
		titleGravityPref.setGravity(getWidget().getParam(7, Gravity.LEFT));
		clickActionPref.setValueIndex(getWidget().getParam(11, 4));
		titleClickActionPref.setValueIndex(getWidget().getParam(10, 4));
		backColorPref.setColor(getWidget().getParam(9, Color.TRANSPARENT));
		resizePref.setChecked(getWidget().getParam(12, true));
		// Rotation is restored by its list value, with "0" as the default, not by index as the
		// click actions are.
		rotationPref.setValue(getWidget().getParam(13, "0"));
		urlPref.setText(getObject().getModel().url);
		// Recorded after the fields are filled, for onCancelled to restore.
		savedCssIdx = getObject().getModel().cssIdx;
        savedCssPath = getObject().getModel().cssPath;
        cssIdxPref.setText(Integer.toString(getObject().getModel().cssIdx));
		savedUrl = getObject().getModel().url;
	}
}
