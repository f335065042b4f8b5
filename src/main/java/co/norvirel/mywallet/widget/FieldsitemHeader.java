/*
 * Lays out a pass's header fields inside layoutFields in two phases. setViewAllFields stores the
 * container, the colors and the width p100, resets both width lists and starts CreateLayout.
 * CreateLayout and getWidthText then measure one field per pass: they inflate custom_layout, fill
 * it, add it, record the wider of its title and value, remove it and recurse with count one
 * higher. Once count reaches the field count, checkNumFields turns the measured widths into final
 * widths, and CreateLayout builds every field again with those widths and the label and foreground
 * colors. All measuring runs synchronously inside setViewAllFields, because getWidthText measures
 * the text directly instead of waiting for layout.
 */
package co.norvirel.mywallet.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassFieldsModel;

import java.util.ArrayList;
import java.util.List;

public class FieldsitemHeader {
    private static final String TAG = FieldsitemHeader.class.getName();
    
    private Context context;
    private LinearLayout layoutFields;
    /**
     * count is both the index of the next field to measure and the number of widths already in
     * list_width_count; p100 is the total width that the field widths are fitted into.
     */
    private int p100 = 0, count = 0, layout = 0,custom_layout,Labelcolor,Foregroundcolor;
    private List<PassFieldsModel> listPassFieldsModel;
    private String passType;
    /**
     * list_width_count holds one measured width per field, in field order; list_width_layout holds
     * the final widths from checkNumFields, matched to the fields by index.
     */
    private ArrayList<Integer> list_width_layout, list_width_count;

    /**
     * Inflates and adds views before it returns, so it must be called where views may be touched.
     * layoutFields ends up with FrameLayout.LayoutParams, so its parent is expected to be a
     * FrameLayout.
     */
    public void setViewAllFields(Context context, LinearLayout layoutFields, ArrayList<PassFieldsModel> listPassFieldsModel, int p100, int custom_layout,int labelColor,int foregroundColor) {
        this.context = context;
        this.layoutFields = layoutFields;
        this.listPassFieldsModel = listPassFieldsModel;
        this.p100 = p100;
        MyLog.w(TAG,"100 % : "+p100);
        this.custom_layout = custom_layout;
        this.Labelcolor = labelColor;
        this.Foregroundcolor = foregroundColor;
        list_width_count = new ArrayList<>();
        list_width_layout = new ArrayList<>();
        CreateLayout();
    }


    /**
     * Runs once per field while measuring and once more to build; each measuring call returns only
     * after the calls below it finish, so the stack grows by two frames per field.
     */
    private void CreateLayout() {
        MyLog.w(TAG,"Count : "+count+" listPassFieldsModel : "+listPassFieldsModel.size());
        // A count below the list size means some field still lacks a measured width.
        if (count < listPassFieldsModel.size()) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = mInflater.inflate(this.custom_layout, null);

            TextView text_title = layout.findViewById(R.id.text_title);
            TextView text_value = layout.findViewById(R.id.text_value);

            // getLabel() must not be null here. An empty label hides the title and sets the value
            // to 15sp before measuring, which is the same look the single-field build gives it, so
            // the recorded width matches that view.
            if(listPassFieldsModel.get(count).getLabel().equals("")){
                text_title.setVisibility(View.GONE);
                text_value.setText(listPassFieldsModel.get(count).getValue());
                text_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            }else{
                text_title.setText(listPassFieldsModel.get(count).getLabel());
                text_value.setText(listPassFieldsModel.get(count).getValue());
            }

            // The view is added only for this pass; getWidthText removes every child of
            // layoutFields afterwards, so the container is empty when the build phase starts.
            layoutFields.addView(layout);
            getWidthText(text_title, text_value);
        } else {
            // With an empty list, the width list is empty and nothing is built.
            list_width_layout = checkNumFields(listPassFieldsModel.size());
            // The width list has one entry for a single field and one entry per field otherwise,
            // so a size above 1 means two or more fields.
            if(list_width_layout!=null && list_width_layout.size()>0){
                if(list_width_layout.size()>1){
                    // Walking from the last index down adds the last field first, so the fields
                    // appear in layoutFields in reverse order, while get(i) keeps each width
                    // paired with its own field.
                    for (int i = list_width_layout.size() - 1; i >= 0; i--) {
                        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = mInflater.inflate(this.custom_layout, null);

                        TextView text_title = layout.findViewById(R.id.text_title);
                        TextView text_value = layout.findViewById(R.id.text_value);

                        // Labels are shown uppercased here, though they were measured as written.
                        text_title.setText(listPassFieldsModel.get(i).getLabel().toUpperCase());
                        text_title.setTextColor(Labelcolor);
                        text_title.setGravity(PassHelper.getTextAlignment(listPassFieldsModel.get(i).getTextAlignment()));

                        text_value.setText(listPassFieldsModel.get(i).getValue());
                        text_value.setTextColor(Foregroundcolor);
                        text_value.setGravity(PassHelper.getTextAlignment(listPassFieldsModel.get(i).getTextAlignment()));

                        layoutFields.addView(layout);
                        // The inflated view has no layout params until addView gives it the
                        // parent's defaults, so addView must come before getLayoutParams or param1
                        // would be null.
                        ViewGroup.LayoutParams param1 = layout.getLayoutParams();
                        param1.width = list_width_layout.get(i);
                        layout.setLayoutParams(param1);
                    }

                    // These params right-align layoutFields in its parent and replace whatever
                    // params it had.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.RIGHT;
                    // getWidth() is 0 until layoutFields has been laid out, so on a first build
                    // the width stays WRAP_CONTENT; it is capped at p100 only when an earlier
                    // layout left it wider.
                    if(layoutFields.getWidth()>p100)
                        param.width = p100;
                    layoutFields.setLayoutParams(param);
                } else{
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = mInflater.inflate(this.custom_layout, null);

                    TextView text_title = layout.findViewById(R.id.text_title);
                    TextView text_value = layout.findViewById(R.id.text_value);
                    if(listPassFieldsModel.get(0).getLabel().equals("")){
                        text_title.setVisibility(View.GONE);

                        text_value.setText(listPassFieldsModel.get(0).getValue());
                        text_value.setTextColor(Foregroundcolor);
                        text_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        text_value.setGravity(PassHelper.getTextAlignment(listPassFieldsModel.get(0).getTextAlignment()));
                    }else{
                        text_title.setText(listPassFieldsModel.get(0).getLabel().toUpperCase());
                        text_title.setTextColor(Labelcolor);
                        text_title.setGravity(PassHelper.getTextAlignment(listPassFieldsModel.get(0).getTextAlignment()));

                        text_value.setText(listPassFieldsModel.get(0).getValue());
                        text_value.setTextColor(Foregroundcolor);
                        text_value.setGravity(PassHelper.getTextAlignment(listPassFieldsModel.get(0).getTextAlignment()));
                    }



                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The field gets the smaller of its measured width and p100, the single entry
                    // from Sizeof1Field: with p100 = 1000, a measured 1200 gives 1000 and a
                    // measured 400 gives 400.
                    if (list_width_count.get(0) > list_width_layout.get(0))
                        params.width = list_width_layout.get(0);
                    else
                        params.width = list_width_count.get(0);
                    params.gravity = Gravity.RIGHT;

                    layout.setLayoutParams(params);
                    layoutFields.addView(layout);

                    // FILL_PARENT is overridden by the width set just below, so layoutFields
                    // shrinks to the width of its one field and sits at the right.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    if (list_width_count.get(0) > list_width_layout.get(0))
                        param.width = list_width_layout.get(0);
                    else
                        param.width = list_width_count.get(0);
                    param.gravity = Gravity.RIGHT;
                    layoutFields.setLayoutParams(param);
                }
            }
        }
    }

    /**
     * measure(0, 0) passes MeasureSpec UNSPECIFIED for both sides, so each TextView reports the
     * width its text wants with no limit. The wider of the two is kept: a title of 120 and a value
     * of 340 record 340.
     */
    private void getWidthText(TextView text_title, TextView text_value) {
        text_title.measure(0, 0);
        text_value.measure(0, 0);
        MyLog.w(TAG,"text_title  : "+text_title.getMeasuredWidth()+" text_value : "+text_value.getMeasuredWidth());
        if (text_title.getMeasuredWidth() > text_value.getMeasuredWidth()) {
            list_width_count.add(text_title.getMeasuredWidth());
        } else {
            list_width_count.add(text_value.getMeasuredWidth());
        }
        // count has not been incremented yet, so get(count) reads the entry just added.
        MyLog.w(TAG,"Width : "+String.valueOf(list_width_count.get(count)));

        // Clearing the container and then incrementing count before the recursive call moves
        // measuring on to the next field; without the increment, CreateLayout would measure the
        // same field forever.
        layoutFields.removeAllViews();
        count++;
        CreateLayout();
    }

    /**
     * Only 1 and 2 have their own rules; 0 fields and 3 or more fields go to Sizeof3Fields.
     */
    private ArrayList<Integer> checkNumFields(int n) {
        ArrayList<Integer> listWidth = null;
        switch (n) {
            case 1:
                listWidth = Sizeof1Field();
                break;
            case 2:
                listWidth = Sizeof2Fields();
                break;
            default:
                listWidth = Sizeof3Fields();
                break;
        }
        return listWidth;
    }

    /**
     * Returns p100 whatever was measured; the single-field build then takes the smaller of this
     * value and the measured width.
     */
    private ArrayList<Integer> Sizeof1Field() {
        ArrayList<Integer> listWidth = new ArrayList<>();
        listWidth.add(p100);
        return listWidth;
    }

    private ArrayList<Integer> Sizeof2Fields() {
        ArrayList<Integer> listWidth = new ArrayList<>();
        int sum = 0;
        for (int width : list_width_count)
            sum += width;

        // When the measured widths together stay under p100, both are kept: 300 and 400 with p100
        // = 1000 give 300 and 400.
        if(sum < this.p100){
            for (int i = 0; i < list_width_count.size(); i++)
                listWidth.add(list_width_count.get(i));
        }else{
            // This branch runs when the natural widths fill p100. The threshold is t = (p100 / 10)
            // * 2, which is 200 for p100 = 1000. If either width is below t, both keep their
            // natural widths. If both reach t, the first keeps its width, up to p100 - t, and the
            // second gets the rest: for p100 = 1000, widths 700 and 500 become 700 and 300, and
            // 1000 and 500 become 800 and 200. When the second equals
            // t exactly, the second keeps its width instead, or both get p100 / 2 if the first
            // also equals t.
            if (list_width_count.get(0) >= (this.p100 / 10) * 2 && list_width_count.get(1) >= (this.p100 / 10) * 2) {
                if (list_width_count.get(0) >= (this.p100 / 10) * 2 && list_width_count.get(1) <= (this.p100 / 10) * 2) {
                    if (list_width_count.get(0) <= (this.p100 / 10) * 2 && list_width_count.get(1) >= (this.p100 / 10) * 2) {
                        listWidth.add(this.p100 / 2);
                        listWidth.add(this.p100 / 2);
                    } else {
                        listWidth.add(this.p100 - list_width_count.get(1));
                        listWidth.add(list_width_count.get(1));
                    }
                } else {
                    int first = Math.min(list_width_count.get(0), this.p100 - (this.p100 / 10) * 2);
                    listWidth.add(first);
                    listWidth.add(this.p100 - first);
                }
            } else {
                listWidth.add(list_width_count.get(0));
                listWidth.add(list_width_count.get(1));
            }
        }
        return listWidth;
    }

    /**
     * Used for zero fields and for three or more, and it returns one entry per measured width, so
     * its length always matches list_width_count.
     */
    private ArrayList<Integer> Sizeof3Fields() {
        ArrayList<Integer> listWidth = new ArrayList<>();
        int sum = 0;
        for (int width : list_width_count)
            sum += width;
        MyLog.w(TAG,"Sum all : "+sum+" p100 : "+this.p100);
        if(sum < this.p100){
            for (int i = 0; i < list_width_count.size(); i++)
                listWidth.add(list_width_count.get(i));
        }else{
            // Each field gets p100 / 3 however many fields there are: with p100 = 1000, every
            // entry is 333.
            for (int i = 0; i < list_width_count.size(); i++)
                listWidth.add(this.p100 / 3);
        }
        return listWidth;
    }

    private PassFieldsModel getPassNull() {
        PassFieldsModel passFieldsModel = new PassFieldsModel();
        passFieldsModel.setChangeMessage("");
        passFieldsModel.setFields_id(0);
        passFieldsModel.setKey("");
        passFieldsModel.setLabel("");
        passFieldsModel.setTextAlignment("");
        passFieldsModel.setValue("");
        return passFieldsModel;
    }

    // Width as a percentage of the full width p100
    private int CalLayout(int width) {
        return (int) ((float) width * 100) / p100;
    }

    private int CalPercent(int percent) {
        return ((100 - percent) / 100) * p100;
    }
}
