package co.norvirel.mywallet.cardstack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The expanded card moves to the top of the visible area and every other card, above or below
 * it, moves down: the first getNumBottomShow of them peek at the bottom, the rest leave the view.
 */
public class AllMoveDownAnimatorAdapter extends AnimatorAdapter {
    public AllMoveDownAnimatorAdapter(CardStackView cardStackView) {
        super(cardStackView);
    }

    @Override
    protected void itemExpandAnimatorSet(final CardStackView.ViewHolder holder, int offsetY) {
        int scrollY = mCardStackView.getScrollDelegate().getViewScrollY();
        View v = holder.itemView;
        v.clearAnimation();
        mSet.play(ObjectAnimator.ofFloat(v, View.Y, v.getY(), scrollY + mCardStackView.getPaddingTop()));
        int bottomIndex = 0;
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            if (i != mCardStackView.getSelectPosition()) {
                View other = mCardStackView.getChildAt(i);
                other.clearAnimation();
                int y;
                if (bottomIndex < mCardStackView.getNumBottomShow()) {
                    y = mCardStackView.getShowHeight() - getCollapseStartTop(bottomIndex) + scrollY;
                    bottomIndex++;
                } else {
                    y = mCardStackView.getShowHeight() + scrollY;
                }
                mSet.play(ObjectAnimator.ofFloat(other, View.Y, other.getY(), y));
            }
        }
    }

    @Override
    protected void itemCollapseAnimatorSet(final CardStackView.ViewHolder holder) {
        // Every card goes back to where the stack laid it out.
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View v = mCardStackView.getChildAt(i);
            v.clearAnimation();
            mSet.play(ObjectAnimator.ofFloat(v, View.Y, v.getY(), v.getTop()));
        }
    }
}
