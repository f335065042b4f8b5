/*
 * Hooks for a list adapter to handle a dragged row or a swiped-away row.
 */
package co.norvirel.mywallet.adapter;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
