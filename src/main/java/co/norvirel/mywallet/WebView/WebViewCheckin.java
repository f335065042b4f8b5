/*
 * Opens a pass's check-in web page and sends it the scanned value and the pass's serial numbers.
 * onCreate reads the target URL, the scanned value, the pass id and the serial list from the
 * launching intent. It stops unless the URL's host matches the host of the pass's stored web
 * service URL, then POSTs the data as form fields. The page talks back through the JavaScript
 * bridge "MywalletApp": "close" ends the screen, and "open" may show the pass detail screen first.
 * A download hands its URL to RegisterActivity, and a page closing its window ends the activity.
 */
package co.norvirel.mywallet.WebView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.RegisterActivity;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;

import org.json.JSONArray;

public class WebViewCheckin extends AppCompatActivity {
    private AdvancedWebView webView;
    private String TAG = WebViewCheckin.class.getName();
    private AppPreference appPreference;
    private String pass_id= "" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.webview_custom);

        Bundle intent = getIntent().getExtras();
        String url_scan = intent.getString("url");
        String value_scan = intent.getString("value");
        pass_id = intent.getString("pass_id");
        // The pass's serial numbers go only to a check-in page on the host of its own web service.
        String host = Uri.parse(new DatabasePassHelper(this).SelectPass(pass_id).getWebServiceURL()).getHost();
        if (url_scan == null || host == null || !host.equals(Uri.parse(url_scan).getHost())) {
            // The return is needed because finish() does not stop onCreate; without it the rest of
            // the setup and the POST would still run.
            finish();
            return;
        }

        ArrayList<String> serailList = intent.getStringArrayList("serail_list");
        appPreference = new AppPreference(WebViewCheckin.this);
        JSONArray jsonArray = new JSONArray(serailList);
        MyLog.e("DeepLinkActivity","serailList11 "+ jsonArray);

        // Both values are percent-encoded; for example value "A 1" and serials [S1, S2] give
        // value=A%201&serial=%5B%22S1%22%2C%22S2%22%5D.
        String postData = "value=" + Uri.encode(value_scan) + "&serial=" + Uri.encode(jsonArray.toString());
        MyLog.e("DeepLinkActivity","postData"+ postData);


        webView = this.findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Replaces the whole user agent, so the page sees only the string "android".
        settings.setUserAgentString("android");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes WebAppInterface to page scripts as window.MywalletApp; only its
        // @JavascriptInterface method postMessage can be called from the page.
        webView.addJavascriptInterface(new WebAppInterface(this), "MywalletApp");
        webView.setGeolocationEnabled(true);
        WebViewClient client = new myWebClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setDownloadListener(new CustomDownloadListener());
        // Sends a POST with postData as the body; the encoded string is plain ASCII, so getBytes
        // gives the same bytes under any default charset.
        webView.postUrl(url_scan,postData.getBytes());

    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewCheckin.this);
            builder.setTitle("");
            builder.setMessage("ระบบขัดข้อง");
            builder.setNegativeButton("ปิด", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }

    public class CustomDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(WebViewCheckin.this, RegisterActivity.class);
            intent.putExtra("KEY_SCAN",url);
            startActivity(intent);
            finish();
        }
    }

    public class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            MyLog.e("DeepLinkActivity","onCloseWindow");
            finish();
        }

    }

    public class WebAppInterface {
        /**
         * Stored but not read by postMessage, which calls the outer activity directly.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Handle "close" and "open" messages from the web page */
        @JavascriptInterface
        public void postMessage(String text) {

            if (text.equals("close")){
                finish();
            }
            if (text.equals("open")) {
                String view_on_super = appPreference.getValueString("PREF_OPEN_HOMESUPER_ACTIVITY");
                // An empty preference value opens PassDetailSuperActivity for this pass before
                // finishing; any other value only finishes.
                if (view_on_super.equals("") ){
                    Intent intent = new Intent(WebViewCheckin.this, PassDetailSuperActivity.class);
                    intent.putExtra("KEY_PASS_ID",pass_id);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            MyLog.e(TAG, "canGoBack");
            webView.goBack();
        } else {
            MyLog.e(TAG, "onBackPressed");
            super.onBackPressed();
        }
    }
}
