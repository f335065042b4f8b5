/*
 * Lists sort options, each row showing an icon, a name and a colored label taken from its
 * SortPassModel. Tapping a row passes that option's SQL sort string to the callback given at
 * construction. The list is held as supplied, and its size is the item count.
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
import co.norvirel.mywallet.model.SortPassModel;

import java.util.List;

public class SortpassAdapter extends RecyclerView.Adapter<SortpassAdapter.sortViewHolder> {
   private Context context;
   private List<SortPassModel> sortPassNodelList;
   private OnSelectsortPass onSelectsortPass;


  /**
   * Callback that receives the SQL sort string of the tapped option.
   */
  public interface OnSelectsortPass{
    void onSekectSort(String sortSql);
   }

    public SortpassAdapter(Context context, List<SortPassModel> sortPassNodelList,OnSelectsortPass onSelectsortPass) {
        this.context = context;
        this.sortPassNodelList = sortPassNodelList;
        this.onSelectsortPass=onSelectsortPass;
    }

    @NonNull
    @Override
    public sortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each row is inflated from a fixed layout with the icon and text views the holder looks
        // up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_sort_list, parent, false);

        return new sortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull sortViewHolder holder, final int position) {
     holder.setItemSort(context,sortPassNodelList.get(position));

     // A fresh listener is set on every bind, so a recycled row reports the option it now shows.
     holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // Looks up the option by the position captured at bind time when the click arrives.
             onSelectsortPass.onSekectSort(sortPassNodelList.get(position).getSortSQL());
         }
     });

    }

    @Override
    public int getItemCount() {
        // The list must not be null; its current size is read on each call.
        return sortPassNodelList.size();
    }

    public class sortViewHolder extends RecyclerView.ViewHolder{

        private ImageView image_sort_check;
        private TextView text_sort_list;

        public sortViewHolder(@NonNull View itemView) {
            super(itemView);
            image_sort_check=itemView.findViewById(R.id.image_sort_check);
            text_sort_list=itemView.findViewById(R.id.text_sort_list);
        }



        /**
         * Fills one row: getIcon is a drawable resource id and getColor a color resource id.
         */
        public void setItemSort(Context context, SortPassModel sortPass){
              image_sort_check.setImageResource(sortPass.getIcon());
              text_sort_list.setText(sortPass.getSortName());
              // ContextCompat resolves the color resource the same way on every API level.
              text_sort_list.setTextColor(ContextCompat.getColor(context,sortPass.getColor()));
        }
    }
}
