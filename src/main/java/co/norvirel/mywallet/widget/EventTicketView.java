/*
 * Paints the event-ticket background bitmap across the full bounds of this LinearLayout,
 * colour-multiplied by the value given to setPassBackgroundColor, before the child views are drawn
 * on top.
 */
package co.norvirel.mywallet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import co.norvirel.mywallet.R;

public class EventTicketView extends LinearLayout {

    private Rect rect;
    private Paint paint;
    /**
     * Opaque white. Multiplying by white leaves the bitmap unchanged until a colour is set.
     */
    private int backgroundColor = Color.WHITE;

    public EventTicketView(Context context) {
        super(context);
        this.init();
    }

    public EventTicketView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public EventTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }


    private void init(){
        // A LinearLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Decoding runs on every onDraw call, and the bitmap is scaled from its full size to the
        // view's current width and height.
        Bitmap myBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.bg_event_ticket_pass);

        rect = new Rect(0, 0, getWidth(), getHeight());
        paint = new Paint();
        // With an opaque colour, MULTIPLY keeps each pixel's alpha, so transparent areas of the
        // bitmap stay transparent while white areas show the colour.
        ColorFilter filter = new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        paint.setColorFilter(filter);
        canvas.drawBitmap(myBitmap, null, rect,paint);
    }

    public void setPassBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // A redraw is requested so that the new tint appears.
        invalidate();
    }
}
