/*
 * RecyclerView adapter for the fields on the back of a pass, each shown as a label and a value.
 * The value is shown as HTML, with newlines turned into line breaks. Each link in it is swapped
 * for a span that asks the user which app should open the URL. Both texts use the same back-field
 * color resource.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.PassFieldsModel;

import java.util.List;

/**
 * <h1>Back Field Adapter<h1>
 * <p>
 * The class BackFieldAdapter
 */
public class BackFieldAdapter extends RecyclerView.Adapter<BackFieldAdapter.BackFieldViewHolder> {
    private final static String TAG = BackFieldAdapter.class.getName();
    private Context context;
    private List<PassFieldsModel> passFieldsModelList;

    /**
     * Constructor context and passFieldsModelList
     *
     * @param context              context
     * @param passFieldsModelList fields to show
     */
    public BackFieldAdapter(Context context, List<PassFieldsModel> passFieldsModelList) {
        this.context = context;
        // The list is kept by reference, so later changes to it show only after the adapter is
        // notified.
        this.passFieldsModelList = passFieldsModelList;
    }

    @NonNull
    @Override
    public BackFieldViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_pass_back_field, viewGroup, false);
        return new BackFieldViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BackFieldViewHolder backFieldViewHolder, int i) {
        backFieldViewHolder.setBackField(passFieldsModelList.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == passFieldsModelList) ? 0 : passFieldsModelList.size();
    }

    public class BackFieldViewHolder extends RecyclerView.ViewHolder {
        private TextView titleLabel;
        private TextView descLabel;

        public BackFieldViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.titleLabel);
            descLabel = itemView.findViewById(R.id.descLabel);
        }

        public void setBackField(PassFieldsModel passFieldsModel) {
            titleLabel.setText(passFieldsModel.getLabel());
            titleLabel.setTextColor(ContextCompat.getColor(context, R.color.text_color_back_field));
            // Html.fromHtml treats a raw newline as plain whitespace, so each one becomes <br>;
            // for example "Line1\nLine2" gives "Line1<br>Line2".
            String value = passFieldsModel.getValue().replace("\n", "<br>");
            setTextViewHTML(descLabel, value);
            descLabel.setTextColor(ContextCompat.getColor(context, R.color.text_color_back_field));

        }

        /**
         * To make stringHtml was clickable in textView
         *
         * @param textView   textView in xml
         * @param stringHtml string html
         */
        protected void setTextViewHTML(TextView textView, String stringHtml) {
            // Html.fromHtml turns each <a href> tag into a URLSpan, which the loop below replaces.
            CharSequence sequence = Html.fromHtml(stringHtml);

            SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = builder.getSpans(0, sequence.length(), URLSpan.class);

            for (URLSpan span : urls) {
                makeLinkClickable(builder, span);
            }
            textView.setText(builder);
            // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans,
            // and the links would not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * To make link of string html was clickable
         *
         * @param strBuilder strBuilder
         * @param span       URLSpan
         */
        protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
            // The new span reuses the link's start, end and flags. Removing the URLSpan afterwards
            // leaves only the new span on that text, so a tap goes through the chooser.
            try {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                int flags = strBuilder.getSpanFlags(span);
                ClickableSpan clickable = new ClickableSpan() {
                    public void onClick(View view) {
                        MyLog.w(TAG, "URL : " + span.getURL());

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(span.getURL()));
                        // Wrapped in a chooser so the user picks the app each time instead of a
                        // default handler.
                        context.startActivity(Intent.createChooser(browserIntent, "Open with"));
                    }
                };
                strBuilder.setSpan(clickable, start, end, flags);
                strBuilder.removeSpan(span);
            } catch (Exception e) {
                // If building the span fails, the original URLSpan is left in place and the error
                // is only printed.
                e.printStackTrace();
            }
        }
    }
}
