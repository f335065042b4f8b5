/*
 * RecyclerView adapter that lists permissions, each with an icon, a name and a status. The status
 * reads Enable in dark green when the model's check flag is true and Disabled in dark red
 * otherwise. Tapping a row passes that row's model to the callback given to the constructor. The
 * list and callback are fixed at construction, so the list shown is the caller's own list object.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.CheckPermissionModel;

import java.util.List;

/**
 * <h1>CheckPermission Adapter<h1>
 * <p>
 * The class CheckPermissionAdapter
 */
public class CheckPermissionAdapter extends RecyclerView.Adapter<CheckPermissionAdapter.CheckPermissionViewholder> {

    private Context context;
    private List<CheckPermissionModel> checkPermissionModelList;
    private onClickItemcheckPermissionCallback onClickItemcheckPermissionCallback;

    /**
     * Constructor context, checkPermissionModelList, onClickItemcheckPermissionCallback
     * @param context
     * @param checkPermissionModelList
     * @param onClickItemcheckPermissionCallback
     */
    public CheckPermissionAdapter(Context context , List<CheckPermissionModel> checkPermissionModelList
                                        , onClickItemcheckPermissionCallback onClickItemcheckPermissionCallback){
        this.context = context;
        this.checkPermissionModelList = checkPermissionModelList;
        this.onClickItemcheckPermissionCallback = onClickItemcheckPermissionCallback;
    }

    @NonNull
    @Override
    public CheckPermissionViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_permission, parent, false);
        return new CheckPermissionViewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckPermissionViewholder viewholder, final int position) {
        final CheckPermissionModel permissionModel = checkPermissionModelList.get(position);
        viewholder.setItemCheckPermission(permissionModel);

        // A new listener is set on every bind and replaces the one a recycled row had before.
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the position captured when the row was bound, so after the list changes the
                // adapter must be notified before taps map to the right item.
                onClickItemcheckPermissionCallback.onClickItem(checkPermissionModelList.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, so changes to it show only after the adapter
        // is notified.
        return checkPermissionModelList.size();
    }

    public class CheckPermissionViewholder extends RecyclerView.ViewHolder {

        private ImageView icon_permission;
        private TextView text_name_permission;
        private TextView text_check_permisson;

        public CheckPermissionViewholder(@NonNull View itemView) {
            super(itemView);
            icon_permission = itemView.findViewById(R.id.icon_permission);
            text_name_permission = itemView.findViewById(R.id.text_name_permission);
            text_check_permisson = itemView.findViewById(R.id.text_check_permisson);
        }

        /**
         * SetItemPermission
         * @param checkPermissionModel
         */
        public void setItemCheckPermission(CheckPermissionModel checkPermissionModel){

            icon_permission.setImageResource(checkPermissionModel.getPermissionIcon());
            text_name_permission.setText(checkPermissionModel.getPermissionName());
            // The label and its color are set in both branches, so a recycled row never keeps the
            // previous item's status.
            if (checkPermissionModel.isPermissionCheck()) {
                text_check_permisson.setText(context.getResources().getString(R.string.Enable));
                text_check_permisson.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
            }else {
                text_check_permisson.setText(context.getResources().getString(R.string.Disabled));
                text_check_permisson.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }

        }
    }

    /**
     * Implemented by the screen that owns the list to react when a permission row is tapped.
     */
    public interface onClickItemcheckPermissionCallback{
        void onClickItem(CheckPermissionModel checkPermissionModel);
    }
}
