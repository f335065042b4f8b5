/*
 * Keeps the items of a CardStackView and tells it when to rebuild: updateData copies new items and
 * notifies the registered observer, and the view then recreates each card through getItemViewType,
 * onCreateView and bindViewHolder, in that order. Subclasses supply the card layout and binding,
 * and may override getItem and getItemCount to serve items from another list.
 */
package co.norvirel.mywallet.cardstack;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a CardStackView. widthHeader is handed through for subclasses that size their header
 * fields with it (0 when unused).
 */
public abstract class StackAdapter<T> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int widthHeader;
    /**
     * A private copy, cleared and refilled by updateData, so later changes to the caller's list
     * reach the stack only on the next updateData.
     */
    private final List<T> mData = new ArrayList<>();
    private final DataSetObservable mObservable = new DataSetObservable();

    public StackAdapter(Context context, int widthHeader) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.widthHeader = widthHeader;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public int getWidthHeader() {
        return widthHeader;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public int getItemCount() {
        return mData.size();
    }

    /**
     * All items share type 0 unless a subclass overrides this; CardStackView passes the value to
     * onCreateView.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces the items and rebuilds the cards of the stack showing them.
     */
    public void updateData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        // Runs CardStackView's observer, which removes every card, clears the selection and
        // rebuilds from the current items.
        mObservable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Goes through getItem, so an overridden getItem decides what gets bound.
     */
    void bindViewHolder(CardStackView.ViewHolder holder, int position) {
        bindView(getItem(position), position, holder);
    }

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);

    protected abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);
}
