/*
 * Shows a list of detection options, each row with an icon, a name taken from a string resource
 * and an on/off switch. onBindViewHolder fills each recycled row through
 * DetectionViewHolder.setDetectionItem. It then wires the switch so that a user toggle reports the
 * item's name resource id and the new state to the DetectionAdapterCallback given at construction.
 * The list is kept by reference, so its current size and order decide what the RecyclerView shows.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.DetectionModel;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class DetectionAdapter extends RecyclerView.Adapter<DetectionAdapter.DetectionViewHolder>{
    private Context context;
    /**
     * Read on every bind and every toggle; the adapter itself never adds, removes or reorders
     * items.
     */
    private List<DetectionModel> detectionModelList;
    private  DetectionAdapterCallback detectionAdapterCallback;

    public DetectionAdapter(Context context, List<DetectionModel> detectionModelList, DetectionAdapterCallback detectionAdapterCallback) {
        this.context = context;
        this.detectionModelList = detectionModelList;
        this.detectionAdapterCallback = detectionAdapterCallback;
    }

    @NonNull
    @Override
    public DetectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_detection,parent,false);
        return  new DetectionViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull DetectionViewHolder holder, final int position) {
        // The listener of the row this holder showed before is dropped first, so the setChecked
        // call made while filling the row does not reach the callback.
        holder.switch_check_detevtion.setOnCheckedChangeListener(null);
        holder.setDetectionItem(detectionModelList.get(position));
        // Attached only after setDetectionItem has run, so it sees user toggles and not the
        // bind-time setChecked. The position is the one captured at bind time.
        holder.switch_check_detevtion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                detectionAdapterCallback.onDetectionAdapterCheck(detectionModelList.get(position).getDetection_name(),isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return detectionModelList.size();
    }

    public class DetectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon_detection ;
        private TextView text_name_detection;
        private SwitchButton switch_check_detevtion;
        public DetectionViewHolder(@NonNull View itemView) {
            super(itemView);
            icon_detection = itemView.findViewById(R.id.icon_detection);
            text_name_detection = itemView.findViewById(R.id.text_name_detection);
            switch_check_detevtion = itemView.findViewById(R.id.switch_check_detevtion);
        }

        /**
         * getDetection_name is used as a string resource id, so it must be a valid id in the app
         * resources. The same Integer is what the callback later receives.
         */
        public void setDetectionItem(DetectionModel detectionItem)
        {
            Resources resources = context.getResources();
            icon_detection.setImageResource(detectionItem.getIcon());
            text_name_detection.setText(resources.getString(detectionItem.getDetection_name()));
            switch_check_detevtion.setChecked(detectionItem.isDetectioon_check());
        }
    }




    public  interface  DetectionAdapterCallback{
        /**
         * name_detection is the string resource id of the row's name, not display text; isCheck is
         * the switch state after the change.
         */
        void onDetectionAdapterCheck(Integer name_detection, boolean isCheck);
    }
}
