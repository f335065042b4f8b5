/*
 * Lists products for a customer, each row showing an icon loaded from a link, a short title and a
 * full title in Thai or English. The language code is fixed at construction, so a language change
 * needs a new adapter. Rows are filled by ProductionGolder.setItemProduction, and a tap on a row
 * passes its model to CallbackClickItem.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.ProductionCustomerListModel;

import com.bumptech.glide.Glide;

import java.util.List;

public class ListProductionAdapter extends RecyclerView.Adapter<ListProductionAdapter.ProductionGolder> {
    private Context context ;
    private List<ProductionCustomerListModel> productionCustomerListModels;
    private CallbackClickItem callbackClickItem;
    /**
     * Compared against "th" on each bind, so it must not be null; any other value selects the
     * English title.
     */
    private String  language;

    public ListProductionAdapter(Context context, List<ProductionCustomerListModel> productionCustomerListModels, CallbackClickItem callbackClickItem,String language) {
        this.context = context;
        this.productionCustomerListModels = productionCustomerListModels;
        this.callbackClickItem = callbackClickItem;
        this.language = language;
    }

    @NonNull
    @Override
    public ProductionGolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemviewholder = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_production_list,parent,false);
        return new ProductionGolder(itemviewholder) ;
    }

    @Override
    public void onBindViewHolder(@NonNull ProductionGolder holder, final int position) {
        holder.setItemProduction(productionCustomerListModels.get(position));
        // A fresh listener per bind ties the click to the item at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackClickItem.onClickItem(productionCustomerListModels.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return productionCustomerListModels.size();
    }

    public class ProductionGolder extends RecyclerView.ViewHolder {
        private ImageView image_list_production ;
        private TextView text_short_title;
        private  TextView text_title;

        public ProductionGolder(@NonNull View itemView) {
            super(itemView);
            image_list_production = itemView.findViewById(R.id.image_list_production);
            text_short_title = itemView.findViewById(R.id.text_short_title);
            text_title = itemView.findViewById(R.id.text_title);
        }
        public  void  setItemProduction(ProductionCustomerListModel productionItem)
        {
            // Glide loads the image from the link in the background and places it in the view when
            // done, tied to the context given to the adapter.
            Glide.with(context).load(productionItem.getIconLink()).into(image_list_production);
            text_short_title.setText(productionItem.getShortTitle());
                // Example: language "th" shows getTitleTh, while "en" or "" shows getTitleEn. The
                // short title is the same in either language.
                if(language.equals("th")){
                    text_title.setText(productionItem.getTitleTh());
                }else{
                    text_title.setText(productionItem.getTitleEn());
                }

        }

    }

    public  interface CallbackClickItem{
        void  onClickItem(ProductionCustomerListModel productionCustomerListModel);
    }
}
