/*
 * Configures a list widget whose model holds a page url, a CSS path and a cached value that
 * previews the formatting regex. A CSS path change is accepted at once while a background save
 * runs, refreshing the preview on success and rolling back on failure. Url edits are saved in
 * onDelayedPreferenceChange, and toggling HTML cleaning re-renders the preview. applyConfig loads
 * the preferences from the model and the widget's numbered slots, and fillResultIntent writes them
 * back and saves both model and widget.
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
import fennevio.apps.metawidget.utils.HtmlUtils;

import tiny.lib.misc.annotation.BindPreference;
import tiny.lib.misc.annotation.PreferenceResource;
import tiny.lib.misc.app.Dialogs;
import tiny.lib.ui.preference.ColorPickerPreference;
import tiny.lib.ui.preference.GravityPreference;
import tiny.lib.ui.preference.RegexPreference;
import tiny.lib.ui.preference.SliderPreference;
import tiny.lib.ui.preference.TimePickerPreference;
import tiny.lib.ui.preference.widgets.RegexEditor;

@PreferenceResource(value = "R.xml.list_entity_config_activity")
public class ListEntityConfigActivity extends BaseWidgetConfigActivity implements RegexEditor.FormatListener
{
	@BindPreference(value = "R.string.cfg_virt_widget_background_color")
	ColorPickerPreference backColorPref;
	@BindPreference(value = "R.string.cfg_virt_widget_click_action")
	ListPreference clickActionPref;
	@BindPreference(value = "R.string.cfg_virt_clean_html")
	CheckBoxPreference cleanHTMLPref;
	@BindPreference(value = "R.string.cfg_virt_show_divider")
	CheckBoxPreference dividersPref;
	@BindPreference(value = "R.string.cfg_virt_entity_css_path")
	EditTextPreference cssPathPref;
	@BindPreference(value = "R.string.cfg_virt_entity_formatting_regexp")
	RegexPreference regexPref;
	@BindPreference(value = "R.string.cfg_virt_widget_sort_order")
	ListPreference sortOrderPref;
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
	 * The clean-HTML box re-renders the preview from the incoming value and then defers to super;
	 * the CSS path returns true without calling super, whether or not it changed.
	 */
	@Override
	protected boolean validatePreferenceChange(Preference preference, Object newValue)
	{
		if (preference == cleanHTMLPref)
		{
			// Uses newValue, not cleanHTMLPref.isChecked(), so the preview follows the state being
			// chosen.
			updateRegexText((Boolean) newValue);
		} else if (preference == cssPathPref)
		{
			String previousCssPath;

			// An unchanged path is accepted with no save and no preview refresh.
			if (newValue.equals(getObject().getModel().cssPath))
				return true;

			previousCssPath = getObject().getModel().cssPath;
			getObject().getModel().cssPath = (String) newValue;
			// The new path is set on the model first. On success the preview is refreshed from the
			// cached value. On failure the previous path is restored, in the model and the field.
			saveInBackground(new ResultCallback()
			{
				@Override
				public void onResult(boolean result)
				{
					// The preview is rebuilt from the model's cachedValue only after the save
					// reports success.
					if (result)
						updateRegexText(cleanHTMLPref.isChecked());
					else
					{
						getObject().getModel().cssPath = previousCssPath;
						cssPathPref.setText(previousCssPath);
						// This failure shows a titled no-elements message, unlike the page-loading
						// error in the url branch.
						Dialogs.createDialogFromRes(R.string.error, R.string.msg_no_elements, true, null, new int[]{R.string.ok}).show();
					}
				}
			});
			return true;
		}
		return super.validatePreferenceChange(preference, newValue);
	}

	/**
	 * Only the url is handled here; a successful save refreshes nothing, whereas the text screen
	 * also updates the preview.
	 */
	@Override
	protected void onDelayedPreferenceChange(Preference preference, Object newValue)
	{
		if (preference == urlPref)
		{
			final String previousUrl = getObject().getModel().url;

			// Reads urlPref.getText() rather than newValue; previousUrl was taken first so the
			// callback can restore it.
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
						Dialogs.createDialogRes(R.string.msg_error_loading_page, null, new int[]{R.string.ok}).show();
					}
				}
			});
		}

		super.onDelayedPreferenceChange(preference, newValue);
	}

	@Override
	protected void initViews()
	{
		// Default values: an interval of 60, text size 18, title size 22 with a minimum of 1, and
		// white text and title.
		updateIntPref.setValue(60);
		textSizePref.setValue(18);
		titleSizePref.setMinValue(1);
		titleSizePref.setValue(22);
		textColorPref.setColor(Color.WHITE);
		titleColorPref.setColor(Color.WHITE);
		textGravityPref.setMode(1);
		titleGravityPref.setMode(1);
		// Makes the regex editor call format() on this activity to render text.
		regexPref.setFormatListener(this);
	}

	/**
	 * Only path and url are copied into the model, with no CSS index as the image and text screens
	 * store; the model is saved before the widget slots are written.
	 */
	@Override
	protected void fillResultIntent(@NonNull Intent result)
	{
		getObject().getModel().cssPath = cssPathPref.getText();
		getObject().getModel().url = urlPref.getText();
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
		// Slot 15 holds the sort order index here, while the text screen uses slot 15 for its
		// empty text.
		getWidget().setParam(15, sortOrderPref.findIndexOfValue(sortOrderPref.getValue()));

		getWidget().setParam(9, backColorPref.getColor());
		// Slots 12 to 14 hold the pattern, the replacement and the clean flag, and applyConfig
		// reads them back from the same slots.
		getWidget().setParam(12, regexPref.getPattern());
		getWidget().setParam(13, regexPref.getReplace());
		getWidget().setParam(14, cleanHTMLPref.isChecked());
		// Slot 16 is used only by this screen.
		getWidget().setParam(16, dividersPref.isChecked());
		getWidget().save();
	}

	/**
	 * Each getParam call passes a default that matches initViews, such as 18 for text size and 22
	 * for title size.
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
		regexPref.setReplace(getWidget().getParam(13));
		cleanHTMLPref.setChecked(getWidget().getParam(14, true));
		// Runs after setChecked so the preview follows the stored clean flag; true is passed as
		// the default for slot 14.
		updateRegexText(cleanHTMLPref.isChecked());
		// Sort order falls back to index 0, while the click actions fall back to index 4.
		sortOrderPref.setValueIndex(getWidget().getParam(15, 0));
		dividersPref.setChecked(getWidget().getParam(16, true));
		urlPref.setText(getObject().getModel().url);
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
