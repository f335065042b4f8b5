package co.norvirel.mywallet.cardstack;

/**
 * Scrolls a CardStackView as a whole, kept between the top and the end of its cards.
 */
public class ScrollDelegate {

    private final CardStackView mCardStackView;

    ScrollDelegate(CardStackView cardStackView) {
        mCardStackView = cardStackView;
    }

    void scrollViewTo(int y) {
        int maxScrollY = Math.max(0, mCardStackView.computeVerticalScrollRange() - mCardStackView.getHeight());
        mCardStackView.scrollTo(0, Math.max(0, Math.min(y, maxScrollY)));
    }

    public int getViewScrollY() {
        return mCardStackView.getScrollY();
    }
}
