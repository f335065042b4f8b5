/*
 * Turns a scanned or deep-linked pass address into a saved pass. onCreate shows a wait dialog and
 * starts a download under a timestamp id. Download success hands the folder to the JSON parser,
 * whose success callback stores the pass and opens its detail screen. A failed download instead
 * sends the address to an external browser or the in-app web view, or broadcasts it as a message
 * to the main screen. The onPause and reload flags hold navigation back until the activity is
 * resumed.
 */
package co.norvirel.mywallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.Presenter.DialogMessagePresenter;
import co.norvirel.mywallet.Presenter.DownloadPassPresenter;
import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.Presenter.Permission1Presenter;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.WebView.WebViewScan;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class RegisterActivity extends LocalizationActivity implements DownloadPassPresenter.DownloadPassPresenterCallback, PassJsonPresenter.OnPassJsonCallback, Permission1Presenter.Permission1PresenterCallback  {
    /**
     * Extra flag: when true, a failed download always opens SCAN in an external browser, skipping
     * the URL checks.
     */
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String KEY_SCAN = "KEY_SCAN";
    private DialogMessagePresenter dialogMessagePresenter;
    private DownloadPassPresenter downloadPassPresenter;

    private PassJsonPresenter passJsonPresenter;
    private DatabasePassHelper passDB;


    private List<String> serailList = new ArrayList<>();
    /**
     * onPause tracks visibility; reload records that a parsed pass is waiting to be shown, so
     * onResume can navigate then.
     */
    private boolean onPause = false;
    private boolean reload = false;
    private PassModel passModel;
    private float lat;
    private float lon;
    private List<PassModel> passModelList;
    private String SCAN;
    private String id;

    private AppPreference appPreference;
    private Permission1Presenter permission1Presenter;

    private boolean isDownload = false;

    private static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Bundle input = getIntent().getExtras();

        Uri data = getIntent().getData();
        if (input != null) {
            SCAN = input.getString(KEY_SCAN);

            isDownload = input.getBoolean(DOWNLOAD, false);
        }


        // A deep link carries the pass address in its "url" query parameter
        if (data != null && data.isHierarchical()) {
            String uri = this.getIntent().getDataString();
            // The deep link's value replaces any KEY_SCAN extra; if the link has no "url"
            // parameter, SCAN becomes null.
            SCAN = data.getQueryParameter("url");
            MyLog.e("MyApp", "Deep link clicked " + uri);
        }

        downloadPassPresenter = new DownloadPassPresenter(this);

        passJsonPresenter = new PassJsonPresenter(this);

        dialogMessagePresenter = new DialogMessagePresenter();

        passDB = new DatabasePassHelper(this);

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
        // This id names the download and is passed on to the parser, so both steps refer to the
        // same pass.
        id = dateFormat.format(date);


        MyLog.e("MyApp", "SCAN " + SCAN);


        // The dialog stays up until a success or failure callback closes it.
        dialogMessagePresenter.createDialohMessage(RegisterActivity.this, getResources().getString(R.string.message_please_wait), false);

        // Results arrive later through onDownloadPassPresenterSuccess or
        // onDownloadPassPresenterFail.
        downloadPassPresenter.onDowloadPass(RegisterActivity.this, SCAN, id);

    }

    @Override
    public void onResume() {
        super.onResume();
        onPause = false;

        // Completes navigation that onPassJsonSuccess deferred because the activity was paused.
        if (reload) {
            onReload(passModel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        onPause = true;

    }

    @Override
    public void onDownloadPassPresenterSuccess(String pathfolder, String pathfile) {

        // HH is the 24-hour clock, so 2 PM formats as 14; one timestamp fills both date arguments.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_create = simpleDateFormat.format(new Date());
        // The folder path is what gets parsed; the file path is not used here.
        passJsonPresenter.onParseJson(pathfolder, id, date_create, date_create, "", true, true, true);
    }

    @Override
    public void onDownloadPassPresenterFail(String message) {

        MyLog.e("MyApp", "onDownloadPassPresenterFail : " + message);

        Pattern p = Pattern.compile(URL_REGEX);


        if (isDownload) {
            MyLog.e("MyApp", "open outside browser");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(SCAN));
            startActivity(i);

        } else {
            if (SCAN != null) {

                if (p.matcher(SCAN).find()) {

                    if (!SCAN.startsWith("http://") && !SCAN.startsWith("https://")){
                        SCAN = "https://"+SCAN;
                    }

                    // Addresses containing "/qr/" past the first character go to an external
                    // viewer; all others load in WebViewScan.
                    if(SCAN.indexOf("/qr/") > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(SCAN));
                        startActivity(i);
                    } else {
                        Intent intent = new Intent(RegisterActivity.this, WebViewScan.class);

                        intent.putExtra("url", SCAN);

                        startActivity(intent);

                        finish();
                    }


                } else {
                    // Text that is not a URL is handed to the main screen to display as a message.
                    LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_MESSAGE").putExtra("KEY_MAIN_APP_MESSAGE", SCAN));
                }

            } else {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_MESSAGE").putExtra("KEY_MAIN_APP_MESSAGE", SCAN));
            }
        }
        // Every failure branch ends here, closing the dialog and the activity.
        dialogMessagePresenter.finishDialogMessage();

        finish();


    }


    @Override
    public void onPassJsonSuccess(PassModel passModel) {
        // Only a positive insert result counts as stored; otherwise the downloaded files are
        // removed.
        long result = passDB.InsertPass(passModel);

        // Listeners are notified whether or not the insert succeeded.
        LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(new Intent("MainApp"));
        dialogMessagePresenter.finishDialogMessage();

        if (result > 0) {

            this.passModel = passModel;

            // Starting an activity while paused is deferred; onResume replays it through the
            // reload flag.
            if (!onPause) {
                onReload(passModel);
            } else {
                reload = true;
            }

        } else {

            getFragmentManager().popBackStack();
            // Deletes the whole downloaded pass folder recursively, so a pass that was not stored
            // leaves no files behind.
            File mFile = new File(passModel.getPath_file());
            FileUtil fileUtil = new FileUtil(mFile);
            fileUtil.deleteRecursive();

            finish();
        }

    }


    private void onReload(PassModel passModel) {
        AppPreference preference = new AppPreference(RegisterActivity.this);
        permission1Presenter = new Permission1Presenter(RegisterActivity.this);

        MyLog.e("onReload", "PREF_CHECKIN_URL :" + preference.getValueString("PREF_CHECKIN_URL"));

        // Signals the main screen before the detail screen is pushed.
        removeBackstack();

        Intent intent = new Intent(RegisterActivity.this, PassDetailSuperActivity.class);
        // KEY_REGISTER tells the detail screen it was reached right after registration, with
        // location detection on.
        intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
        intent.putExtra("KEY_REGISTER", "KEY_REGISTER");
        intent.putExtra("KEY_LOCATION_DETECT", true);

        startActivity(intent);

        finish();

    }

    private void removeBackstack() {
        // Sends an empty KEY_MAIN_APP value on the same action that failure messages use.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", ""));
    }

    @Override
    public void onPassJsonFail() {
        dialogMessagePresenter.finishDialogMessage();


        finish();
    }


    @Override
    public void onBackPressed() {
        // Back is ignored, so this screen ends only through finish() in the callbacks.
        return;
    }


    @Override
    public void onPermission1Fail() {

    }

    @Override
    public void onPermission1Success(String message) {

    }
}
