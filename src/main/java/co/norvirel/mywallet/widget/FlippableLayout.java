package co.norvirel.mywallet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container on the home screen (fragmentContainer in activity_super_home) that holds the front or
 * the back of a pass. It lays out its children as a FrameLayout does.
 */
public class FlippableLayout extends FrameLayout {

    public FlippableLayout(Context context) {
        super(context);
    }

    public FlippableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlippableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
