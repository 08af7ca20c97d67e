/*
 * Displays text in upper case without changing the stored text. Each constructor installs a
 * transformation that upper-cases the text with the default locale when it is drawn, so getText
 * still returns the original characters.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class AllCapsTextView extends TextView {

    public AllCapsTextView(Context context) {
        super(context);
        setAllCapsTransform();
    }

    public AllCapsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCapsTransform();
    }

    public AllCapsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAllCapsTransform();
    }

    private void setAllCapsTransform() {
        // Upper-casing uses the default locale, so the output depends on the device language. A
        // null source maps to null.
        setTransformationMethod(new TransformationMethod() {
            @Override
            public CharSequence getTransformation(final CharSequence pSource, View pView) {
                return pSource != null ? pSource.toString().toUpperCase(Locale.getDefault()) : null;
            }

            @Override
            public void onFocusChanged(View pView, CharSequence pSourceText, boolean pFocused, int pDirection, Rect pPreviouslyFocusedRect) {
                // no op
            }
        });
    }
}
