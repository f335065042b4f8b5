package co.norvirel.mywallet.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Vertical stack of cards from a StackAdapter. Collapsed, each card is laid out below the header
 * of the one before it, overlapping it by twice getOverlapGaps, and the stack scrolls when the
 * cards are taller than the view. Tapping a card expands it with the AnimatorAdapter; the next tap
 * on any card collapses the stack again.
 */
public class CardStackView extends ViewGroup {

    public static final int DEFAULT_SELECT_POSITION = -1;

    private static final int NUM_BOTTOM_SHOW = 3;
    private static final int OVERLAP_GAPS_DP = 8;

    private StackAdapter<?> mStackAdapter;
    private AnimatorAdapter mAnimatorAdapter;
    private final ScrollDelegate mScrollDelegate;

    private int mSelectPosition = DEFAULT_SELECT_POSITION;
    private final int mOverlapGaps;
    private final int mTouchSlop;
    /** Height of all the collapsed cards, padding included. */
    private int mTotalLength;
    private int mLastMotionY;
    private boolean mIsBeingDragged;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshView();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOverlapGaps = Math.round(OVERLAP_GAPS_DP * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScrollDelegate = new ScrollDelegate(this);
    }

    public void setAdapter(StackAdapter<?> stackAdapter) {
        if (mStackAdapter != null) {
            mStackAdapter.unregisterDataSetObserver(mObserver);
        }
        mStackAdapter = stackAdapter;
        mStackAdapter.registerDataSetObserver(mObserver);
        refreshView();
    }

    public void setAnimatorAdapter(AnimatorAdapter animatorAdapter) {
        mAnimatorAdapter = animatorAdapter;
    }

    /**
     * Rebuilds every card from the adapter, collapsed.
     */
    private void refreshView() {
        removeAllViews();
        mSelectPosition = DEFAULT_SELECT_POSITION;
        for (int i = 0; i < mStackAdapter.getItemCount(); i++) {
            final int position = i;
            final ViewHolder holder = mStackAdapter.onCreateView(this, mStackAdapter.getItemViewType(i));
            // Set before binding, so an adapter that sets its own click listener keeps it.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAnimatorAdapter != null) {
                        mAnimatorAdapter.itemClick(holder, position);
                    }
                }
            });
            mStackAdapter.bindViewHolder(holder, i);
            addView(holder.itemView);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int y = getPaddingTop();
        int bottom = y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The whole card counts as its header: the adapters inflate header-only cards for all
            // but the last item.
            lp.mHeaderHeight = child.getMeasuredHeight();
            y += lp.topMargin;
            if (i != 0) {
                y -= mOverlapGaps * 2;
            }
            bottom = Math.max(bottom, y + child.getMeasuredHeight() + lp.bottomMargin);
            y += lp.mHeaderHeight;
        }
        mTotalLength = bottom + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(mTotalLength, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same walk as the collapse animations of the animator adapters.
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            y += lp.topMargin;
            if (i != 0) {
                y -= mOverlapGaps * 2;
            }
            int left = getPaddingLeft() + lp.leftMargin;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += lp.mHeaderHeight;
        }
        // Keep the scroll inside the new content height.
        mScrollDelegate.scrollViewTo(mScrollDelegate.getViewScrollY());
    }

    private boolean canScroll() {
        return mSelectPosition == DEFAULT_SELECT_POSITION && mTotalLength > getHeight();
    }

    private boolean startDrag(int y) {
        if (!mIsBeingDragged && canScroll() && Math.abs(y - mLastMotionY) > mTouchSlop) {
            mIsBeingDragged = true;
            mLastMotionY = y;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                if (startDrag(y)) {
                    mScrollDelegate.scrollViewTo(mScrollDelegate.getViewScrollY() + mLastMotionY - y);
                    mLastMotionY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    /**
     * Lets a parent such as SwipeRefreshLayout know whether the stack can still scroll up.
     */
    @Override
    protected int computeVerticalScrollRange() {
        return mTotalLength;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    /**
     * How many cards after the expanded one stay peeking at the bottom.
     */
    public int getNumBottomShow() {
        return NUM_BOTTOM_SHOW;
    }

    /**
     * Bottom edge of the area where cards show, in view coordinates.
     */
    public int getShowHeight() {
        return getHeight() - getPaddingBottom();
    }

    public int getOverlapGaps() {
        return mOverlapGaps;
    }

    public ScrollDelegate getScrollDelegate() {
        return mScrollDelegate;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        /** Height of the card's part that shows in the collapsed stack. */
        public int mHeaderHeight;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class ViewHolder {

        public final View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }
    }
}
