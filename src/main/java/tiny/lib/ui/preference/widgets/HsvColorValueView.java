/*
 * Renders a saturation/value square for one hue and turns touches into saturation and value in
 * 0..1. Hue comes from setHue or setHSV; saturation and value come from setHSV or a touch. Only a
 * touch notifies the listener, always passing fromUser as true.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Square for the current hue: saturation grows to the right, value grows upwards. A touch picks
 * both.
 */
public class HsvColorValueView extends View {

	public interface SaturationOrValueListener {
		void onSaturationOrValueChanged(HsvColorValueView source, float saturation, float value, boolean fromUser);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float hue;
	private float saturation;
	private float value;
	private SaturationOrValueListener listener;

	public HsvColorValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSaturationOrValueChanged(SaturationOrValueListener listener) {
		this.listener = listener;
	}

	public void setHSV(float[] hsv) {
		hue = hsv[0];
		saturation = hsv[1];
		value = hsv[2];
		invalidate();
	}

	public void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// A white-to-pure-hue horizontal gradient multiplied by a white-to-black vertical one: top
		// right is the pure hue, the bottom edge black. Both are rebuilt every draw, so a new size
		// or hue needs no cached state.
		Shader sat = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[] { hue, 1f, 1f }), Shader.TileMode.CLAMP);
		Shader val = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		// The marker flips colour at value 0.5 so it stays visible over both light and dark areas.
		paint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
		// Saturation 0.25 and value 0.8 on a 200×200 view put the circle at (50, 40).
		canvas.drawCircle(saturation * w, (1f - value) * h, 6, paint);
		// Restores FILL because the same paint fills the square on the next draw.
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getWidth() <= 0 || getHeight() <= 0) return false;
		saturation = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		// Screen y grows downward, so it is inverted: the top edge is value 1.
		value = Math.max(0f, Math.min(1f, 1f - event.getY() / getHeight()));
		invalidate();
		if (listener != null) listener.onSaturationOrValueChanged(this, saturation, value, true);
		return true;
	}
}
