/*
 * Configures a text widget whose model holds a page url, a CSS path, a CSS index and a cached
 * value shown as a preview of the formatting regex. applyConfig fills the preferences from the
 * model and the numbered widget slots, then records the model's path, cached value, index and url,
 * which onCancelled restores. Url, index and path edits are set on the model and saved in the
 * background; a success refreshes the preview and a failure rolls back. fillResultIntent copies
 * the edited values into the model and all settings into the widget, then saves both.
 */
package fennevio.apps.metawidget.ui;

import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.view.Gravity;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.FileCacheUtils;
import fennevio.apps.metawidget.utils.HtmlUtils;

import tiny.lib.misc.annotation.BindPreference;
import tiny.lib.misc.annotation.ContentView;
import tiny.lib.misc.annotation.PreferenceResource;
import tiny.lib.misc.app.Dialogs;
import tiny.lib.ui.preference.ColorPickerPreference;
import tiny.lib.ui.preference.GravityPreference;
import tiny.lib.ui.preference.RegexPreference;
import tiny.lib.ui.preference.SliderPreference;
import tiny.lib.ui.preference.TimePickerPreference;
import tiny.lib.ui.preference.widgets.RegexEditor;

@ContentView(layout = "R.layout.widget_config_list_activity")
@PreferenceResource(value = "R.xml.text_entity_config_activity")
public class TextEntityConfigActivity extends BaseWidgetConfigActivity implements RegexEditor.FormatListener
{
	@BindPreference(value = "R.string.cfg_virt_widget_background_color")
	ColorPickerPreference backColorPref;
	@BindPreference(value = "R.string.cfg_virt_widget_click_action")
	ListPreference clickActionPref;
	@BindPreference(value = "R.string.cfg_virt_clean_html")
	CheckBoxPreference cleanHTMLPref;
	@BindPreference(value = "R.string.cfg_virt_entity_css_path")
	EditTextPreference cssPathPref;

	@BindPreference(value = "R.string.cfg_virt_widget_empty_text")
	EditTextPreference emptyTextPref;
	@BindPreference(value = "R.string.cfg_virt_entity_formatting_regexp")
	RegexPreference regexPref;
	@BindPreference(value = "R.string.cfg_virt_widget_text_color")
	ColorPickerPreference textColorPref;
	@BindPreference(value = "R.string.cfg_virt_widget_text_gravity")
	GravityPreference textGravityPref;
	@BindPreference(value = "R.string.cfg_virt_widget_text_size")
	SliderPreference textSizePref;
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
	 * Model state recorded by applyConfig for onCancelled to restore; it stays null or 0 until
	 * applyConfig runs.
	 */
	private String savedCachedValue;
	private int savedCssIdx;
	private String savedCssPath;

	private String savedUrl;
	@BindPreference(value = "R.string.cfg_virt_entity_css_idx")
	EditTextPreference cssIdxPref;

	/**
	 * Restores all four recorded model fields before the base class handles the cancel, including
	 * cachedValue, which the image screen leaves alone.
	 */
	@Override
	protected void onCancelled()
	{
		getObject().getModel().cssPath = savedCssPath;
		getObject().getModel().cachedValue = savedCachedValue;
		getObject().getModel().cssIdx = savedCssIdx;
		getObject().getModel().url = savedUrl;

		super.onCancelled();
	}

	@Override
	protected boolean validatePreferenceChange(Preference preference, Object newValue)
	{
		// Renders the preview from the incoming checkbox value rather than
		// cleanHTMLPref.isChecked(), giving the same output as updateRegexText, and always defers
		// to super afterwards.
		if (preference == cleanHTMLPref)
		{
			if ((Boolean) newValue)
				regexPref.setPreview(HtmlUtils.htmlToSpanned(getObject().getModel().cachedValue).toString());
			else
				regexPref.setPreview(getObject().getModel().cachedValue);
		}
		return super.validatePreferenceChange(preference, newValue);
	}

	@Override
	protected void onDelayedPreferenceChange(Preference preference, Object newValue)
	{
		// Each branch sets the model first and saves in the background. A successful save refreshes
		// the preview; a failed one restores the captured previous value, in the model and the field.
		if (preference == urlPref)
		{
			final String previousUrl = getObject().getModel().url;

			// Reads urlPref.getText() rather than newValue.
			getObject().getModel().url = urlPref.getText();
			saveInBackground(new ResultCallback()
			{
				@Override
				public void onResult(boolean result)
				{
					if (result)
						updateRegexText(cleanHTMLPref.isChecked());
					else
					{
						getObject().getModel().url = previousUrl;
						urlPref.setText(previousUrl);
						// Url and index failures show the page-loading error, while the path
						// branch shows none.
						Dialogs.createDialogRes(R.string.msg_error_loading_page, null, new int[]{R.string.ok}).show();
					}
				}
			});
		} else if (preference == cssIdxPref)
		{
			final int previousCssIdx = getObject().getModel().cssIdx;

			// The text goes through FileCacheUtils.parseInt; on a failed save the previous int is
			// shown again as decimal text, so 5 becomes "5".
			getObject().getModel().cssIdx = FileCacheUtils.parseInt(cssIdxPref.getText());
			saveInBackground(new ResultCallback()
			{
				@Override
				public void onResult(boolean result)
				{
					if (result)
						updateRegexText(cleanHTMLPref.isChecked());
					else
					{
						getObject().getModel().cssIdx = previousCssIdx;
						cssIdxPref.setText(Integer.toString(previousCssIdx));
						Dialogs.createDialogRes(R.string.msg_error_loading_page, null, new int[]{R.string.ok}).show();
					}
				}
			});
		} else if (preference == cssPathPref && !newValue.equals(getObject().getModel().cssPath))
		{
			// Reached only when the new path differs from the model's; an equal path falls through
			// to super with no save.
			final String previousCssPath;

			previousCssPath = getObject().getModel().cssPath;
			getObject().getModel().cssPath = (String) newValue;
			saveInBackground(new ResultCallback()
			{
				@Override
				public void onResult(boolean result)
				{
					// A failure restores the old path and shows no dialog.
					if (result)
						updateRegexText(cleanHTMLPref.isChecked());
					else
					{
						getObject().getModel().cssPath = previousCssPath;
						cssPathPref.setText(previousCssPath);
					}
				}
			});
		}
		// super runs for every preference, after any background save has been started.
		super.onDelayedPreferenceChange(preference, newValue);
	}

	@Override
	protected void initViews()
	{
		// Default values: an interval of 60, text size 18, title size 22 with a minimum of 1, and
		// white text and title; textGravityPref gets mode 3 here, where the list screen uses 1.
		updateIntPref.setValue(60);
		textSizePref.setValue(18);
		titleSizePref.setMinValue(1);
		titleSizePref.setValue(22);
		textColorPref.setColor(Color.WHITE);
		titleColorPref.setColor(Color.WHITE);
		textGravityPref.setMode(3);
		titleGravityPref.setMode(1);
		// Makes the regex editor call format() on this activity to render text.
		regexPref.setFormatListener(this);
	}

	/**
	 * Copies the path, url and parsed index into the model and saves it before writing the widget
	 * slots and saving the widget.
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
		getWidget().setParam(3, textSizePref.getValue());
		getWidget().setParam(4, textColorPref.getColor());
		getWidget().setParam(5, titleSizePref.getValue());
		getWidget().setParam(6, titleColorPref.getColor());
		getWidget().setParam(8, textGravityPref.getGravity());
		getWidget().setParam(7, titleGravityPref.getGravity());
		getWidget().setParam(10, titleClickActionPref.findIndexOfValue(titleClickActionPref.getValue()));
		getWidget().setParam(11, clickActionPref.findIndexOfValue(clickActionPref.getValue()));

		getWidget().setParam(9, backColorPref.getColor());
		// Slots 12 to 14 hold the pattern, the replacement and the clean flag, the same slots the
		// list screen uses.
		getWidget().setParam(12, regexPref.getPattern());
		getWidget().setParam(13, regexPref.getReplace());
		getWidget().setParam(14, cleanHTMLPref.isChecked());

		// Slot 15 carries the empty text here, where the list screen stores the sort order.
		getWidget().setParam(15, emptyTextPref.getText());
		getWidget().save();
	}

	/**
	 * Each getParam call passes a default that matches initViews, such as 18 and 22 for the text
	 * and title sizes; the model values are recorded last, for onCancelled.
	 */
	@Override
	protected void applyConfig()
	{
		cssPathPref.setText(getObject().getModel().cssPath);
		updateIntPref.setValue(getWidget().getUpdateInterval());
		titlePref.setText(getWidget().getParam(2));
		textSizePref.setValue(getWidget().getParam(3, 18));
		textColorPref.setColor(getWidget().getParam(4, Color.WHITE));
		titleSizePref.setValue(getWidget().getParam(5, 22));
		titleColorPref.setColor(getWidget().getParam(6, Color.WHITE));
		textGravityPref.setGravity(getWidget().getParam(8, Gravity.LEFT | Gravity.TOP));
		titleGravityPref.setGravity(getWidget().getParam(7, Gravity.LEFT));
		clickActionPref.setValueIndex(getWidget().getParam(11, 4));
		titleClickActionPref.setValueIndex(getWidget().getParam(10, 4));
		backColorPref.setColor(getWidget().getParam(9, Color.TRANSPARENT));
		regexPref.setPattern(getWidget().getParam(12));
		emptyTextPref.setText(getWidget().getParam(15));
		regexPref.setReplace(getWidget().getParam(13));

		cleanHTMLPref.setChecked(getWidget().getParam(14, true));
		// Must follow setChecked, because updateRegexText is given the box's current state.
		updateRegexText(cleanHTMLPref.isChecked());
        this.savedCssPath = getObject().getModel().cssPath;
        this.savedCachedValue = getObject().getModel().cachedValue;
        this.savedCssIdx = getObject().getModel().cssIdx;
        urlPref.setText(getObject().getModel().url);
        // The index is shown as decimal text, so 0 appears as "0".
        cssIdxPref.setText(Integer.toString(getObject().getModel().cssIdx));
        this.savedUrl = getObject().getModel().url;
    }

	/**
	 * With cleaning on, the cached HTML goes through htmlToSpanned and then toString, so the
	 * preview shows its text without markup; otherwise the raw cached value is shown.
	 */
	private void updateRegexText(boolean clean)
	{
		if (clean)
			regexPref.setPreview(HtmlUtils.htmlToSpanned(getObject().getModel().cachedValue).toString());
		else
			regexPref.setPreview(getObject().getModel().cachedValue);
	}

	/**
	 * RegexEditor.FormatListener callback that renders text as HTML into a Spanned.
	 */
	@Override
	public Spanned format(String text)
	{
		return HtmlUtils.htmlToSpanned(text);
	}

}
