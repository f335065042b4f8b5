/*
 * Drives a navigation menu list in which each row shows an icon, a title and an optional badge
 * count. The row at selectedPosition uses the selected color and icon. The owner configures the
 * adapter before use: setViewId picks the row layout, the two color setters give strings for
 * Color.parseColor, and setOnClickListener supplies one shared row click handler. Items are added
 * with addItem. Each bound row stores its position as the view tag, so the shared handler can tell
 * which row was tapped.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.NavMenu;

import java.util.ArrayList;

public class NavMenuAdapter extends RecyclerView.Adapter<NavMenuAdapter.ViewHolder> {

    private Context context = null;
    /**
     * Row layout resource; it must be set through setViewId before the first row is created.
     */
    private int viewId = 0;
    private ArrayList<NavMenu> dataList = null;
    /**
     * -1 means no row is drawn as selected.
     */
    private int selectedPosition = -1;

    /**
     * Read when each ViewHolder is built, so it must be set before rows are created. A later
     * setOnClickListener call does not reach rows that already exist.
     */
    private View.OnClickListener onClickListener = null;
    private String selectedTitleColor;
    private String normalTitleColor;

    public NavMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(viewId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NavMenu navMenu =  dataList.get(position);

        // Both color strings must be set before binding, in a form Color.parseColor accepts such
        // as "#FF0000". parseColor throws IllegalArgumentException on an unknown format.
        int textColor = Color.parseColor(normalTitleColor);
        int iconId = navMenu.getNormalIconId();

        if (selectedPosition == position) {
            textColor = Color.parseColor(selectedTitleColor);
            iconId = navMenu.getSelectedIconId();
        }

        holder.iconImage.setImageResource(iconId);

        holder.titleLabel.setText(navMenu.getTitle());
        holder.titleLabel.setTextColor(textColor);

        String badgeTitle = "";
        // A badge of 0 shows empty text and clears the label; a badge of 5 shows "5".
        if (navMenu.getBadge() != 0) {
            badgeTitle = String.valueOf(navMenu.getBadge());
        }
        holder.badgeLabel.setText(badgeTitle);


        // The tag lets the shared click listener read which row was tapped, for example through
        // (int) view.getTag().
        holder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        int count = 0;

        if (dataList != null) {
            count = dataList.size();
        }
        // A list never created by addItem counts as empty, so the RecyclerView shows no rows.
        if (this.dataList == null) {
            count = 0;
        } else {
            count = dataList.size();
        }
        return count;
    }


    public Object getItem(int position) {
        return dataList.get(position);
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void addItem(NavMenu item) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<NavMenu>();
        }
        this.dataList.add(item);
    }

    public void changeItemTitle(int position, String title) {
        // A position at or past the end, or a missing list, is ignored. Only the model changes,
        // and the row redraws once the RecyclerView is notified, which this method does not do.
        if (this.dataList != null && position < this.dataList.size()) {
            this.dataList.get(position).setTitle(title);
        }
    }

    public void changeItemBadge(int position, int badge) {
        if (this.dataList != null && position < this.dataList.size()) {
            this.dataList.get(position).setBadge(badge);
        }

    }

    public void clear() {
        if (this.dataList != null) {
            this.dataList.clear();
        }
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView iconImage;
        public TextView titleLabel;
        public TextView badgeLabel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iconImage);
            titleLabel = itemView.findViewById(R.id.titleLabel);
            badgeLabel = itemView.findViewById(R.id.badgeLabel);

            itemView.setOnClickListener(onClickListener);
        }
    }

    public void setNormalTitleColor(String normalTitleColor) {
        this.normalTitleColor = normalTitleColor;
    }

    public void setSelectedTitleColor(String selectedTitleColor) {
        this.selectedTitleColor = selectedTitleColor;
    }

    /**
     * Only stores the index; the old and new rows show the change after they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
