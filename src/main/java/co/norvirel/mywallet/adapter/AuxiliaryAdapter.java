/*
 * Feeds a list view with rows that each show an auxiliary item's title and description. The caller
 * sets the row layout with setViewId and the two text colors, then adds items; the list is created
 * on the first addItem. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.Auxiliary;

import java.util.ArrayList;

/**
 * <h1>Auxiliary Detail Adapter</h1>
 * <p>
 * The AuxiliaryAdapter class
 */

public class AuxiliaryAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Stays 0 until setViewId; it must name a layout with titleLabel and descLabel before the
     * first row is drawn.
     */
    private int viewId = 0;
    /**
     * 0 as a color int is fully transparent, so titles and descriptions are invisible unless the
     * colors are set.
     */
    private int titleColor = 0;
    private int descColor = 0;
    private ArrayList<Auxiliary> dataList = null;

    public AuxiliaryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that was never created counts as empty.
        return (dataList == null) ? 0 : this.dataList.size();
    }

    /**
     * <p>
     * Returns the item at the given position
     * </p>
     *
     * @param i the element at the specified position
     * @return the auxiliary item
     */
    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }
    static class ViewHolder {
        public TextView titleLabel;
        public TextView descLabel;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder = null;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        if (row == null) {
            // Inflated with no parent, so the layout params of the row's root view in the XML are
            // not applied.
            row = mInflater.inflate(this.viewId, null);
            holder = new ViewHolder();
            holder.titleLabel = row.findViewById(R.id.titleLabel);
            holder.descLabel = row.findViewById(R.id.descLabel);
            // The holder is kept in the tag so a recycled row skips the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Auxiliary auxiliary = dataList.get(i);
        // All fields are set on every call because a recycled row still shows the previous item's
        // values.
        holder.titleLabel.setTextColor(titleColor);
        // The item's alignment is used as the title's gravity only; the description keeps its
        // layout gravity.
        holder.titleLabel.setGravity(auxiliary.getAlignment());
        holder.titleLabel.setText(auxiliary.getTitle());
        holder.descLabel.setText(auxiliary.getDesc());
        holder.descLabel.setTextColor(descColor);

        return row;
    }

    public void setViewId(int id) {
        this.viewId = id;
    }

    /**
     * Add item data auxiliary
     *
     * @param item the item wants to add for auxiliary
     */
    public void addItem(Auxiliary item) {
        // addItem and clear send no change notice, so a list on screen updates only after
        // notifyDataSetChanged.
        if (dataList == null)
            dataList = new ArrayList<Auxiliary>();

        dataList.add(item);
    }

    public void clear() {
        if (dataList != null)
            dataList.clear();
    }

    /**
     * Set title color
     *
     * @param titleColor color
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Set description color
     *
     * @param descColor color
     */
    public void setDescColor(int descColor) {
        this.descColor = descColor;
    }


}
