/*
 * Stand-in for im.delight.android:webview's AdvancedWebView, which no registry here serves: a
 * WebView that can be placed in a layout and whose geolocation can be switched on. Answering a
 * page's location prompt is left to the WebChromeClient that the activity sets.
 */
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }
}
