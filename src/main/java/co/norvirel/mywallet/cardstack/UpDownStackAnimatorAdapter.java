/*
 * Builds the expand and collapse Y-translations for a card stack, playing each one through the
 * inherited mSet. Positions here are relative to the first child's current Y and the scroll
 * delegate. On expand, the selected card and all cards before it move onto the first child's
 * position. Up to getNumBottomShow later cards peek at the bottom, and the rest move to the bottom
 * edge. On collapse, positions are laid out from the padding down, shifted by the delegate's
 * scroll and clamped to the first child.
 */
package co.norvirel.mywallet.cardstack;

import android.animation.ObjectAnimator;
import android.view.View;

public class UpDownStackAnimatorAdapter extends AnimatorAdapter {
    public UpDownStackAnimatorAdapter(CardStackView cardStackView) {
        super(cardStackView);
    }

    @Override
	protected void itemExpandAnimatorSet(final CardStackView.ViewHolder holder, int offsetY) {
        View v = holder.itemView;
        v.clearAnimation();

        // The first child's Y is read while the set is being built, so every card stacked here
        // targets where that child is now.
        mSet.play(ObjectAnimator.ofFloat(v, View.Y, v.getY(), mCardStackView.getChildAt(0).getY()));
        int bottomIndex = 0;
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            if (i != mCardStackView.getSelectPosition()) {
                View other = mCardStackView.getChildAt(i);
                other.clearAnimation();
                if (i > mCardStackView.getSelectPosition() && bottomIndex < mCardStackView.getNumBottomShow()) {
                    // below around rows
                    int bottom = mCardStackView.getShowHeight() - getCollapseStartTop(bottomIndex);
                    mSet.play(ObjectAnimator.ofFloat(other, View.Y, other.getY(), bottom));
                    bottomIndex++;
                } else if (i < mCardStackView.getSelectPosition()) {
                    // top around rows
                    mSet.play(ObjectAnimator.ofFloat(other, View.Y, other.getY(), mCardStackView.getChildAt(0).getY()));
                } else {
                    // remaining rows below, moved out of view
                    mSet.play(ObjectAnimator.ofFloat(other, View.Y, other.getY(), mCardStackView.getShowHeight()));
                }
            }
        }
    }

    @Override
	protected void itemCollapseAnimatorSet(final CardStackView.ViewHolder holder) {
        int y = mCardStackView.getPaddingTop();
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View v = mCardStackView.getChildAt(i);
            v.clearAnimation();
            CardStackView.LayoutParams lp = (CardStackView.LayoutParams) v.getLayoutParams();
            y += lp.topMargin;
            if (i != 0) {
                y -= mCardStackView.getOverlapGaps() * 2;
            }
            // never move a card above the first one
            int top = y - mCardStackView.getScrollDelegate().getViewScrollY();
            // With y 70, a scroll of 100 and the first child at 10, top is -30, so the card is
            // held at 10.
            mSet.play(ObjectAnimator.ofFloat(v, View.Y, v.getY(), top < mCardStackView.getChildAt(0).getY() ? mCardStackView.getChildAt(0).getY() : top));
            y += lp.mHeaderHeight;
        }
    }
}
