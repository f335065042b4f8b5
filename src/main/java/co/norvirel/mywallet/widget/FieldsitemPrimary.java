/*
 * Lays out a pass's primary fields inside layoutFields by first measuring each field's laid-out
 * width and then rebuilding all fields with fitted widths. CreateLayout inflates custom_layout for
 * the field at index count and adds it, and getWidthText posts a Runnable that records the view's
 * width, clears layoutFields, advances count and calls CreateLayout again. Measuring is therefore
 * asynchronous: setViewAllFields returns after the first field is added, and the build happens on
 * a later turn of the main thread's queue. When every field has a width, checkNumFields derives
 * the final widths and each field is built again, colored according to passType.
 */
package co.norvirel.mywallet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassFieldsModel;

import java.util.ArrayList;
import java.util.List;

public class FieldsitemPrimary {
    private static final String TAG = FieldsitemPrimary.class.getName();
    private Context context;
    private LinearLayout layoutFields;
    private int p100 = 0, count = 0, layout = 0, custom_layout,Labelcolor,Foregroundcolor;
    private List<PassFieldsModel> listPassFieldsModel;
    private ArrayList<Integer> list_width_layout, list_width_count;
    private String passType;

    /**
     * passType must not be null, because equals is called on it once all fields are measured.
     */
    public void setViewAllFields(Context context, LinearLayout layoutFields, List<PassFieldsModel> listPassFieldsModel, int p100, int custom_layout, int labelColor, int foregroundColor ,String passType) {
        this.context = context;
        this.layoutFields = layoutFields;
        this.listPassFieldsModel = listPassFieldsModel;
        this.p100 = p100;
        this.custom_layout = custom_layout;
        this.Labelcolor = labelColor;
        this.Foregroundcolor = foregroundColor;
        this.passType = passType;
        list_width_count = new ArrayList<>();
        list_width_layout = new ArrayList<>();
        CreateLayout();
    }


    private void CreateLayout() {
        if (count < listPassFieldsModel.size()) {
            MyLog.w(TAG,"Count : "+count);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The width recorded later is this view's width as laid out inside layoutFields, so it
            // depends on that container's size and orientation as well as on the text.
            View layout = mInflater.inflate(custom_layout, null);

            TextView text_title = layout.findViewById(R.id.text_title);
            TextView text_value = layout.findViewById(R.id.text_value);

            text_title.setText(listPassFieldsModel.get(count).getLabel());
            text_value.setText(listPassFieldsModel.get(count).getValue());

            layoutFields.addView(layout);
            getWidthText(layout);
        } else {
            // 1 to 4 fields get their own width lists; five or more share p100 equally, as four do
            // when they fill 95% or more of it.
            list_width_layout = checkNumFields(listPassFieldsModel.size());

            // list_width_count ends with one entry per field, so i indexes the field, its measured
            // width and its final width alike; with no fields the loop builds nothing.
            for (int i = 0; i < list_width_count.size(); i++) {
                MyLog.w(TAG,"list_width_count : "+i+" "+String.valueOf(list_width_count.get(i)));
                MyLog.w(TAG,"CalLayout 1 : "+CalLayout(list_width_count.get(i)));
                MyLog.w(TAG,"CalPercent 1 : "+CalPercent(70));
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = mInflater.inflate(custom_layout, null);

                TextView text_title = layout.findViewById(R.id.text_title);
                TextView text_value = layout.findViewById(R.id.text_value);

                text_title.setText(listPassFieldsModel.get(i).getLabel());
                text_value.setText(listPassFieldsModel.get(i).getValue());

                // Only these two pass types take the given label and foreground colors and each
                // field's text alignment; every other type gets white text with the layout's own
                // alignment.
                if(passType.equals("generic") || passType.equals("boardingPass")){
                    text_title.setTextColor(Labelcolor);
                    text_title.setGravity(PassHelper.getTextAlignment(listPassFieldsModel.get(i).getTextAlignment()));
                    text_value.setTextColor(Foregroundcolor);
                    text_value.setGravity(PassHelper.getTextAlignment(listPassFieldsModel.get(i).getTextAlignment()));
                }else{
                    text_title.setTextColor(ContextCompat.getColor(context,android.R.color.white));
                    text_value.setTextColor(ContextCompat.getColor(context,android.R.color.white));
                }

                layoutFields.addView(layout);
                // getLayoutParams is non-null only after addView has given the child default
                // params, so this order is required.
                ViewGroup.LayoutParams param = layout.getLayoutParams();
                param.width = list_width_layout.get(i);
                layout.setLayoutParams(param);
            }
        }
    }

    private void getWidthText(View view) {
        // getWidth() returns 0 before layout; the posted code runs later on the main thread, by
        // which time the added view has normally been laid out and has a width.
        view.post(new Runnable() {
            @Override
            public void run() {
                list_width_count.add(view.getWidth());
                layoutFields.removeAllViews();
                count++;
                CreateLayout();
            }
        });
    }

    /**
     * Five fields or more get p100 / n each, for example 166 each for six fields with p100 = 1000.
     * With no fields the loop runs zero times, so p100 / n is never evaluated with n = 0.
     */
    private ArrayList<Integer> checkNumFields(int n) {
        ArrayList<Integer> listWidth = null;
        switch (n) {
            case 1:
                listWidth = Sizeof1Field();
                break;
            case 2:
                listWidth = Sizeof2Field();
                break;
            case 3:
                listWidth = Sizeof3Field();
                break;
            case 4:
                listWidth = Sizeof4Field();
                break;
            default:
                listWidth = new ArrayList<>();
                for (int i = 0; i < n; i++)
                    listWidth.add(p100 / n);
                break;
        }
        return listWidth;
    }

    /**
     * A single field keeps its measured width.
     */
    private ArrayList<Integer> Sizeof1Field() {
        ArrayList<Integer> listWidth = new ArrayList<>();
        listWidth.add(list_width_count.get(0));
        return listWidth;
    }

    /**
     * Only the second width is used. Under 95% of p100 the first field gets the rest, so p100 =
     * 1000 with a second width of 300 gives 700 and 300; at 950 or more the first field gets 0.
     */
    private ArrayList<Integer> Sizeof2Field() {
        ArrayList<Integer> listWidth = new ArrayList<>();
        int A = list_width_count.get(1);
        if (CalLayout(A) < 95) {
            listWidth.add(p100 - list_width_count.get(1));
            listWidth.add(list_width_count.get(1));
        } else {
            listWidth.add(0);
            listWidth.add(list_width_count.get(1));
        }
        return listWidth;
    }

    private ArrayList<Integer> Sizeof3Field() {
        ArrayList<Integer> listWidth = new ArrayList<>();
        int A = list_width_count.get(0);
        int B = list_width_count.get(1);
        int C = list_width_count.get(2);
        int SUM = 0;
        for (int width : list_width_count)
            SUM += width;
        
        MyLog.w(TAG,"SUM : "+CalLayout(SUM));
        // With room to spare, A and B each get half of the spare width and C keeps its own: p100 =
        // 1000 with 200, 300 and 100 sums to 600 (60%) and gives 400, 500 and 100.
        if (CalLayout(SUM) < 95) {
            listWidth.add(A + (p100 - SUM) / 2);
            listWidth.add(B + (p100 - SUM) / 2);
            listWidth.add(C);
        } else {
            MyLog.w(TAG,"A + C < 95 : "+(p100 - (A + C)));
            // Otherwise the middle field takes what A and C leave: 300, 500 and 400 sum to 1200, A
            // + C is 70%, so the result is 300, 300 and 400.
            if (CalLayout((A + C)) < 95) {
                listWidth.add(A);
                listWidth.add(p100 - (A + C));
                listWidth.add(C);
            } else {
                // From here on A + C is at least 95% of p100, so the middle width p100 - (A + C)
                // is at most 5% of p100.
                if (CalLayout(C) < 95) {
                    listWidth.add(A);
                    listWidth.add(p100 - (A + C));
                    listWidth.add(C);
                } else {
                    MyLog.w(TAG,"100 - layout1 : "+(p100 - A));
                    // When C alone reaches 95%, the middle field gets 0 and C gets whatever A
                    // leaves; if A also reaches 95%, only C keeps a width.
                    if (CalLayout(A) < 95) {
                        listWidth.add(A);
                        listWidth.add(0);
                        listWidth.add(p100 - A);

                    } else {
                        listWidth.add(0);
                        listWidth.add(0);
                        listWidth.add(C);
                    }
                }
            }

        }
        return listWidth;
    }

    private ArrayList<Integer> Sizeof4Field() {
        ArrayList<Integer> listWidth = new ArrayList<>();
        int A = list_width_count.get(0);
        int B = list_width_count.get(1);
        int C = list_width_count.get(2);
        int D = list_width_count.get(3);
        int SUM = 0;
        for (int width : list_width_count)
            SUM += width;
        MyLog.w(TAG,"SUM : "+CalLayout(SUM));
        // Under 95%, the spare width is split in thirds onto the first three fields and D keeps
        // its own: four widths of 100 with p100 = 1000 leave 600, giving 300, 300, 300 and 100.
        if (CalLayout(SUM) < 95) {
            listWidth.add(A + (p100 - SUM) / 3);
            listWidth.add(B + (p100 - SUM) / 3);
            listWidth.add(C + (p100 - SUM) / 3);
            listWidth.add(D);
        } else {
            // At 95% or more, each of the four fields gets p100 / 4.
            for (int i = 0; i < 4; i++)
                listWidth.add(p100 / 4);
        }
        return listWidth;
    }

    // Width as a percentage of the full width p100
    private int CalLayout(int width) {
        // The float product is cast to int before the integer division, so the percentage is
        // truncated: 475 with p100 = 1000 gives 47. A p100 of 0 throws ArithmeticException.
        return (int) ((float) width * 100) / p100;
    }

    private int CalPercent(int percent) {
        return ((100 - percent) / 100) * p100;
    }
}
