/*
 * Draws a vertical gradient from the colour fully opaque at the top to the same RGB at zero alpha
 * at the bottom, marks the current alpha with a grey bar, and maps a touch's height back to alpha
 * 0..255.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical alpha bar for the current colour, opaque at the top and transparent at the bottom. Only
 * a touch reports a change; the setters do not.
 */
public class HsvAlphaSelectorView extends View {

	public interface AlphaChangedListener {
		void onAlphaChanged(HsvAlphaSelectorView source, int alpha);
	}

	private final Paint paint = new Paint();
	private int color = Color.BLACK;
	private int alpha = 255;
	private AlphaChangedListener listener;

	public HsvAlphaSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAlphaChangedListener(AlphaChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int argb) {
		// Forces full alpha so the gradient's top is opaque whatever alpha the caller passes;
		// onDraw clears those bits again for the bottom end.
		color = argb | 0xFF000000;
		invalidate();
	}

	public void setAlphaValue(int alpha) {
		this.alpha = alpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setShader(new LinearGradient(0, 0, 0, getHeight(), color, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setShader(null);
		paint.setColor(Color.GRAY);
		// Alpha 255 puts the marker at the top and 0 at the bottom; alpha 128 on a 200 px view
		// gives y = (1 - 128/255) * 200 ≈ 99.6.
		float y = (1f - alpha / 255f) * getHeight();
		canvas.drawRect(0, y - 2, getWidth(), y + 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before layout the height is 0 and the ratio below would not be finite, so the touch is
		// declined.
		if (getHeight() <= 0) return false;
		// Inverse of the marker formula, clamped so a drag past either edge gives 0 or 255; the
		// listener fires on every touch event, down, move and up alike.
		setAlphaValue(Math.round(255f * Math.max(0f, Math.min(1f, 1f - event.getY() / getHeight()))));
		if (listener != null) listener.onAlphaChanged(this, alpha);
		return true;
	}
}
