/*
 * Handles the install-referrer broadcast, turning a referrer link into a stored pass or a
 * follow-up screen. Each broadcast opens an InstallReferrerClient connection; when it reports OK,
 * the referrer string is sent to RegisterActivity under "KEY_SCAN". Separately, an intent with the
 * Play referrer action and an http or https "referrer" extra starts a pass download under a
 * timestamp id. A successful download is parsed with that same id, inserted into the pass database
 * and opened in PassDetailSuperActivity; a failed download opens the link in WebViewScan. The
 * callbacks read context, id, url and Scheme, so they depend on onReceive having set them first.
 */
package co.norvirel.mywallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.Presenter.DownloadPassPresenter;
import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.WebView.WebViewScan;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppNewInstallReceiver extends BroadcastReceiver implements  DownloadPassPresenter.DownloadPassPresenterCallback,PassJsonPresenter.OnPassJsonCallback{

    private static final String TAG = AppNewInstallReceiver.class.getName();

    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    /**
     * Saved from onReceive so the presenter callbacks can build intents and start activities after
     * onReceive has returned.
     */
    private Context context;

    private AppPreference appPreference;

    public static final String ACTION_UPDATE_DATA = "ACTION_UPDATE_DATA";

    /**
     * id is the timestamp key passed to both the download and the JSON parse; url keeps the raw
     * referrer for the WebViewScan fallback.
     */
    private String id = "", url = "";

    public static final String KEY_REFERRER = "referrer";
    public static final String REFERRER_DATA = "REFERRER_DATA";

    private PassJsonPresenter passJsonPresenter;
    private DownloadPassPresenter downloadPassPresenter;

    private DatabasePassHelper passDB;
    /**
     * Stays null when the referrer has no scheme, and both switches test it for null first because
     * switching on a null String throws.
     */
    private String Scheme = "";
    private InstallReferrerClient referrerClient;



    @Override
    public void onReceive(Context mContext, Intent intent) {
        context = mContext;


        passDB = new DatabasePassHelper(context);
        appPreference = new AppPreference(context);
        downloadPassPresenter = new DownloadPassPresenter(this);
        passJsonPresenter = new PassJsonPresenter(this);

        // The connection is started before the intent is validated below, so its outcome does not
        // depend on those checks or on the "referrer" extra.
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        MyLog.w(TAG,"InstallReferrerClient OK");
                        try {
                            // getInstallReferrer can throw RemoteException; the catch skips the
                            // RegisterActivity launch and only prints the stack trace.
                            ReferrerDetails response = referrerClient.getInstallReferrer();

                            String referrerUrl = response.getInstallReferrer();

                            MyLog.w(TAG,"InstallReferrerClient referrerUrl : " + referrerUrl);

                            Intent startReceiver = new Intent(context, RegisterActivity.class);
                            startReceiver.putExtra("KEY_SCAN", referrerUrl);
                            // A receiver's context is not an Activity, so starting an activity
                            // from it needs FLAG_ACTIVITY_NEW_TASK.
                            startReceiver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(startReceiver);


                            MyLog.w(TAG,"InstallReferrerClient OK : " + response.getReferrerClickTimestampSeconds());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // Connection established
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        MyLog.w(TAG,"InstallReferrerClient FEATURE_NOT_SUPPORTED");
                        // API not available on the current Play Store app
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        MyLog.w(TAG,"InstallReferrerClient SERVICE_UNAVAILABLE");
                        // Connection couldn't be established
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                MyLog.w(TAG,"onInstallReferrerServiceDisconnected");
            }
        });


        MyLog.e(TAG,"onReceive");


        if (intent == null) {
            MyLog.e(TAG, "Intent is null");
            return;
        }

        // Only the Play Store install-referrer action goes on to the download path; every other
        // action is logged and dropped.
        if (!ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            MyLog.e(TAG, "Wrong action! Expected: " + ACTION_INSTALL_REFERRER +
                    " but was: " + intent.getAction());
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            MyLog.e(TAG, "No data in intent");
            return;
        }

        if(intent.getStringExtra("referrer") != null){
            url = intent.getStringExtra("referrer") ;

            MyLog.w(TAG,"referrer : " + intent.getStringExtra("referrer"));
            Uri uri = Uri.parse(intent.getStringExtra("referrer"));
            Scheme = uri.getScheme();
            if(Scheme != null) {
                switch (Scheme) {
                    case "http":
                    case "https":
                        Date day1 = new Date();
                        // Here hh is the 12-hour clock, so a broadcast at 14:05:09.123 ends the id
                        // with "_020509123".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
                        id = sdf.format(day1);

                        downloadPassPresenter.onDowloadPass(context, intent.getStringExtra("referrer"), id);

                        break;
                    // File and content referrers are recognised but nothing is done with them
                    // here.
                    case "file":
                    case "content":
                        break;
                    default:

                        break;
                }
            }

        }
    }

    @Override
    public void onDownloadPassPresenterSuccess(String pathfolder,String pathfile) {
        Date day = new Date();
        String localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day);
        passJsonPresenter.onParseJson(pathfolder,id,localDate,localDate,"",true,true,true);

    }

    @Override
    public void onDownloadPassPresenterFail(String errorCode) {
        // Fallback when the download fails: the raw referrer is shown in WebViewScan, but only
        // when the scheme saved in onReceive is http or https.
        MyLog.w(TAG,"onDownloadPassPresenterFail url : " + url);

        Intent intent = new Intent(context, WebViewScan.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(Scheme != null) {
            switch (Scheme) {
                case "http":
                case "https":
                    context.startActivity(intent);
                    break;
                case "file":
                case "content":
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPassJsonSuccess(PassModel passModel) {


        // Any value above -1 counts as a new row; otherwise the unpacked pass files under
        // getPath_file are deleted so no folder is left without a database entry.
        long inserts = passDB.InsertPass(passModel);
        if(inserts > -1){

            Intent intent = new Intent(context,PassDetailSuperActivity.class);
            intent.putExtra("KEY_PASS_ID",passModel.getPass_id());
            intent.putExtra("KEY_REGISTER","KEY_REGISTER");
            // MULTIPLE_TASK with NEW_TASK lets the detail screen open in a new task from the
            // receiver even if a task for it already exists.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);


            // The home list reload is broadcast only when PREF_OPEN_HOMESUPER_ACTIVITY holds a
            // non-empty value.
            if(!appPreference.getValueString("PREF_OPEN_HOMESUPER_ACTIVITY").equals("")) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST"));
            }

        }else{
            //No new row added
            File delFile = new File(passModel.getPath_file());
            (new FileUtil(delFile)).deleteRecursive();
        }
    }

    @Override
    public void onPassJsonFail() {

    }
}
