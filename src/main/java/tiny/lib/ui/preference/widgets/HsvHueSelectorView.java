/*
 * Paints a vertical rainbow and maps a touch's height linearly to a hue in 0..360, notifying the
 * listener on every touch event; setHue only moves the marker.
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
 * Vertical hue bar, 0 at the top to 360 at the bottom. A touch picks the hue.
 */
public class HsvHueSelectorView extends View {

	public interface HueChangedListener {
		void onHueChanged(HsvHueSelectorView source, float hue);
	}

	private final Paint paint = new Paint();
	private float hue;
	private HueChangedListener listener;

	public HsvHueSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHueChangedListener(HueChangedListener listener) {
		this.listener = listener;
	}

	public float getHue() {
		return hue;
	}

	public void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] colors = new int[7];
		// Seven stops at hues 0, 60, …, 360, spread evenly because positions are null, so the
		// colour at a height matches the hue the touch formula gives there; 360 repeats red at the
		// bottom.
		for (int i = 0; i < colors.length; i++) colors[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		paint.setShader(new LinearGradient(0, 0, 0, getHeight(), colors, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setShader(null);
		paint.setColor(Color.BLACK);
		float y = hue / 360f * getHeight();
		canvas.drawRect(0, y - 2, getWidth(), y + 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getHeight() <= 0) return false;
		// A touch at y 50 on a 200 px view gives 50 / 200 * 360 = 90; drags outside the view are
		// clamped to 0 or 360.
		setHue(Math.max(0f, Math.min(360f, event.getY() / getHeight() * 360f)));
		if (listener != null) listener.onHueChanged(this, hue);
		return true;
	}
}
