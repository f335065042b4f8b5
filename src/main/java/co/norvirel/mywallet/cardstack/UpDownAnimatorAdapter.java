/*
 * Builds the Y-translation animations a card stack plays when one card is expanded or all cards
 * are collapsed, adding each one to the shared mSet inherited from AnimatorAdapter. On expand, the
 * selected card slides to the top of the visible, scrolled area. Up to getNumBottomShow cards
 * after it peek at the bottom, cards before it move just above the viewport, and any others drop
 * below it. On collapse, every child returns to its stacked position, computed top-down from the
 * padding.
 */
package co.norvirel.mywallet.cardstack;

import android.animation.ObjectAnimator;
import android.view.View;

public class UpDownAnimatorAdapter extends AnimatorAdapter {
    public UpDownAnimatorAdapter(CardStackView cardStackView) {
        super(cardStackView);
    }

    @Override
	protected void itemExpandAnimatorSet(final CardStackView.ViewHolder holder, int offsetY) {
        View v = holder.itemView;
        v.clearAnimation();
        // Adding getScrollY keeps the target in the container's scrolled coordinates, so the card
        // lands at the top of what is actually visible.
        mSet.play(ObjectAnimator.ofFloat(v, View.Y, v.getY(), mCardStackView.getScrollY() + mCardStackView.getPaddingTop()));
        int bottomIndex = 0;
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            if (i != mCardStackView.getSelectPosition()) {
                View other = mCardStackView.getChildAt(i);
                other.clearAnimation();
                // bottomIndex counts only the peeking cards, so getCollapseStartTop gets 0, 1, 2
                // and so on; once getNumBottomShow is reached, later cards fall through to the
                // last branch.
                if (i > mCardStackView.getSelectPosition() && bottomIndex < mCardStackView.getNumBottomShow()) {
                    // below around rows
                    int bottom = mCardStackView.getShowHeight() - getCollapseStartTop(bottomIndex) + mCardStackView.getScrollY();
                    mSet.play(ObjectAnimator.ofFloat(other, View.Y, other.getY(), bottom));
                    bottomIndex++;
                } else if (i < mCardStackView.getSelectPosition()) {
                    // top around rows
                    mSet.play(ObjectAnimator.ofFloat(other, View.Y, other.getY(), mCardStackView.getScrollY() - other.getHeight()));
                } else {
                    // remaining rows below, moved out of view
                    mSet.play(ObjectAnimator.ofFloat(other, View.Y, other.getY(), mCardStackView.getShowHeight() + mCardStackView.getScrollY()));
                }
            }
        }
    }

    @Override
	protected void itemCollapseAnimatorSet(final CardStackView.ViewHolder holder) {
        // y walks down the stack, adding each card's top margin and header height, so each card
        // starts where the previous header ended.
        int y = mCardStackView.getPaddingTop();
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View v = mCardStackView.getChildAt(i);
            v.clearAnimation();
            CardStackView.LayoutParams lp = (CardStackView.LayoutParams) v.getLayoutParams();
            y += lp.topMargin;
            if (i != 0) {
                // Each card after the first is pulled up by twice the overlap gap. With padding
                // 10, margins 0, header 100 and gap 20, the tops are 10, 70 and 130.
                y -= mCardStackView.getOverlapGaps() * 2;
                mSet.play(ObjectAnimator.ofFloat(v, View.Y, v.getY(), y));
            } else {
                mSet.play(ObjectAnimator.ofFloat(v, View.Y, v.getY(), y));
            }
            y += lp.mHeaderHeight;
        }
    }
}
