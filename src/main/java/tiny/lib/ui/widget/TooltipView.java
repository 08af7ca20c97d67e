/*
 * Overlay that shows text bubbles pointing at anchor views. Each tooltip is a TextView added as a
 * child and placed by top and left margins, computed from the anchor's screen position and this
 * view's own. Whenever a layout pass changes this view's bounds, every tooltip is repositioned by
 * a posted runnable. A tooltip disappears when it is clicked, when it is removed through the API,
 * or, if an auto-hide time is set, when a delayed handler message fires.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.ui.UiResources;

public class TooltipView extends FrameLayout implements Handler.Callback, View.OnClickListener {
	public interface TooltipTheme {
		int getBackground(TooltipPosition p, Alignment a);
	}

	/**
	 * Ignores alignment, and gives all three floating positions the same background.
	 */
	private static class DefaultTheme implements TooltipTheme {
		@Override
		public int getBackground(TooltipPosition p, Alignment a) {
			switch (p) {
			case UpLeft: return UiResources.DrawableRes.bg_tip_up_left;
			case UpRight: return UiResources.DrawableRes.bg_tip_up_right;
			case UpCenter: return UiResources.DrawableRes.bg_tip_up_center;
			case DownLeft: return UiResources.DrawableRes.bg_tip_down_left;
			case DownRight: return UiResources.DrawableRes.bg_tip_down_right;
			case DownCenter: return UiResources.DrawableRes.bg_tip_down_center;
			default: return UiResources.DrawableRes.bg_tip_floating;
			}
		}
	}

	/**
	 * Up* positions put the tooltip just below the anchor and Down* just above it. The floating
	 * positions overlap the anchor and are centred horizontally on it.
	 */
	public enum TooltipPosition {
		UpLeft,
		UpRight,
		UpCenter,
		DownLeft,
		DownRight,
		DownCenter,
		CenterFloating,
		UpFloating,
		DownFloating
	}

	/**
	 * Left, Right and Center choose the point along the anchor used by the non-floating positions.
	 * Top and Bottom only shift the floating positions vertically and act like Center elsewhere.
	 */
	public enum Alignment {
		Left,
		Right,
		Center,
		Top,
		Bottom
	}

	/**
	 * One tooltip bound to its anchor. The linked flag makes sure the tooltip view is added to the
	 * container only once.
	 */
	private class TooltipLink {
		TooltipView owner;
		View tooltipView;
		View anchor;
		TooltipPosition position;
		boolean linked;
		/**
		 * -1 means the anchor's current size is used.
		 */
		private int widthOverride = -1;
		private int heightOverride = -1;
		Alignment alignment;

		TooltipLink(TooltipView owner, View anchor, View tooltip, TooltipPosition position, Alignment alignment) {
			Log2.log("TooltipLink", "TooltipLink()");
			this.tooltipView = tooltip;
			this.anchor = anchor;
			this.position = position;
			this.owner = owner;
			this.alignment = alignment;
		}

		// Positions the tooltip relative to its anchor, adding it to the container on first use.
		void link() {
			Log2.log("TooltipLink", "link()");
			int[] l = new int[2];
			int[] ol = new int[2];
			// The anchor's screen position minus this view's gives the anchor's position inside
			// this view, which is where the margins are measured from.
			anchor.getLocationOnScreen(l);
			TooltipView.this.getLocationOnScreen(ol);
			LayoutParams lp = (LayoutParams) tooltipView.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			tooltipView.setLayoutParams(lp);
			// addView runs only on the first call; later calls from linkAll only update the
			// margins.
			if (!linked) {
				linked = true;
				TooltipView.this.addView(tooltipView, lp);
			}
			tooltipView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.TOP;

			int width = widthOverride != -1 ? widthOverride : anchor.getWidth();
			int height = heightOverride != -1 ? heightOverride : anchor.getHeight();
			// The point on the anchor the tooltip points at: 20px in from the left or right edge,
			// or the middle. Example: a 200px-wide anchor with Right alignment gives 180.
			int roughCenter;
			switch (alignment) {
				case Left:
					roughCenter = 20;
					break;
				case Right:
					roughCenter = width - 20;
					break;
				default:
					roughCenter = width / 2;
					break;
			}
			switch (position) {
				case UpCenter:
					lp.leftMargin = l[0] + roughCenter - tooltipView.getMeasuredWidth() / 2 - ol[0];
					lp.topMargin = l[1] + height - ol[1];
					break;
				// With Left alignment this gives anchor x − 20 + 20, so the tooltip starts flush
				// with the anchor's left edge; UpRight mirrors this with its right edge.
				case UpLeft:
					lp.leftMargin = l[0] - ol[0] - 20 + roughCenter;
					lp.topMargin = l[1] + height - ol[1];
					break;
				case UpRight:
					lp.leftMargin = l[0] - ol[0] + 20 - tooltipView.getMeasuredWidth() + roughCenter;
					lp.topMargin = l[1] + height - ol[1];
					break;
				// Down positions subtract the measured height so the tooltip's bottom meets the
				// anchor's top.
				case DownCenter:
					lp.leftMargin = l[0] + roughCenter - tooltipView.getMeasuredWidth() / 2 - ol[0];
					lp.topMargin = l[1] - ol[1] - tooltipView.getMeasuredHeight();
					break;
				case DownLeft:
					lp.leftMargin = Math.max(0, l[0] - ol[0] - 20 + roughCenter);
					lp.topMargin = l[1] - ol[1] - tooltipView.getMeasuredHeight();
					break;
				case DownRight:
					lp.leftMargin = l[0] - ol[0] + 20 - tooltipView.getMeasuredWidth() + roughCenter;
					lp.topMargin = l[1] - ol[1] - tooltipView.getMeasuredHeight();
					break;
				// Floating positions centre on the anchor's middle and ignore roughCenter.
				case CenterFloating: {
					int dy = 0;
					switch (alignment) {
						case Top:
							dy = - tooltipView.getMeasuredHeight() / 2;
							break;
						case Bottom:
							dy = tooltipView.getMeasuredHeight() / 2;
							break;
					}
					lp.leftMargin = l[0] - ol[0] + width / 2 - tooltipView.getMeasuredWidth() / 2;
					lp.topMargin = l[1] - ol[1] + height / 2- tooltipView.getMeasuredHeight() / 2 + dy;
					break;
				}
				case UpFloating: {
					int dy = 0;
					switch (alignment) {
						case Top:
							dy = - tooltipView.getMeasuredHeight() / 2 + 50;
							break;
						case Bottom:
							dy = tooltipView.getMeasuredHeight() / 2;
							break;
					}
					lp.leftMargin = l[0] - ol[0] + width / 2 - tooltipView.getMeasuredWidth() / 2;
					lp.topMargin = l[1] - ol[1] + 20 + dy;
					break;
				}
				// Uses the anchor's own height rather than the override. The tooltip's bottom sits
				// dy pixels below the anchor's bottom, which is 20px above it for alignments other
				// than Top and Bottom.
				case DownFloating: {
					int dy;
					switch (alignment) {
						case Top:
							dy = -70;
							break;
						case Bottom:
							dy = 70;
							break;
						default:
							dy = -20;
							break;
					}
					lp.leftMargin = l[0] - ol[0] + width / 2 - tooltipView.getMeasuredWidth() / 2;
					lp.topMargin = l[1] - ol[1] + dy + anchor.getHeight() - tooltipView.getMeasuredHeight();
					break;
				}
			}
			// Keeps the tooltip inside this view's left, top and right edges. The right clamp runs
			// last, so a tooltip wider than this view ends up with a negative left margin.
			lp.leftMargin = Math.max(0, lp.leftMargin);
			lp.topMargin = Math.max(0, lp.topMargin);
			lp.leftMargin = Math.min(TooltipView.this.getWidth() - tooltipView.getMeasuredWidth(), lp.leftMargin);
		}
	}

	private static final TooltipTheme defaultTheme = new DefaultTheme();
	/**
	 * Posted rather than run inside onLayout, so link() reads screen positions after the layout
	 * pass has finished.
	 */
	private final Runnable linkAll = new Runnable() {
		@Override
		public void run() {
			for (TooltipLink tl : tooltips) {
				tl.link();
			}
		}
	};
	/**
	 * Live tooltips in creation order. Lookups match by identity, since TooltipLink does not
	 * override equals.
	 */
	private ArrayList<TooltipLink> tooltips;
	private TooltipTheme theme;
	/**
	 * Delay in milliseconds before a new tooltip hides itself; 0 turns auto-hide off.
	 */
	private long autoHideTime;
	private Handler handler;

	public TooltipView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public TooltipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TooltipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, @Nullable AttributeSet attrs, int defStyle) {
		tooltips = new ArrayList<>();
		// This view is passed as the Handler.Callback, so handleMessage receives the auto-hide
		// messages.
		handler = HandlerProvider.createHandler(this);
		autoHideTime = 0;
	}

	/**
	 * Same as addTooltip with Center alignment.
	 */
	public TooltipLink addTooltip(Spanned spanned, View anchor, TooltipPosition position) {
		return addTooltip(spanned, anchor, position, Alignment.Center);
	}

	public TooltipLink addTooltip(Spanned spanned, View anchor, TooltipPosition position, Alignment alignment) {
		Log2.log("TooltipView", "addTooltip()");
		TooltipLink tl = createTooltip(spanned, anchor, position, alignment);
		requestLayout();
		if (autoHideTime != 0) {
			// message 1 hides the tooltip after the auto-hide delay
			Message msg = handler.obtainMessage(1, tl);
			handler.sendMessageDelayed(msg, autoHideTime);
		}
		return tl;
	}

	public void clearTooltips() {
		Log2.log("TooltipView", "clearToolTips()");
		// Pending auto-hide messages stay queued; when they fire, removeTooltip no longer finds
		// the tooltip and does nothing.
		for (TooltipLink tip : tooltips) {
			removeView(tip.tooltipView);
		}
		tooltips.clear();
		requestLayout();
	}

	public void removeTooltip(TooltipLink tooltip) {
		// A tooltip that is unknown or already removed is ignored, so repeated calls do nothing.
		int ix = tooltips.indexOf(tooltip);
		if (ix >= 0) {
			View v = tooltips.get(ix).tooltipView;
			removeView(v);
			tooltips.remove(ix);
			requestLayout();
		}
	}

	public void setAutoHideTime(long time) {
		autoHideTime = time;
	}

	/**
	 * Null falls back to the default theme. Existing tooltips keep their background.
	 */
	public void setTheme(TooltipTheme theme) {
		this.theme = theme;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		Log2.log("TooltipView", "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log2.log("TooltipView", "onLayout()");
		super.onLayout(changed, left, top, right, bottom);
		// Only a change in this view's bounds triggers repositioning; a moved anchor alone does
		// not.
		if (changed) {
			post(linkAll);
		}
	}

	private TooltipLink createTooltip(Spanned spanned, View anchor, TooltipPosition position, Alignment alignment) {
		TextView tooltip = new TextView(getContext());
		tooltip.setTextAppearance(getContext(), UiResources.StyleRes.Tiny_Internal_Misc_TextAppearance_ToolTip);
		// Kept hidden while link() adds and positions it, then shown.
		tooltip.setVisibility(View.INVISIBLE);
		tooltip.setText(spanned);
		tooltip.setGravity(Gravity.CENTER);
		tooltip.setOnClickListener(this);
		tooltip.setBackgroundResource(resolveBackground(position, alignment));
		TooltipLink tl = new TooltipLink(this, anchor, tooltip, position, alignment);
		tl.link();
		tooltip.setVisibility(View.VISIBLE);
		tooltip.requestLayout();
		tooltips.add(tl);
		return tl;
	}

	private int resolveBackground(TooltipPosition position, Alignment alignment) {
		if (theme != null) {
			return theme.getBackground(position, alignment);
		}
		return defaultTheme.getBackground(position, alignment);
	}

	@Override
	public boolean handleMessage(Message message) {
		// Message 1 carrying a TooltipLink is the auto-hide. Returning true marks every message as
		// handled.
		if (message.what == 1 && message.obj instanceof TooltipLink) {
			try {
				removeTooltip((TooltipLink) message.obj);
			} catch (Exception e) {
				Log2.log("TooltipView", "handleMessage(MSG_HIDE_TOOLTIP)", e);
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		for (TooltipLink tl : tooltips) {
			if (tl.tooltipView == view) {
				removeTooltip(tl);
				return;
			}
		}
		// A clicked view that is not in the list is removed directly.
		removeView(view);
	}

	@Override
	public void removeView(@Nullable View view) {
		if (view != null) {
			super.removeView(view);
		}
	}
}
