/*
 * Builds a horizontal compound control made of a clickable image followed by a one-pixel-wide
 * divider, and shows or hides it with animations. animateVisibility runs a vertical scale
 * animation on the image and a fade on the divider. The listeners on the scale animations set the
 * final visibility and then run the optional done action. Image clicks are forwarded to the
 * listener given to setOnClickListener, with the whole control passed as the view.
 */
package fennevio.apps.metawidget.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fennevio.apps.metawidget.R;

import tiny.lib.misc.menu.LayoutParamsBuilder;

public class CoolButton extends LinearLayout implements OnClickListener
{
	private ImageView	imageView;

	private View		dividerVi;

	/**
	 * Only the scale animations carry listeners, so visibility changes and the done action follow
	 * the image, not the divider.
	 */
	private Animation	scaleInAnim, scaleOutAnim;

	private Animation	fadeInAnim, fadeOutAnim;

	/**
	 * Optional action run when a show or hide animation finishes. It stays in place for later
	 * animations until it is replaced.
	 */
	private Runnable	doneAction;

	/**
	 * Receives clicks made on the image. It is never registered with the base layout, so only
	 * image clicks reach it.
	 */
	private OnClickListener	clickListener;
	
	/**
	 * Sets GONE only after the scale-out ends, so the image stays on screen while it shrinks.
	 */
	AnimationListener		hideListener	= new AnimationListener()
											{
												@Override
												public void onAnimationEnd(final Animation animation)
												{
													setVisibility(View.GONE);
													if (doneAction!=null)
														doneAction.run();
												}

												@Override
												public void onAnimationRepeat(final Animation animation)
												{
												}

												@Override
												public void onAnimationStart(final Animation animation)
												{
												}
											};
	/**
	 * Makes the control visible as soon as the scale-in starts.
	 */
	AnimationListener		showListener	= new AnimationListener()
											{
												@Override
												public void onAnimationStart(final Animation animation)
												{
													setVisibility(View.VISIBLE);
												}

												@Override
												public void onAnimationEnd(final Animation animation)
												{
													if (doneAction!=null)
														doneAction.run();
												}

												@Override
												public void onAnimationRepeat(final Animation animation)
												{
												}
											};

	public CoolButton(final Context context)
	{
		super(context);
		initViews(context, null, 0);
	}

	public CoolButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context, attrs, 0);
	}

	public CoolButton(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context, attrs, defStyle);
	}

	private void initViews(final Context context, final @Nullable AttributeSet attrs, final int defStyle)
	{
		
		setOrientation(HORIZONTAL);
		
		dividerVi = new View(context);
		imageView = new ImageView(context);

		// Reads the list divider from the current theme. No attribute set is passed, and index 0
		// is the only attribute requested.
		TypedArray ta = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		if (null != ta)
		{
			if (ta.hasValue(0))
			{
				final int resId = ta.getResourceId(0, 0);
				if (resId != 0)
					dividerVi.setBackgroundResource(resId);
			}
			ta.recycle();
		}

		// src comes from the XML attributes. With the one-argument constructor, attrs is null and
		// the image stays empty until setImageResource is called.
		ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src }); 
		if (null != ta)
		{
			if (ta.hasValue(0))
			{
				int resId = ta.getResourceId(0, 0); 
				if (resId != 0)
					imageView.setImageResource(resId);
			}
			ta.recycle();
		}
		
		ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.minWidth });
		if (null != ta)
		{
			if (ta.hasValue(0))
			{
				// The dimension is in pixels and is truncated, so 48.7 becomes 48. Zero counts as
				// unset.
				final float size = ta.getDimension(0, 0);
				if (size != 0)
					imageView.setMinimumWidth((int)size);
			}
			ta.recycle();
		}

		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setClickable(true);
		// The selector background gives press feedback, because the image rather than the layout
		// is the clickable part.
		imageView.setBackgroundResource(android.R.drawable.list_selector_background);	

		// The image is as wide as its content and the divider is 1 pixel wide; both fill the
		// height.
		addView(imageView, LayoutParamsBuilder.create(LayoutParamsBuilder.WRAP_CONTENT, LayoutParamsBuilder.MATCH_PARENT).build());
		addView(dividerVi, LayoutParamsBuilder.create(1, LayoutParamsBuilder.MATCH_PARENT).build());
		
		scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scale_in_vert);
		scaleInAnim.setAnimationListener(showListener);
		
		scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.scale_out_vert);
		scaleOutAnim.setAnimationListener(hideListener);
		
		fadeInAnim =  AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fadeOutAnim =  AnimationUtils.loadAnimation(context, R.anim.fade_out);
		
	}

	public void animateVisibility(final boolean visible)
	{
		// Nothing happens when the view is already in the requested state; a running hide counts
		// as hidden. INVISIBLE is not GONE, so it is animated either way and ends GONE when hiding.
		if ((visible && getVisibility()==View.VISIBLE && imageView.getAnimation()!=scaleOutAnim) || (!visible && getVisibility()==View.GONE))
			return;
		
		// The view is made visible before the animation starts, since an animation on a GONE view
		// would not be seen.
		if (visible)
			setVisibility(VISIBLE);

		// Resetting all four animations and reattaching the listeners lets a hide interrupt a
		// show, or the reverse, starting again from the beginning.
		scaleInAnim.reset();
		scaleOutAnim.reset();
		fadeOutAnim.reset();
		fadeInAnim.reset();
		
		scaleInAnim.setAnimationListener(showListener);
		scaleOutAnim.setAnimationListener(hideListener);	

		imageView.startAnimation(visible ? scaleInAnim : scaleOutAnim);
		dividerVi.startAnimation(visible ? fadeInAnim : fadeOutAnim);

	}

	public void setImageResource(final int res)
	{
		imageView.setImageResource(res);
	}
	
	public void setOnAnimationDoneRunnable(final @Nullable Runnable action)
	{
		this.doneAction = action;
	}
	
	@Override
	public void setOnClickListener(final OnClickListener clickListener)
	{
		this.clickListener = clickListener;
		this.imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view)
	{
		// Passes this control rather than the image, so a listener sees the view it was registered
		// on.
		if (this.clickListener!=null)
			this.clickListener.onClick(this);
	}
}
