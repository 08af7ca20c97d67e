/*
 * A vertical picker widget for a whole number that must stay between a minimum and a maximum (0
 * and 23 unless setRange changes them). The number is shown padded to two digits in an editable
 * field, between an increment button and a decrement button. A tap steps the number by one and
 * wraps around at either end. A long press starts a Runnable on a Handler that keeps stepping
 * every 100 ms while the same button stays pressed. Typed text goes through a TextWatcher into
 * setValue, while setCurrent and the step methods write the stored number back into the field
 * through updateText.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tiny.lib.misc.menu.LayoutParamsBuilder;
import tiny.lib.ui.R;

public class NumberPicker extends LinearLayout {
	private Button decrementButton;
	private EditText valueText;
	private Button incrementButton;
	private TextView label;
	/**
	 * Held as a long; a step can take it one past either bound for a moment before the wrap check
	 * brings it back.
	 */
	private long value;
	private int minValue = 0;
	private int maxValue = 23;
	/**
	 * Set by the long-press listeners to tell the repeater which button started the repeat; each
	 * listener sets one flag and clears the other, so at most one is true.
	 */
	private boolean incrementHeld;
	private boolean decrementHeld;
	/**
	 * Created with the no-argument constructor during construction, so it posts to the looper of
	 * the thread that builds the view.
	 */
	private Handler handler;

	public NumberPicker(Context context) {
		super(context);
		init(context, null, 0);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	/**
	 * Children are added top to bottom in the order label, increment, value field, decrement, so
	 * the plus button sits above the number.
	 */
	private void init(Context context, @Nullable AttributeSet attrs, int defStyle) {
		this.setOrientation(LinearLayout.VERTICAL);

		label = new TextView(getContext());
		label.setPadding(0, 0, 0, 0);
		label.setGravity(Gravity.CENTER);

		incrementButton = new Button(getContext());
		incrementButton.setText(getContext().getString(R.string.number_picker_increment));
		incrementButton.setPadding(0, 0, 0, 0);
		incrementButton.setGravity(Gravity.CENTER);
		incrementButton.setLongClickable(true);

		valueText = new EditText(getContext());
		valueText.setSingleLine();
		// A number-class input type brings up a digit keyboard, so the watcher mostly sees digits
		// or empty text.
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		valueText.setGravity(Gravity.CENTER);
		valueText.setPadding(0, 0, 0, 0);

		decrementButton = new Button(getContext());
		decrementButton.setText(getContext().getString(R.string.number_picker_decrement));
		decrementButton.setPadding(0, 0, 0, 0);
		decrementButton.setGravity(Gravity.CENTER);
		decrementButton.setLongClickable(true);

		addView(label, LayoutParamsBuilder.create(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT).build());
		// The three weighted children share evenly whatever height is left after the label's own
		// height.
		addView(incrementButton, LayoutParamsBuilder.create(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT).weight(1f).build());
		addView(valueText, LayoutParamsBuilder.create(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT).weight(1f).build());
		addView(decrementButton, LayoutParamsBuilder.create(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT).weight(1f).build());

		handler = new Handler();

		incrementButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				increment();
			}
		});
		incrementButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so lifting the finger does not also fire
				// the single-step click listener.
				incrementHeld = true;
				decrementHeld = false;
				// Runs the repeater on the next pass of the message loop; the repeater then
				// schedules itself again while the button stays pressed.
				handler.post(repeater);
				return true;
			}
		});

		decrementButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
			}
		});
		decrementButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				incrementHeld = false;
				decrementHeld = true;
				handler.post(repeater);
				return true;
			}
		});

		valueText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// More than two characters are replaced by the formatted current value, unless they
				// already are that text (for example "100"). Other text is parsed and stored. Empty
				// or non-numeric text is ignored and leaves the value unchanged. For example, with
				// range 0..23, typing "30" stores 0.
				if (valueText.getText().length() > 2 && !valueText.getText().toString().equals(String.format("%02d", value))) {
					updateText();
				} else {
					try {
						setValue(Integer.parseInt(valueText.getText().toString()));
					} catch (NumberFormatException e) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	public void decrement() {
		value -= 1;
		// Wraps to the top: with range 0..23, decrementing 0 gives -1, which is below 0, so the
		// value becomes 23.
		if (value < minValue) value = maxValue;
		updateText();
	}

	public void increment() {
		value += 1;
		// Wraps to the bottom: with range 0..23, incrementing 23 gives 24, which is above 23, so
		// the value becomes 0.
		if (value > maxValue) value = minValue;
		updateText();
	}

	/**
	 * Only stores the bounds; the current value and the shown text stay as they are until the next
	 * step, typed value or setCurrent.
	 */
	public void setRange(int min, int max) {
		minValue = min;
		maxValue = max;
	}

	public void setLabel(String text) {
		// A null text leaves the previous label in place.
		if (text != null) label.setText(text);
	}

	public long getCurrent() {
		return value;
	}

	public void setCurrent(long value) {
		// updateText runs after setValue so the field shows the stored number even when it was
		// already in range.
		setValue(value);
		updateText();
	}

	/**
	 * A value outside the range falls back to the minimum. For example, with range 5..10,
	 * setCurrent(12) stores 5 and the field shows "05".
	 */
	private void setValue(long v) {
		if (v < minValue || v > maxValue) {
			v = minValue;
			value = v;
			updateText();
		}
		value = v;
	}

	private void updateText() {
		// Pads to at least two digits: 7 becomes "07" and 12 stays "12".
		valueText.setText(String.format("%02d", value));
	}

	// repeats the held button's step while it stays pressed
	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			// Checking isPressed ends the loop once the finger lifts: the runnable then neither
			// steps nor reposts itself. The 100 ms delay gives about ten steps a second.
			if (incrementHeld && incrementButton.isPressed()) {
				increment();
				handler.postDelayed(this, 100);
			} else if (decrementHeld && decrementButton.isPressed()) {
				decrement();
				handler.postDelayed(this, 100);
			}
		}
	};

}
