/*
 * Wraps one LinearLayout.LayoutParams. The setters change it in place and return the builder for
 * chaining, and build returns that same object.
 */
package tiny.lib.misc.menu;

import android.widget.LinearLayout;

/**
 * Builds LinearLayout params fluently: create(w, h).weight(1f).gravity(g).build().
 */
public class LayoutParamsBuilder {
    public static final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

    private final LinearLayout.LayoutParams params;

    private LayoutParamsBuilder(int width, int height) {
        // Weight and gravity keep LinearLayout's defaults until their setters are called.
        params = new LinearLayout.LayoutParams(width, height);
    }

    public static LayoutParamsBuilder create(int width, int height) {
        return new LayoutParamsBuilder(width, height);
    }

    public LayoutParamsBuilder weight(float weight) {
        params.weight = weight;
        return this;
    }

    public LayoutParamsBuilder gravity(int gravity) {
        params.gravity = gravity;
        return this;
    }

    public LinearLayout.LayoutParams build() {
        // Returns the same instance on every call, so setter calls after build still change params
        // already handed out.
        return params;
    }
}
