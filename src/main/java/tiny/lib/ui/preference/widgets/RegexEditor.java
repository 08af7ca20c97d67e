/*
 * Live regex preview: both edit fields report changes through this view's TextWatcher. Every edit,
 * new preview text or new format listener re-runs the replacement on the preview text and shows
 * the result, passed through the FormatListener when one is set. setPattern and setReplace refresh
 * the preview the same way, through the watcher.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.ui.UiResources;

/**
 * Edits a regex pattern and its replacement, and shows the replacement applied to the preview
 * text as the user types.
 */
public class RegexEditor extends LinearLayout implements TextWatcher {

	/**
	 * Turns the replaced text into what the widget would show (for example HTML into styled text).
	 */
	public interface FormatListener {
		Spanned format(String text);
	}

	private final EditText patternEdit;
	private final EditText replaceEdit;
	private final TextView previewText;
	/**
	 * Null until setPreview is called; updatePreview then treats it as empty.
	 */
	private String preview;
	private FormatListener formatListener;

	public RegexEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(UiResources.LayoutRes.preference_regex_editor, this, true);
		patternEdit = findViewById(UiResources.IdRes.pattern_edit_text);
		replaceEdit = findViewById(UiResources.IdRes.replace_edit_text);
		previewText = findViewById(UiResources.IdRes.preview_text);
		patternEdit.addTextChangedListener(this);
		replaceEdit.addTextChangedListener(this);
	}

	public String getPattern() {
		return patternEdit.getText().toString();
	}

	public void setPattern(String pattern) {
		patternEdit.setText(pattern);
	}

	public String getReplace() {
		return replaceEdit.getText().toString();
	}

	public void setReplace(String replace) {
		replaceEdit.setText(replace);
	}

	public void setPreview(String text) {
		preview = text;
		updatePreview();
	}

	public void setOnFormatHtmlListener(FormatListener listener) {
		formatListener = listener;
		updatePreview();
	}

	private void updatePreview() {
		// Reads both fields afresh on every call, so the preview always reflects their current
		// text.
		String result = replace(preview == null ? "" : preview, getPattern(), getReplace());
		previewText.setText(formatListener != null ? formatListener.format(result) : result);
	}

	/**
	 * As the widget applies it: both empty keeps the text, an empty replacement keeps only the
	 * matches, otherwise replaceAll; a bad pattern keeps the text.
	 */
	private static String replace(String text, String from, String to) {
		// An empty pattern with a replacement still reaches replaceAll, which inserts it around
		// every character: "ab" with "-" gives "-a-b-".
		if (from.isEmpty() && to.isEmpty()) return text;
		try {
			if (!to.isEmpty()) return text.replaceAll(from, to);
			StringBuilder matches = new StringBuilder();
			// With "\d+" and no replacement, "a12b3" becomes "123": only the matches are kept,
			// joined with nothing between them.
			Matcher m = Pattern.compile(from).matcher(text);
			while (m.find()) matches.append(m.group());
			return matches.toString();
		} catch (RuntimeException e) {
			// Reached on PatternSyntaxException while a pattern is half typed, and on a
			// replacement that refers to a missing group, such as "$9".
			return text;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires after either field changes; the other two TextWatcher callbacks are required and
		// do nothing.
		updatePreview();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
