/*
 * RecyclerView whose touch interception can be forced: while the flag is false it claims every
 * touch event from its children, and otherwise it follows the normal RecyclerView rules.
 */
package co.norvirel.mywallet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    private boolean isInterceptTouchEvent = true;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(isInterceptTouchEvent){
            return super.onInterceptTouchEvent(e);
        }else {
            // Returning true takes over the gesture, so child views get a cancel and no further
            // events.
            return true;
        }

    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        isInterceptTouchEvent = interceptTouchEvent;
    }
}
