/*
 * Lists languages, each row showing the language name and a green Enable or red Disabled label
 * chosen from the model's enabled flag. It reuses the permission row layout and its view ids. A
 * tap anywhere on a row hands that row's LanguageModel to the OnSelectLanguageCallback. The
 * adapter keeps no selection state, so to show a new choice the caller must change the models and
 * refresh the list.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.LanguageModel;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewholder> {

    private Context context;
    private List<LanguageModel> languageModelList;
    private  OnSelectLanguageCallback onSelectLanguageCallback;

    public LanguageAdapter(Context context, List<LanguageModel> languageModelList, OnSelectLanguageCallback onSelectLanguageCallback) {
        this.context = context;
        this.languageModelList = languageModelList;
        this.onSelectLanguageCallback = onSelectLanguageCallback;
    }

    @NonNull
    @Override
    public LanguageViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the permission row layout; its two text views serve as the language name and the
        // status label.
        View iteView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_permission,parent,false);
        return new LanguageViewholder(iteView) ;
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewholder holder,final  int position) {
         holder.setItemLanguage(languageModelList.get(position));
         // Replaced on every bind, so a recycled row reports the item it now shows rather than the
         // one it showed before.
         holder.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onSelectLanguageCallback.onSelectLanguage(languageModelList.get(position));
             }
         });

    }

    @Override
    public int getItemCount() {
        return languageModelList.size();
    }

    public class LanguageViewholder extends RecyclerView.ViewHolder {
        private  TextView text_name_permission ;
        private  TextView text_check_permisson;
        public LanguageViewholder(@NonNull View itemView) {
            super(itemView);
            text_name_permission = itemView.findViewById(R.id.text_name_permission);
            text_check_permisson = itemView.findViewById(R.id.text_check_permisson);
        }
        public  void  setItemLanguage(LanguageModel model){
            text_name_permission.setText(model.getLanguageName());
            // Both branches set text and color, so a recycled row never keeps the other state's
            // color.
            if(model.isLanguageEnable()){
                text_check_permisson.setText(context.getResources().getString(R.string.Enable));
                text_check_permisson.setTextColor(ContextCompat.getColor(context,android.R.color.holo_green_dark));
            }else{
                text_check_permisson.setText(context.getResources().getString(R.string.Disabled));
                text_check_permisson.setTextColor(ContextCompat.getColor(context,android.R.color.holo_red_dark));
            }
        }
    }

    public  interface  OnSelectLanguageCallback{
        void onSelectLanguage(LanguageModel model);
    }
}
