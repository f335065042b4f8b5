package co.norvirel.mywallet.helper;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LinkifyExtra extends Linkify {
    /**
     * Parses the HTML into spans and then adds links for plain URLs, emails, phone numbers and
     * addresses, while keeping the anchors that came from the HTML markup.
     */
    public static Spanned addLinksHtmlAware(String content) {

        Spanned htmlSpanned = Html.fromHtml(content);

        /*
         * Preserve already specified links.
         */

        // looks like Linkify only processes Spannable
        Spannable contentSpannable = (Spannable) htmlSpanned;
        URLSpan[] spansArray = contentSpannable.getSpans(0,
                contentSpannable.length(), URLSpan.class);

        // store copy, since the original collection will be manipulated
        List<Pair<Integer, Integer>> spanBackups = new ArrayList<>();
            // Start and end are recorded before linkifying, because Linkify.addLinks removes
            // existing URLSpans and their positions would be lost.
            for (URLSpan span : spansArray)
                spanBackups.add(new Pair(contentSpannable.getSpanStart(span), contentSpannable.getSpanEnd(span)));

        // this call with manipulate the initial span collection
        Linkify.addLinks( contentSpannable, Linkify.ALL);

        // reset the saved spans so any duplicates are replaced
        for (int i=0; i < spansArray.length; i++)
            contentSpannable.setSpan(spansArray[i], spanBackups.get(i).first, spanBackups.get(i).second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This is the same object as contentSpannable, so the returned text carries both the
        // restored anchors and the new links.
        return htmlSpanned;
    }
}
