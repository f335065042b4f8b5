/*
 * Paints a LinearLayout with the bg_generic_pass drawable, tinted by a color set through
 * setPassBackgroundColor. On each onDraw call the bitmap is decoded, stretched over the view's
 * bounds and its colors are multiplied by backgroundColor. Setting a new color invalidates the
 * view, so the next draw uses it.
 */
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
import android.widget.LinearLayout;

import co.norvirel.mywallet.R;

public class GenericView extends LinearLayout {

    private Paint paint;
    private Rect rect;
    /**
     * Opaque white, so the MULTIPLY filter leaves the bitmap unchanged until a color
     * is set.
     */
    private int backgroundColor = Color.WHITE;

    public GenericView(Context context) {
        super(context);
        init();
    }

    public GenericView(Context context, AttributeSet attrs) {
        // Delegates with a defStyleAttr of 0, so init runs once, through the three-argument
        // constructor.
        this(context, attrs, 0);
    }

    public GenericView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A LinearLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before onDraw and the children after it, so the bitmap covers
        // any background set on the view and lies under the child views.
        super.onDraw(canvas);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_generic_pass);

        rect = new Rect(0, 0, getWidth(), getHeight());

        paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(this.backgroundColor, PorterDuff.Mode.MULTIPLY));
        
        // A null source rect draws the whole bitmap scaled into rect, so its aspect ratio follows
        // the view's rather than the image's.
        canvas.drawBitmap(bitmap, null, rect, paint);
    }

    public void setPassBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

}
