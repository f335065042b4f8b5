/*
 * Lays out up to four pass fields side by side in a LinearLayout with computed widths, in two
 * phases. First it inflates each field alone, waits for layout through View.post to record its
 * natural width, clears the container and moves on to the next field. Once every field is
 * measured, it picks widths against the target total p100 and inflates the final row. The shared
 * state (count, both width lists and the field list) is advanced by these posted callbacks, so the
 * final row appears only after several layout passes, not when setViewAllFields returns.
 */
package co.norvirel.mywallet.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassFieldsModel;

import java.util.ArrayList;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

public class Fieldsitem implements AutofitHelper.OnTextSizeChangeListener{

    private Context context;
    private LinearLayout layoutFields;
    private ArrayList<PassFieldsModel> listPassFieldsModel;
    private int custom_layout;
    /**
     * The total width the row must fill; every width rule below splits this value or compares
     * against it.
     */
    private int p100 = 0;
    private int Labelcolor,Foregroundcolor;
    /**
     * Index of the field being measured; each posted measurement increments it until it reaches
     * the list size, which switches CreateLayout to the final pass.
     */
    private int count = 0;
    private int layout = 0;
    private int maxTextLength = 0;
    /**
     * Natural widths in pixels, one per field in list order, filled by getWidthText.
     */
    private ArrayList<Integer> list_width_count ;
    /**
     * Final widths, one per entry of listPassFieldsModel after any spacer has been inserted.
     */
    private ArrayList<Integer> list_width_layout ;
    private static final String TAG = Fieldsitem.class.getName();

    public void setViewAllFields(Context mcontext, LinearLayout mlayoutFields,
                                 ArrayList<PassFieldsModel> mlistPassFieldsModel, int mp100, int mcustom_layout,
                                 int mlabelcolor, int mforegroundcolor){
        this.context = mcontext;
        this.layoutFields = mlayoutFields;
        this.listPassFieldsModel = mlistPassFieldsModel;
        this.p100 = mp100;
        this.custom_layout = mcustom_layout;
        this.Labelcolor = mlabelcolor;
        this.Foregroundcolor = mforegroundcolor;
        // Fresh width lists for this run; the measuring pass then starts at once.
        list_width_count = new ArrayList<>();
        list_width_layout = new ArrayList<>();
        CreateLayout();
    }
    private void CreateLayout(){
        if (listPassFieldsModel != null){
            // Measuring pass: one field is inflated on its own, so its width reflects only its own
            // text.
            if(count < listPassFieldsModel.size()){
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(this.custom_layout, null);
                final TextView text_title = v.findViewById(R.id.text_title);
                TextView text_value = v.findViewById(R.id.text_value);
                text_title.setText(listPassFieldsModel.get(count).getLabel());
                text_value.setText(listPassFieldsModel.get(count).getValue());
                // Fields with more than 30 characters in the label or the value are measured at
                // 10sp, so the recorded width is that of the smaller text.
                if(listPassFieldsModel.get(count).getLabel().length() > 30 || listPassFieldsModel.get(count).getValue().length() > 30){
                    text_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                    text_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                }
                if (listPassFieldsModel.get(count).getLabel().length() > this.maxTextLength) {
                    this.maxTextLength = listPassFieldsModel.get(count).getLabel().length();
                }
                if(listPassFieldsModel.get(count).getValue().length() > maxTextLength){
                    maxTextLength = listPassFieldsModel.get(count).getValue().length();
                }

                layoutFields.addView(v);
                // The width cannot be read yet, so the next step runs after layout.
                getWidthText(v);
            }else {

                // Final pass: sizes outside 1 to 4 give null and leave the container empty,
                // because the measuring pass removed every view.
                list_width_layout = checkNumFields(listPassFieldsModel.size());

                if(list_width_layout != null){
                    for(int i = 0; i < list_width_layout.size(); i++){
                        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = vi.inflate(custom_layout, null);
                        final AutofitTextView tv_fields_title = v.findViewById(R.id.text_title);
                        AutofitTextView tv_fields_value = v.findViewById(R.id.text_value);
                        // The Sizeof methods may have replaced listPassFieldsModel with a list
                        // that holds a blank spacer, so that index i here matches width i.
                        tv_fields_title.setText(listPassFieldsModel.get(i).getLabel().toUpperCase());
                        tv_fields_title.setTextColor(Labelcolor);
                        tv_fields_title.setTextAlignment(PassHelper.getTextAlignmentNew(listPassFieldsModel.get(i).getTextAlignment()));
                        tv_fields_value.setText(listPassFieldsModel.get(i).getValue());
                        tv_fields_value.setTextColor(Foregroundcolor);
                        tv_fields_value.setTextAlignment(PassHelper.getTextAlignmentNew(listPassFieldsModel.get(i).getTextAlignment()));
                        layoutFields.addView(v);
                        // Layout params exist only after addView, which is why the width is set
                        // after the view is added.
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.width = list_width_layout.get(i);
                        v.setLayoutParams(lp);
                    }
                }
            }
        }
    }
    private void getWidthText(final View v){
        // Measure the field once laid out, then go on with the next one.
        v.post(new Runnable() {
            @Override
            public void run() {
                // Recording the width, clearing the container and recursing happen in this order,
                // so each field is measured alone and the next one starts from an empty container.
                list_width_count.add(v.getWidth());
                layoutFields.removeAllViews();
                count++;
                CreateLayout();
            }
        });
    }
    private ArrayList<Integer> checkNumFields(int size){
        switch (size){
            case 1:
                return Sizeof1Field();
            case 2:
                return Sizeof2Field();
            case 3:
                return Sizeof3Field();
            case 4:
                return Sizeof4Field();
        }
        return null;
    }
    private ArrayList<Integer> Sizeof1Field(){
        ArrayList<Integer> mlist_width_layout = new ArrayList<>();
        mlist_width_layout.add(list_width_count.get(0));

        return mlist_width_layout;
    }
    private ArrayList<Integer> Sizeof2Field(){
        ArrayList<Integer> mlist_width_layout = new ArrayList<>();
        MyLog.w(TAG,"list_width_count.get(0) + list_width_count.get(1) : "+CalPercent(list_width_count.get(0))+CalLayout(list_width_count.get(1)));
        // When the fields fit inside the target, a blank middle field takes up the slack; for
        // example, p100 1000 with widths 300 and 200 gives 300, 500 and 200.
        if(list_width_count.get(0) + list_width_count.get(1) < p100){
            ArrayList<PassFieldsModel> listNew = new ArrayList<PassFieldsModel>();
            listNew.add(listPassFieldsModel.get(0));
            listNew.add(getPassNull());
            listNew.add(listPassFieldsModel.get(1));
            listPassFieldsModel = listNew;

            mlist_width_layout.add(list_width_count.get(0));

            mlist_width_layout.add(p100 - (list_width_count.get(0) + list_width_count.get(1)));
            mlist_width_layout.add(list_width_count.get(1));
        }else {
            // Otherwise the wider field gets 70 percent and the other 30, in tenths of p100: p100
            // 1000 gives 700 and 300, and p100 1005 gives 705 and 300 because p100/10 rounds down.
            if(list_width_count.get(0) > list_width_count.get(1)){
                mlist_width_layout.add(p100 - ((p100 / 10)*3));
                mlist_width_layout.add((p100 / 10)*3);
            }else {
                MyLog.w(TAG,"list_width_count.get(0) + list_width_count.get(1)");
                 mlist_width_layout.add((p100 / 10)*3);
                mlist_width_layout.add(p100 - ((p100 / 10)*3));
            }
        }
        return mlist_width_layout;
    }
    private ArrayList<Integer> Sizeof3Field(){
        ArrayList<Integer> mlist_width_layout = new ArrayList<>();
        int layout = 0;

        for (Integer integer:list_width_count){
            layout += integer;
        }
        // Prevents a division by zero in the proportional branch below.
        if (layout == 0){
            layout = 1;
        }
        // The spare room is halved between the first field and a blank spacer placed before the
        // last one; p100 1000 with widths 200, 250 and 150 gives 400, 250, 200 and 150.
        if(layout < p100){
            ArrayList<PassFieldsModel> listNew = new ArrayList<PassFieldsModel>();
            listNew.add(listPassFieldsModel.get(0));
            listNew.add(listPassFieldsModel.get(1));
            listNew.add(getPassNull());
            listNew.add(listPassFieldsModel.get(2));
            listPassFieldsModel = listNew;
            int cal = (p100 - layout)/2;
            mlist_width_layout.add(list_width_count.get(0) + cal);
            mlist_width_layout.add(list_width_count.get(1));
            mlist_width_layout.add(cal);
            mlist_width_layout.add(list_width_count.get(2));
        }else {
            MyLog.w("divide",""+list_width_count.get(0));
            // Otherwise each width is rescaled by p100 over the measured total, with its own
            // offset.
            mlist_width_layout.add(p100 * (list_width_count.get(0) - 15 ) / (layout));
            mlist_width_layout.add(p100 * (list_width_count.get(1) + 5) / (layout));
            mlist_width_layout.add(p100 * (list_width_count.get(2) + 10) / (layout));
        }

        return mlist_width_layout;
    }



    private ArrayList<Integer> Sizeof4Field(){
        ArrayList<Integer> mlist_width_layout = new ArrayList<>();
        int layout = 0;
        for (Integer integer:list_width_count){
            layout += integer;
        }
        // Below 99 percent of p100, the spare room is shared equally; p100 1000 with widths 100,
        // 150, 200 and 250 (total 700) gives 175, 225, 275 and 325.
        if(CalLayout(layout) < 99){
            mlist_width_layout.add(list_width_count.get(0) + (p100 - layout) / 4);
            mlist_width_layout.add(list_width_count.get(1) + (p100 - layout) / 4);
            mlist_width_layout.add(list_width_count.get(2) + (p100 - layout) / 4);
            mlist_width_layout.add(list_width_count.get(3) + (p100 - layout) / 4);

        }else {
            // Otherwise each of the four fields gets a quarter of p100.
            mlist_width_layout.add(p100 / 4 );
            mlist_width_layout.add(p100 / 4);
            mlist_width_layout.add(p100 / 4);
            mlist_width_layout.add(p100 / 4);
        }
        return mlist_width_layout;
    }
    /**
     * A blank field with empty strings and id 0, used as a spacer so that the final pass can
     * inflate it like a real field.
     */
    private PassFieldsModel getPassNull(){
        PassFieldsModel passFieldsModel = new PassFieldsModel();
        passFieldsModel.setChangeMessage("");
        passFieldsModel.setFields_id(0);
        passFieldsModel.setKey("");
        passFieldsModel.setLabel("");
        passFieldsModel.setTextAlignment("");
        passFieldsModel.setValue("");
        return passFieldsModel;
    }
    /**
     * Returns num as a truncated percentage of p100, so 700 of 1000 gives 70; with p100 at 0 or
     * below it returns num times 100.
     */
    private int CalLayout(int num){
        if(p100 > 0){
            return (int) (num * 100.0f ) / p100;
        }
        return (int) (num * 100.0f );
    }
    private int CalPercent(int num){
        return ((100 - num) / 100) *p100;
    }

    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {
        MyLog.e("onTextSizeChange","textSize : "+textSize+"   oldTextSize : "+oldTextSize);
    }
}
