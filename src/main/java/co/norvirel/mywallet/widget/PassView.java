package co.norvirel.mywallet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws the pass image set by setPassImage stretched to its full size and
 * tinted with the pass background colour, as CouponView, EventTicketView and GenericView do with
 * their fixed images. It can also be told to take every touch away from its children.
 */
public class PassView extends LinearLayout {

    private Rect rect;
    private Paint paint;
    private Bitmap passImage;
    /**
     * Opaque white. Multiplying by white leaves the bitmap unchanged until a colour is set.
     */
    private int backgroundColor = Color.WHITE;
    private boolean isInterceptTouchEvent = true;

    public PassView(Context context) {
        super(context);
        this.init();
    }

    public PassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        // A LinearLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (passImage != null) {
            rect = new Rect(0, 0, getWidth(), getHeight());
            paint = new Paint();
            // MULTIPLY scales each channel by colour/255, so light areas take the colour and dark
            // areas stay dark.
            paint.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY));
            // A null source rect draws the whole bitmap scaled into the view bounds.
            canvas.drawBitmap(passImage, null, rect, paint);
        }
    }

    /**
     * drawableRes must be a bitmap resource (PNG), as it is decoded with BitmapFactory.
     */
    public void setPassImage(int drawableRes) {
        this.passImage = BitmapFactory.decodeResource(getResources(), drawableRes);
        invalidate();
    }

    public void setPassBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Redraws so the next onDraw uses the new colour.
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // By default (true) the normal LinearLayout interception applies.
        if (isInterceptTouchEvent) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning true keeps the gesture on this view, so children receive a cancel and no
            // clicks, and the touch goes on to the parent that holds the click listener.
            return true;
        }
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        isInterceptTouchEvent = interceptTouchEvent;
    }
}
