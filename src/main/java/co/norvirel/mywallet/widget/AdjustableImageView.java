package co.norvirel.mywallet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that, with adjustViewBounds on, sizes the free dimension from the drawable's aspect
 * ratio.
 */
public class AdjustableImageView extends ImageView
{

    /**
     * Additional fields for adjustViewBounds functionality.
     */
    boolean mAdjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Kept locally because onMeasure needs this flag.
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // Without a drawable there is no aspect ratio, so the normal ImageView measuring is used.
        if(d == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mAdjustViewBounds) {
            int desiredWidth = d .getIntrinsicWidth();
            int desiredHeight = d.getIntrinsicHeight();

            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            //height & width values for adjusting the imageView based on the bitmap(iamge) size.
            int height = 0;
            int width = 0;
            if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
                // Fixed Height & Adjustable width case
                width = desiredWidth * heightSize / desiredHeight;
                // Inside a scrolling container the width is not clamped.
                if (isInScrollingContainer_2()) {
                    setMeasuredDimension(width, heightSize);
                } else {
                    setMeasuredDimension(Math.min(width, widthSize), Math.min(heightSize, heightSize));
                }

            } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
                // Fixed Width & Adjustable Height case, height capped at a fixed ratio of the width
                height = desiredHeight * widthSize / desiredWidth;
                // The cap is the fixed factor times the width, e.g. 520 * 0.39423078 = 205.
                int maxHeight = (int)(widthSize * 0.39423078f);
                if(height > maxHeight) {
                    height = maxHeight;
                }
                if (isInScrollingContainer_2()) {
                    setMeasuredDimension(widthSize, height);
                } else {
                    setMeasuredDimension(widthSize, height);
                }

            } else {
                //Neither width nor height are fixed.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // Calling on measure with same params.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns true if any parent delays the pressed state of its children,
     * i.e. this view sits inside a scrolling container.
     */
    private boolean isInScrollingContainer_2() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            // Scrolling containers such as ScrollView return true here. The walk stops at the
            // first parent that is not a ViewGroup.
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

}
