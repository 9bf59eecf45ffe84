/*
 * Stand-in for the Wear support library's BoxInsetLayout (com.google.android.support:wearable, not
 * served by the registries): a plain FrameLayout, so that activity_weather.xml inflates.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Children get no round-screen box insets, unlike the library's.
 */
public class BoxInsetLayout extends FrameLayout {
    public BoxInsetLayout(Context context) {
        super(context);
    }

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
