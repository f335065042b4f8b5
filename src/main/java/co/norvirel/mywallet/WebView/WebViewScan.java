/*
 * Shows a scanned URL in a WebView under a toolbar with an up arrow. onCreate may add a query flag
 * to the URL for two host fragments, then loads it. Links that start with "https" stay in the
 * WebView; any other link is parsed as an intent URI and launched as a browsable activity, closing
 * this screen on success. A download passes its URL to RegisterActivity with a DOWNLOAD flag and
 * closes the screen. Both back and the up arrow step through page history first.
 */
package co.norvirel.mywallet.WebView;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.RegisterActivity;
import co.norvirel.mywallet.Util.MyLog;

import java.net.URISyntaxException;

public class WebViewScan extends AppCompatActivity {
    private WebView webView;
    private String TAG = WebViewScan.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_custom);

        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Bundle intent = getIntent().getExtras();
        String url_scan = intent.getString("url");
        String fomated_url;
        if (url_scan.indexOf("azurewebsites.net") > 0 || url_scan.indexOf("bangkokbank.com") > 0) {
            fomated_url = url_scan + "/?Iswallet=1";
        } else {
            fomated_url = url_scan;
        }

        MyLog.e(TAG,"url_scan : " + fomated_url);
        webView = this.findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        WebViewClient client = new myWebClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setDownloadListener(new CustomDownloadListener());
        webView.loadUrl(fomated_url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class CustomDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(WebViewScan.this, RegisterActivity.class);
            intent.putExtra("KEY_SCAN",url);
            intent.putExtra("DOWNLOAD",true);
            startActivity(intent);
            finish();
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



    public class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

        }

    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewScan.this);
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
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            MyLog.w(TAG, "Webview URL : " + url);
            // Any string that starts with "https" also starts with "http", so only https links
            // reload here; http and every other scheme go to the intent branch.
            if (url.startsWith("http") && url.startsWith("https") ) {

                webview.loadUrl(url);
                return true; // then it is not handled by default action
            } else {
                try {
                    // URI_INTENT_SCHEME parses "intent:" URIs; other URIs become a view intent for
                    // that data.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector means only
                    // activities that accept browsable links can be started, whatever target the
                    // URI names.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    // finish() runs only if startActivity did not throw; on a parse error or when
                    // no app matches, the exception is printed and the user stays on the current
                    // page.
                    finish();
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Otherwise allow the OS to handle it
            }



            // Returning true in every case means the WebView never loads a link by itself.
            return true;
        }
    }
}
