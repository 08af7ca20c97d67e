/*
 * Reads layout and appearance attributes from a theme style attribute, with no XML attribute set,
 * and applies them to a LinearLayout built in code. createLayoutParamsFromStyle turns width,
 * height and an optional weight into LinearLayout.LayoutParams, and initLayoutFromStyle sets
 * orientation, gravity, background, padding, clickability and visibility on a given view. Both
 * obtain TypedArrays through obtainStyledAttributes and recycle them in finally blocks, and both
 * log and swallow exceptions. The obtainAttributes helpers fetch one attribute per TypedArray, so
 * each value sits at index 0.
 */
package tiny.lib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tiny.lib.log.Log2;

public class LayoutStyles {
    /**
     * Never returns null, because a failure falls back to wrap_content in both directions. Indexes
     * 0, 1 and 2 below follow the order of the attribute array, and getLayoutDimension accepts
     * match_parent or wrap_content as well as sized values.
     */
    @NonNull
    public static ViewGroup.LayoutParams createLayoutParamsFromStyle(@NonNull Context context, int styleAttr) {
        ViewGroup.LayoutParams lp = null;
        TypedArray data = null;
        try {
            data = context.obtainStyledAttributes(null,
                    new int[] {
                            android.R.attr.layout_width,
                            android.R.attr.layout_height,
                            android.R.attr.layout_weight
                    },
                    styleAttr, 0);
            // Weight is passed only when the style sets it; otherwise the two-argument constructor
            // leaves it at 0. Example: layout_width=match_parent, layout_weight=1 and no height
            // gives (MATCH_PARENT, WRAP_CONTENT, 1f).
            if (data.hasValue(2)) {
                lp = new LinearLayout.LayoutParams(
                        data.getLayoutDimension(0, LinearLayout.LayoutParams.WRAP_CONTENT),
                        data.getLayoutDimension(1, LinearLayout.LayoutParams.WRAP_CONTENT),
                        data.getFloat(2, -1));
            } else {
                lp = new LinearLayout.LayoutParams(
                        data.getLayoutDimension(0, LinearLayout.LayoutParams.WRAP_CONTENT),
                        data.getLayoutDimension(1, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception e) {
            Log2.log("createLayoutParamsFromStyle()", e);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } finally {
            // Recycle failures are ignored so the computed params are still returned.
            if (data != null) {
                try {
                    data.recycle();
                } catch (Exception ignored) {
                }
            }
        }
        return lp;
    }

    /**
     * The SDK check below picks setBackgroundDrawable on older releases. The arrays start as null
     * so that finally recycles only those actually obtained. An exception at any step skips the
     * remaining steps and leaves the view partly styled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void initLayoutFromStyle(@NonNull Context context, int styleAttr, @NonNull LinearLayout view) {
        TypedArray background = null;
        TypedArray padding = null;
        TypedArray paddingLeft = null;
        TypedArray paddingTop = null;
        TypedArray paddingRight = null;
        TypedArray paddingBottom = null;
        TypedArray gravity = null;
        TypedArray orientation = null;
        TypedArray visibility = null;
        TypedArray clickable = null;
        try {
            padding = obtainAttributes(context, android.R.attr.padding, styleAttr);
            paddingLeft = obtainAttributes(context, android.R.attr.paddingLeft, styleAttr);
            paddingTop = obtainAttributes(context, android.R.attr.paddingTop, styleAttr);
            paddingRight = obtainAttributes(context, android.R.attr.paddingRight, styleAttr);
            paddingBottom = obtainAttributes(context, android.R.attr.paddingBottom, styleAttr);
            gravity = obtainAttributes(context, android.R.attr.gravity, styleAttr);
            orientation = obtainAttributes(context, android.R.attr.orientation, styleAttr);
            background = obtainAttributes(context, android.R.attr.background, styleAttr);
            visibility = obtainAttributes(context, android.R.attr.visibility, styleAttr);
            clickable = obtainAttributes(context, android.R.attr.clickable, styleAttr);

            // These two are always set, so a style without them resets the view to horizontal and
            // Gravity.LEFT.
            view.setOrientation(orientation.getInt(0, LinearLayout.HORIZONTAL));
            view.setGravity(gravity.getInt(0, Gravity.LEFT));
            if (background.hasValue(0)) {
                TypedValue tmp = new TypedValue();
                background.getValue(0, tmp);
                // A reference to a drawable file resolves to TYPE_STRING (its path), so it is
                // loaded as a drawable; any other value, such as a color literal, is read as a
                // color.
                if (tmp.type == TypedValue.TYPE_STRING) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackgroundDrawable(background.getDrawable(0));
                    } else {
                        view.setBackground(background.getDrawable(0));
                    }
                } else {
                    view.setBackgroundColor(background.getColor(0, 0));
                }
            }
            // The shared padding is applied to all four sides first. The per-side lookups below
            // default to the current padding, so a side set in the style overrides it and the
            // other sides keep it. Example: padding=8dp and paddingTop=16dp give 8/16/8/8 dp,
            // converted to pixels.
            if (padding.hasValue(0)) {
                view.setPadding(
                        padding.getDimensionPixelOffset(0, view.getPaddingLeft()),
                        padding.getDimensionPixelOffset(0, view.getPaddingTop()),
                        padding.getDimensionPixelOffset(0, view.getPaddingRight()),
                        padding.getDimensionPixelOffset(0, view.getPaddingBottom()));
            }
            view.setPadding(
                    paddingLeft.getDimensionPixelOffset(0, view.getPaddingLeft()),
                    paddingTop.getDimensionPixelOffset(0, view.getPaddingTop()),
                    paddingRight.getDimensionPixelOffset(0, view.getPaddingRight()),
                    paddingBottom.getDimensionPixelOffset(0, view.getPaddingBottom()));
            view.setClickable(clickable.getBoolean(0, view.isClickable()));
            // android:visibility is the enum 0/1/2 (visible/invisible/gone); setVisibility takes 0/4/8.
            if (visibility.hasValue(0)) view.setVisibility(visibility.getInt(0, 0) * 4);
        } catch(Exception e) {
            Log2.log("initLayoutFromStyle()", e);
        } finally {
            if (background != null) {
                try {
                    background.recycle();
                } catch (Exception ignored) {
                }
            }
            if (gravity != null) {
                try {
                    gravity.recycle();
                } catch (Exception ignored) {
                }
            }
            if (orientation != null) {
                try {
                    orientation.recycle();
                } catch (Exception ignored) {
                }
            }
            if (padding != null) {
                try {
                    padding.recycle();
                } catch (Exception ignored) {
                }
            }
            if (paddingBottom != null) {
                try {
                    paddingBottom.recycle();
                } catch (Exception ignored) {
                }
            }
            if (paddingLeft != null) {
                try {
                    paddingLeft.recycle();
                } catch (Exception ignored) {
                }
            }
            if (paddingRight != null) {
                try {
                    paddingRight.recycle();
                } catch (Exception ignored) {
                }
            }
            if (paddingTop != null) {
                try {
                    paddingTop.recycle();
                } catch (Exception ignored) {
                }
            }
            if (visibility != null) {
                try {
                    visibility.recycle();
                } catch (Exception ignored) {
                }
            }
            if (clickable != null) {
                try {
                    clickable.recycle();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads one attribute from an XML attribute set with no default style; the caller must recycle
     * the result.
     */
    public static TypedArray obtainAttributesFromSet(@NonNull Context context, AttributeSet attrs, int attr) {
        return context.obtainStyledAttributes(
                attrs,
                new int[] { attr });
    }

    /**
     * Passes 0 as defStyleRes, so no fallback style resource is used. The caller recycles the
     * array.
     */
    public static TypedArray obtainAttributes(@NonNull Context context, int attr, int styleAttr) {
        return obtainAttributes(context, attr, styleAttr, 0);
    }

    /**
     * With a null attribute set, values come from the style that styleAttr names in the current
     * theme, then from defStyleRes if styleAttr is 0 or unresolved, then from the theme.
     */
    public static TypedArray obtainAttributes(@NonNull Context context, int attr, int styleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(
                null,
                new int[] { attr },
                styleAttr,
                defStyleRes);
    }

}
