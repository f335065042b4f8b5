package co.norvirel.mywallet.cardstack;

import android.animation.AnimatorSet;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Moves the cards of a CardStackView when one is tapped: subclasses add the card animations to
 * mSet, which is then started.
 */
public abstract class AnimatorAdapter {

    private static final int ANIMATION_DURATION = 400;

    protected CardStackView mCardStackView;
    protected AnimatorSet mSet;

    public AnimatorAdapter(CardStackView cardStackView) {
        mCardStackView = cardStackView;
    }

    /**
     * With no card expanded, the tapped one is selected and expanded; otherwise the stack
     * collapses, whichever card was tapped. Taps during an animation are ignored.
     */
    void itemClick(CardStackView.ViewHolder holder, int position) {
        if (mSet != null && mSet.isRunning()) {
            return;
        }
        mSet = new AnimatorSet();
        mSet.setDuration(ANIMATION_DURATION);
        mSet.setInterpolator(new AccelerateDecelerateInterpolator());
        if (mCardStackView.getSelectPosition() == CardStackView.DEFAULT_SELECT_POSITION) {
            mCardStackView.setSelectPosition(position);
            // The tapped card's distance from the top of the visible area.
            int offsetY = (int) holder.itemView.getY() - mCardStackView.getScrollDelegate().getViewScrollY();
            itemExpandAnimatorSet(holder, offsetY);
        } else {
            itemCollapseAnimatorSet(holder);
            mCardStackView.setSelectPosition(CardStackView.DEFAULT_SELECT_POSITION);
        }
        mSet.start();
    }

    /**
     * Distance from the bottom of the shown area to the top of the given card among those that
     * stay peeking at the bottom: the first is highest, each next one twice getOverlapGaps lower.
     */
    protected int getCollapseStartTop(int collapseShowItemCount) {
        return mCardStackView.getOverlapGaps() * 2 * (mCardStackView.getNumBottomShow() - collapseShowItemCount);
    }

    protected abstract void itemExpandAnimatorSet(CardStackView.ViewHolder holder, int offsetY);

    protected abstract void itemCollapseAnimatorSet(CardStackView.ViewHolder holder);
}
