/*
 * Shows a row of title and description pairs, upper-casing each title and rendering each
 * description from HTML with clickable links. With auto-scaling on, binding runs as successive
 * passes chosen by shared flags, each started by a delayed notifyDataSetChanged. The first pass
 * measures natural widths and splits the available width. The second applies those widths and
 * records the smallest description text size, which is then applied to every description. The
 * third fits the description widths for one or two items. Callers set the layout id and add items
 * before the list is laid out.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.Auxiliary;

import java.util.ArrayList;

public class SecondaryAdapter extends RecyclerView.Adapter<SecondaryAdapter.ViewHolder> {

    private static final String TAG = SecondaryAdapter.class.getName();

    private Context context = null;
    /**
     * Layout resource inflated for every row; it must contain titleLabel and descLabel and be set
     * before any view holder is created.
     */
    private int viewId = 0;
    private int titleColor = 0;
    private int descColor = 0;
    /**
     * -1 leaves multi-item rows at their inflated maximum width when auto-scale is off.
     */
    private int maxItemWidth = -1;
    /**
     * Created lazily by addItem; while null the adapter reports zero items.
     */
    private ArrayList<Auxiliary> dataList = null;

    /**
     * Space left for items: the parent's measured width minus border padding and per-item padding,
     * recomputed whenever a view holder is created.
     */
    private int parentWidth = 0;
    /**
     * Becomes true when the first pass reaches the last item, selecting the second pass on the
     * next bind.
     */
    private boolean isAllLoaded = false;
    private int maxWidth = 0;
    private int maxWidthIndex = 0;
    private int maxWidthDesc = 0;
    private int maxWidthDescIndex = 0;
    /**
     * Sum of the natural widths from the first pass, replaced by the total of assigned widths
     * after a proportional split.
     */
    private int sumWidth = 0;
    private int divideWidth = 0;
    private boolean autoScale = false;

    private float fontSize = 0f;
    /**
     * Smallest description text size in pixels seen in the second pass; applied to every
     * description so all rows match.
     */
    private float minFontSize = 0f;
    private float minFontSize2 = 0f;
    private int scaleCount = 0;

    /**
     * Set when the second pass reaches the last item and selects the third pass from then on.
     */
    private boolean isFontScaled = false;
    private boolean isFontScaled2 = false;
    private boolean isTwoItemFontScaled = false;

    /**
     * When false, the border padding is not subtracted from the available width.
     */
    private boolean hasPadding = true;

    public SecondaryAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // getDimension yields float pixels, truncated before doubling for both sides; for example
        // 7.6 becomes 7, so 14 pixels.
        int padding = ((int) context.getResources().getDimension(R.dimen.item_pass_border_padding)) * 2;
        // Per-item padding on both sides times the item count, so items must already be added; for
        // example 4 pixels and 3 items give 24.
        int itemPadding = (((int) context.getResources().getDimension(R.dimen.item_pass_secondary_padding)) * 2) * dataList.size();

        // For example 1080 measured, minus 14 and 24, leaves 1042 pixels.
        parentWidth = viewGroup.getMeasuredWidth();

        MyLog.w(TAG, "parentWidth : " + parentWidth);
        MyLog.w(TAG, "itemPadding : " + itemPadding);
        MyLog.w(TAG, "padding : " + padding);

        if (hasPadding) {
            parentWidth -= padding;
        }

        parentWidth -= itemPadding;

        View view = LayoutInflater.from(context).inflate(viewId, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        Auxiliary item = dataList.get(position);

        if (item != null) {
            viewHolder.titleLabel.setTextColor(titleColor);
            viewHolder.titleLabel.setGravity(item.getAlignment());
            viewHolder.titleLabel.setText(item.getTitle().toUpperCase());

            // Plain line breaks are collapsed by HTML parsing, so they become <br> tags to
            // survive.
            String htmlString = item.getDesc().replace("\n", "<br>");
            Spanned spanned;
            // The two-argument form exists from API 24; older releases only have the
            // single-argument one.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(htmlString);
            }

            viewHolder.descLabel.setText(spanned);
            viewHolder.descLabel.setTextColor(descColor);
            viewHolder.descLabel.setGravity(item.getAlignment());
            viewHolder.descLabel.setMovementMethod(LinkMovementMethod.getInstance());

            if (autoScale) {

                // Layout runs in passes: measure widths, then apply them, then adjust the font size
                if (!isFontScaled2) {
                    if (isFontScaled) {

                        // measure(0, 0) passes an UNSPECIFIED spec, so each label is measured at
                        // its natural width.
                        viewHolder.titleLabel.measure(0, 0);
                        viewHolder.descLabel.measure(0, 0);

                        if (dataList.size() == 2) {
                            Auxiliary auxiliary1 = dataList.get(0);
                            Auxiliary auxiliary2 = dataList.get(1);

                            MyLog.w(TAG, "auxiliary1 : " + auxiliary1.getWidth());
                            MyLog.w(TAG, "auxiliary2 : " + auxiliary2.getWidth());

                            // With two items, the first description gets whatever the second
                            // item's stored width leaves; for example 1000 minus 400 gives 600.
                            if (position == 0) {
                                viewHolder.descLabel.setWidth(parentWidth - auxiliary2.getWidth());
                            }

                        } else if (dataList.size() == 1) {
                            Auxiliary auxiliary1 = dataList.get(0);
                            viewHolder.descLabel.setWidth(auxiliary1.getWidth());
                        }

                        float textSize = viewHolder.descLabel.getTextSize();

                        // Tracks the smallest description text size seen in this pass; 0 means
                        // none recorded yet.
                        if (minFontSize2 == 0f || minFontSize2 > textSize) {
                            minFontSize2 = textSize;
                        }

                    } else if (isAllLoaded) {
                        // Second pass: apply the width chosen in the first pass to both labels.
                        int xWidth = item.getWidth();

                        viewHolder.titleLabel.setWidth(xWidth);
                        viewHolder.descLabel.setWidth(xWidth);

                        viewHolder.titleLabel.measure(0, 0);
                        viewHolder.descLabel.measure(0, 0);

                        float textSize = viewHolder.descLabel.getTextSize();

                        if (minFontSize == 0f || minFontSize > textSize) {
                            minFontSize = textSize;
                        }

                        // The delayed post defers the rebind until binding ends, because
                        // RecyclerView rejects notifyDataSetChanged while it computes a layout.
                        if (position == dataList.size() - 1) {
                            isFontScaled = true;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 100);

                        }

                    } else {
                        // First pass: measure, record widths on the item and cap each at an equal
                        // share.
                        int xWidth;
                        viewHolder.titleLabel.measure(0, 0);
                        viewHolder.descLabel.measure(0, 0);

                        int titleWidth = viewHolder.titleLabel.getMeasuredWidth();
                        int descWidth = viewHolder.descLabel.getMeasuredWidth();

                        // An item's natural width is the wider of its title and description.
                        if (titleWidth > descWidth)
                            xWidth = titleWidth;
                        else
                            xWidth = descWidth;

                        item.setTitleWidth(titleWidth);
                        item.setActualWidth(xWidth);

                        sumWidth += xWidth;

                        if (xWidth > maxWidth) {
                            maxWidth = xWidth;
                            maxWidthIndex = position;
                        }

                        if (descWidth > maxWidthDesc) {
                            maxWidthDesc = descWidth;
                            maxWidthDescIndex = position;
                        }

                        // Integer equal share; for example 900 pixels and 3 items give 300, so a
                        // natural 420 is clipped to 300.
                        int average = parentWidth / dataList.size();
                        if (xWidth > average) {
                            xWidth = average;
                        }

                        viewHolder.titleLabel.setWidth(xWidth);
                        viewHolder.descLabel.setWidth(xWidth);

                        item.setWidth(xWidth);

                        // Reaching the last position ends the first pass; sumWidth holds the items
                        // bound so far.
                        if (position == dataList.size() - 1) {

                            int remaining = parentWidth - sumWidth;

                            if (remaining > 0) {
                                isAllLoaded = true;

                                if (dataList.size() == 1) {
                                    divideWidth = 0;
                                } else {
                                    divideWidth = remaining / dataList.size();
                                }

                            } else {
                                divideWidth = 0;
                                isAllLoaded = true;
                            }

                            int tempWidth;
                            int totalWidth = 0;
                            // With one or two items, the equal-share caps set above are kept.
                            if (dataList.size() > 2) {

                                // Share the parent width in proportion to each item's measured width,
                                // never narrower than its title and never past the parent width
                                for (int i = 0; i < dataList.size(); i++) {
                                    Auxiliary auxiliary = dataList.get(i);
                                    int titleWidth2;

                                    // Example with natural widths 200, 300, 500 (sum 1000) and 900
                                    // available: 180, 270 and 450. A 220-pixel first title raises
                                    // 180 to 220, and the running total then caps the last at 900
                                    // minus 490, giving 410.
                                    tempWidth = (int) ((((double) auxiliary.getActualWidth() / sumWidth) * parentWidth));

                                    titleWidth2 = auxiliary.getTitleWidth();

                                    if (titleWidth2 > tempWidth) {
                                        tempWidth = titleWidth2;
                                    }

                                    if (totalWidth + tempWidth > parentWidth) {
                                        tempWidth = parentWidth - totalWidth;
                                    }

                                    totalWidth += tempWidth;

                                    auxiliary.setWidth(tempWidth);
                                }

                                // Keeps sumWidth equal to the widths actually assigned.
                                sumWidth = totalWidth;
                            }

                            // Rebinds so every row enters the second pass.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 100);

                        }

                    }

                }

                // minFontSize is in pixels, and 0 until a size has been recorded.
                if (minFontSize > 0f)
                    viewHolder.descLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, minFontSize);
            } else {
                // With auto-scale off, a single item is capped by a fixed dimension instead of
                // maxItemWidth.
                if (dataList.size() == 1) {
                    int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.item_pass_header_field_max_width3);
                    viewHolder.titleLabel.setMaxWidth(maxWidth);
                    viewHolder.descLabel.setMaxWidth(maxWidth);
                } else {
                    if (maxItemWidth != -1) {
                        viewHolder.titleLabel.setMaxWidth(maxItemWidth);
                        viewHolder.descLabel.setMaxWidth(maxItemWidth);
                    }
                }
            }

        }


    }

    @Override
    public int getItemCount() {
        // A list that was never created counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returns the raw item; an out-of-range position makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return dataList.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleLabel;
        public TextView descLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            titleLabel = itemView.findViewById(R.id.titleLabel);
            descLabel = itemView.findViewById(R.id.descLabel);
            // Link clicks work from creation; onBindViewHolder sets the same movement method
            // again.
            descLabel.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Neither adding nor clearing notifies the adapter, so the caller must do so after changing
     * the list.
     */
    public void addItem(Auxiliary item) {

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        dataList.add(item);
    }

    /**
     * position must lie from 0 to the current size, or ArrayList throws IndexOutOfBoundsException.
     */
    public void addItem(Auxiliary item, int position) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        dataList.add(position, item);
    }

    /**
     * Empties only the items; pass flags, sums and recorded font sizes stay as they were.
     */
    public void clear() {
        if (dataList != null)
            dataList.clear();
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescColor(int descColor) {
        this.descColor = descColor;
    }

    public void setMaxItemWidth(int maxItemWidth) {
        this.maxItemWidth = maxItemWidth;
    }

    /**
     * Chooses between the multi-pass sizing and the fixed maximum widths on each bind.
     */
    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public void setHasPadding(boolean hasPadding) {
        this.hasPadding = hasPadding;
    }
}
