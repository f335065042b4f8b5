/*
 * Shows main menu cards, one per pass type, each with an icon, a type name and a count. The name
 * and count are both tinted with the type's color. Binding goes through
 * menuViewholfer.setItemMenu. Tapping a card sends its MainmenuPassType to OnClickitemMenucard,
 * which decides what happens next.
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
import co.norvirel.mywallet.model.MainmenuPassType;

import java.util.List;

public class MauinmenuCardAdapter extends RecyclerView.Adapter<MauinmenuCardAdapter.menuViewholfer> {
    private Context context;
    private List<MainmenuPassType> mainmenuPassTypeList;
    private  OnClickitemMenucard onClickitemMenucard;

    public MauinmenuCardAdapter(Context context, List<MainmenuPassType> mainmenuPassTypeList,OnClickitemMenucard onClickitemMenucard) {
        this.context = context;
        this.mainmenuPassTypeList = mainmenuPassTypeList;
        this.onClickitemMenucard = onClickitemMenucard;
    }

    @NonNull
    @Override
    public menuViewholfer onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View iteView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mainmenu,parent,false);
        return new menuViewholfer(iteView) ;
    }

    @Override
    public void onBindViewHolder(@NonNull menuViewholfer holder,final int position) {
        holder.setItemMenu(mainmenuPassTypeList.get(position));

        // Each bind replaces the listener, so the click sends the pass type at this card's current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickitemMenucard.onClickitem(mainmenuPassTypeList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mainmenuPassTypeList.size();
    }

    public class menuViewholfer extends RecyclerView.ViewHolder {
        private ImageView image_icon_type;
        private TextView text_type_name,text_rype_number;

        public menuViewholfer(@NonNull View itemView) {
            super(itemView);
            image_icon_type = itemView.findViewById(R.id.image_icon_type);
            text_type_name = itemView.findViewById(R.id.text_type_name);
            text_rype_number = itemView.findViewById(R.id.text_rype_number);
        }
        public  void setItemMenu(MainmenuPassType menuType){
            // Icon and color are resource ids from the model. ContextCompat resolves the color id
            // to a color value against the adapter's context.
            image_icon_type.setImageResource(menuType.getIcon());
            text_type_name.setText(menuType.getNameType());
            text_type_name.setTextColor(ContextCompat.getColor(context,menuType.getColor()));
            // A zero count shows as empty text rather than "0", while a count of 3 shows "3".
            // Setting "" on the zero path also clears a number left over on a recycled card.
            if(menuType.getNumber() == 0)
            {
                text_rype_number.setText("");
            }else {
                text_rype_number.setText(String.valueOf(menuType.getNumber()));
            }
            text_rype_number.setTextColor(ContextCompat.getColor(context,menuType.getColor()));
        }
    }

    public  interface  OnClickitemMenucard{
        void onClickitem(MainmenuPassType mainmenuPassType);
    }
}
