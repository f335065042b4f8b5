/*
 * Runs the launch screen. It reads the installed version name, scrapes the store page for the
 * published one in a background task, and then either offers an update or goes on to start-up
 * work. With a network it removes passes that share a serial number and fetches the Firebase
 * token. When the app version or the token has changed, it posts the token to every distinct pass
 * web service, and replies then save the token and version in preferences. Without a network it
 * goes straight to ReLoadCard, which re-imports stored passes while LASTVERSION is below 20206.
 * Each path ends in changeActivity, which opens HomesuperActivity after two seconds.
 */
package co.norvirel.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Presenter.DownloadFilePreenter;
import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.Presenter.SendFCMtokenPresenter;
import co.norvirel.mywallet.Util.AppUtil;
import co.norvirel.mywallet.Util.ConnectivityReceiverUtil;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.config.WebAPI;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends LocalizationActivity implements SendFCMtokenPresenter.SendToken {
    private static final String TAG = SplashActivity.class.getName();
    private boolean isResume = false;
    private DatabasePassHelper passDB;
    private List<PassModel> passList = null;

    private int passCount = 0;
    private int sendCount = 0;
    private Dialog dialog;
    private MyLog myLog;
    /**
     * Counts successful token replies; sendRequest compares it with the size of webServiceURL to
     * decide when every endpoint has answered.
     */
    private int passTokenCount = 0;
    /**
     * Holds the distinct web service URLs of the stored passes, which sendDeviceToken rewrites in
     * place to their updateToken endpoints; sendRequest reads its size.
     */
    private List<String> webServiceURL;
    private String androidId = "";
    /**
     * Holds the Firebase token from the latest fetch; it is saved under the registerId preference
     * only after all endpoints have replied.
     */
    private String registerId = "";
    private SendFCMtokenPresenter fcMtokenPresenter;
    private TextView textVersionApp;

    private String currentVersion = "";
    /**
     * Holds the version saved under OLD_VERSION_KEY after the last complete token send; on first
     * launch it is "", which differs from currentVersion and forces a send.
     */
    private String oldVersion = "";
    /**
     * Holds the version text scraped by GetLatestVersion; it stays "" when the fetch or the parse
     * fails, and onPostExecute treats that as unknown.
     */
    private String latestVersion = "";
    private static final String OLD_VERSION_KEY = "OLD_VERSION_KEY";
    /**
     * The "mywallet" preferences hold OLD_VERSION_KEY and LASTVERSION; ReLoadCard replaces editor,
     * but the new one writes to the same file.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Order matters here: sp and oldVersion must be loaded and init must set currentVersion before
     * GetLatestVersion runs, because its onPostExecute compares versions and the later token check
     * compares oldVersion with currentVersion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        textVersionApp = findViewById(R.id.textVersionApp);

        fcMtokenPresenter = new SendFCMtokenPresenter(this);
        passDB = new DatabasePassHelper(this);
        sp = getSharedPreferences("mywallet", Context.MODE_PRIVATE);
        editor = sp.edit();
        myLog = new MyLog();
        myLog.event(this,"Log_Test", "test", "test function", "SplashActivity", "");
        if(sp != null) {
            oldVersion = sp.getString(OLD_VERSION_KEY, "");
        }
        init();
        new GetLatestVersion().execute();
    }

    /**
     * Shows the version name after the label text and keeps it in currentVersion; if the lookup
     * throws, currentVersion stays "".
     */
    private void init() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            textVersionApp.setText(getResources().getString(R.string.text_version_app) +" "+packageInfo.versionName);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds serial numbers held by more than one pass and deletes the first stored pass for each
     * such serial, both its row and its files. Example: serials A, A, B give a count of 2 for both
     * A entries, but the scan over duplicates admits only the first A, so one A is removed and the
     * other A and B stay. A serial stored three times still loses only one pass. A null list skips
     * the token step.
     */
    private void checkPass() {
        List<PassModel>passModels = passDB.SelecAlltPass("");
        if(passModels != null) {
            List<PassModel> duplicates = new ArrayList<>();
            for (int i = 0; i < passModels.size(); i++) {
                int count = 0;
                for (int j = 0; j < passModels.size(); j++) {
                    if (passModels.get(i).getSerialnumber().equals(passModels.get(j).getSerialnumber())) {
                        count++;
                    }
                }
                if (count > 1) {
                    int dup = 0;
                    for (int k = 0; k < duplicates.size(); k++) {
                        if (passModels.get(i).getSerialnumber().equals(duplicates.get(k).getSerialnumber())) {
                            dup++;
                        }
                    }
                    if (dup == 0) {
                        duplicates.add(passModels.get(i));
                    }
                }
            }

            for (int i = 0; i < duplicates.size(); i++) {
                passDB.DeletePass(duplicates.get(i).getPass_id());
                File file = new File(duplicates.get(i).getPath_file());
                FileUtil fileUtil = new FileUtil(file);
                if(fileUtil.deleteRecursive()) {
                    MyLog.w(TAG, "DELETE : TRUE");
                }else {
                    MyLog.w(TAG, "DELETE : FALSE");
                }
            }
            // Token work starts only after the cleanup, so the URL list built later reflects the
            // remaining passes.
            initRegisterId();
        }else {
            changeActivity();
        }
    }
    /**
     * Fetches the Firebase token asynchronously. A send happens when the version saved with the
     * last full send differs from currentVersion, or when the saved registerId differs from the
     * new token; otherwise the code goes straight to the reload. Example: oldVersion "" on first
     * launch forces a send even when the token matches.
     */
    private void initRegisterId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        MyLog.w(TAG, "New token : "+newToken);
                        registerId = newToken;
                        AppPreference appPreference = AppPreference.getInstance(SplashActivity.this);
                        if(!oldVersion.equals(currentVersion)) {
                            sendDeviceToken();
                        }else {
                            if(!appPreference.getValueString("registerId").equals(registerId)) {
                                sendDeviceToken();
                            }else {
                                onCheckRequest();
                            }
                        }
                    }
                })
                .addOnFailureListener(SplashActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Without a token nothing is sent; the stored passes are reloaded as usual.
                        MyLog.w(TAG, "Error token : " + e.getMessage());
                        onCheckRequest();
                    }
                });
    }
    /**
     * Collects each distinct webServiceURL in first-seen order, drops the empty one, and appends
     * the token path, adding a slash only when one is missing. Example: "srv/api" and "srv/api/"
     * both become "srv/api/v1/updateToken". onCheckRequest runs right after the presenter call
     * without waiting, so the launch goes on while replies arrive in SendTokenSuccess.
     */
    private void sendDeviceToken() {
        AppPreference appPreference = AppPreference.getInstance(this);
        androidId = Settings.Secure.getString(SplashActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        DatabasePassHelper db = new DatabasePassHelper(this);
        List<PassModel> passList = db.SelecAlltPass("");
        // With no passes there is no endpoint, so nothing is sent and the stored token and version
        // stay unchanged; the next launch then tries again.
        if (passList != null && passList.size() > 0) {
            webServiceURL = new ArrayList<>();
            webServiceURL.add(passList.get(0).getWebServiceURL());
            for (PassModel i : passList) {
                int ckURL = 0;
                for (String s : webServiceURL) {
                    if (s.equals(i.getWebServiceURL())) {
                        ckURL = 1;
                    }
                }
                if (ckURL == 0) {
                    webServiceURL.add(i.getWebServiceURL());
                }
            }
            // A pass without a web service has no endpoint to tell.
            webServiceURL.remove("");
            for (int i = 0; i < webServiceURL.size(); i++) {
                String url = webServiceURL.get(i);
                // The empty URL was removed above, so every entry has a last character to test.
                if (webServiceURL.get(i).substring(webServiceURL.get(i).length() - 1).equals("/")) {
                    url = url + "v1/updateToken";
                } else {
                    url = url + "/v1/updateToken";
                }
                webServiceURL.set(i, url);
            }
            // One call carries the token and every endpoint; its replies come back together as one
            // list.
            fcMtokenPresenter.onFCMtokenKey(this, webServiceURL, registerId, 2125);
        }
        onCheckRequest();
    }
    private void sendRequest() {
        // The counter starts at 0 and rises once per successful reply. Failures never advance it,
        // so registerId and the current version are stored only when the counter reaches the
        // number of endpoints. Until then a later launch sends the token again.
        ++passTokenCount;
        // Example: with two endpoints, the first reply raises the count to 1 and saves nothing;
        // the second raises it to 2 and saves both values.
        if (passTokenCount >= webServiceURL.size()) {
            AppPreference appPreference = AppPreference.getInstance(SplashActivity.this);
            appPreference.setValueString("registerId", registerId);
            editor.putString(OLD_VERSION_KEY, currentVersion);
            editor.commit();
        }
    }

    /**
     * Each reply in the list counts as one success whatever its content, so a list as long as the
     * endpoint list completes the save.
     */
    @Override
    public void SendTokenSuccess(List<String> response) {
        MyLog.w(TAG, "Response : " + response);
        // One call brings the replies of all endpoints.
        for (String reply : response) {
            sendRequest();
        }
    }

    @Override
    public void SendTokenFail(List<String> response) {

    }

    /**
     * Brings the token paths into ReLoadCard on the main thread, since they are reached from
     * listener and presenter callbacks whose thread this code does not set.
     */
    private void onCheckRequest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReLoadCard();
            }
        });
    }

    /**
     * LASTVERSION works as a one-time flag. On the first run that has passes and a stored value
     * below 20206, 20206 is written before getoldPass is called, so a later launch goes straight
     * to changeActivity even if the re-import was cut short. Example: a missing key reads as 0,
     * which is below 20206. With no passes the flag stays unset.
     */
    private void ReLoadCard() {
        passList = passDB.SelecAlltPass("");
        if (passList != null) {
            if(passList.size() > 0) {
                int lastVersionCode = sp.getInt("LASTVERSION", 0);
                if(lastVersionCode < 20206) {
                    editor = sp.edit();
                    editor.putInt("LASTVERSION", 20206);
                    editor.commit();
                    getoldPass();
                }else {
                    changeActivity();
                }
            }else {
                changeActivity();
            }
        }else {
            changeActivity();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs AppUtil's file step on every call, then posts the switch two seconds later on a Handler
     * bound to the calling thread's looper. Calling finish() after startActivity is what makes
     * later posted runnables see isFinishing.
     */
    private void changeActivity() {
        AppUtil appUtil = new AppUtil();
        appUtil.getoldFile_to_save_newFile(this);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // Every re-imported pass also ends here; only the first call opens the home.
                if (isFinishing()) {
                    return;
                }
                Intent splash = new Intent(SplashActivity.this, HomesuperActivity.class);
                Bundle extras = splash.getExtras();
                if (extras != null) {
                    Bundle param = splash.getExtras();
                    splash.putExtras(param);
                }

                startActivity(splash);
                finish();
            }
        };
        handler.postDelayed(r, 2000);
    }

    /**
     * Walks passModels from index passCount and opens the home screen once the index reaches the
     * size. getoldPass passes a list it never fills, so on that path the size is 0 and each call
     * goes straight to changeActivity.
     */
    private void startDownload(final ArrayList<PassModel> passModels) {
        if (passCount < passModels.size()) {
            downloadPass(passModels, passModels.get(passCount), sendCount);
        } else {
            changeActivity();
            MyLog.w(TAG, "Stop Download");
        }
    }

    /**
     * Requests the pass's reload endpoint (web service, then /v1/passes/<type id>/<serial>/reload)
     * with the pass's own authentication token. The body goes into an empty <pass id>.pkpass
     * inside a new folder named after the current second. Each outcome (parsed success, write
     * failure, HTTP error or network failure) ends by calling startDownload.
     */
    private void downloadPass(final ArrayList<PassModel> passModels, final PassModel passModel, int i) {
        final String URL = passModel.getWebServiceURL() + "/v1/passes/" + passModel.getPasstypeidentifier() + "/" + passModel.getSerialnumber() + "/reload";
        Date date = new Date();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_hhmmss").format(date);
        String pathPass = getFilesDir().getPath() + "/" + timeStamp + "/";
        File dir_file = new File(pathPass);
        if (!dir_file.exists()) {
            dir_file.mkdir();
        }

        final File file2 = new File(pathPass, passModel.getPass_id() + ".pkpass");
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final String path = pathPass;
        Retrofit retrofit = ApiClient.getClientCustomHeader(SplashActivity.this, passModel.getAuthenticationtoken(), "Wallet");
        ApiService task = retrofit.create(ApiService.class);
        Call<ResponseBody> call = task.downloadFileByUrl(URL);
        call.enqueue(new Callback<ResponseBody>() {
            @SuppressWarnings("unused")
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Runs only for a 2xx reply: the body is written to file2, and on success the
                    // folder goes to getPassModel with the old pass's id, category, folder and
                    // created date, so that the parsed pass replaces the old one.
                    DownloadFilePreenter downloadFile = new DownloadFilePreenter(new DownloadFilePreenter.DownloadFileCallback() {
                        @Override
                        public void onDownloadSuccess() {
                            MyLog.w(TAG, "onDownloadSuccess : ");
                            File mFile = new File(path);
                            File[] files = mFile.listFiles();
                            getPassModel(passModels, path, passModel.getPass_id(), passModel.getCategoryId(), passModel.getPath_file(), passModel.getCreatedDate());
                        }

                        @Override
                        public void onDownloasFail() {
                            dir_file.delete();
                            MyLog.w(TAG, "onDownloasFail");
                            startDownload(passModels);
                        }
                    });
                    downloadFile.DownloadFile(response, path, file2.getAbsolutePath());
                    MyLog.w(TAG, "isSuccessful : isSuccessful");
                } else {
                    dir_file.delete();
                    MyLog.w(TAG, "isSuccessful : not isSuccessful");
                    startDownload(passModels);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dir_file.delete();
                MyLog.w(TAG, "onFailure : " + t.getMessage());
                startDownload(passModels);
            }
        });
        MyLog.d(TAG, "Download " + URL);
    }

    /**
     * Parses the pass unpacked in path as a replacement for oldpass_id, keeping the original
     * created date (data) and stamping the current time as the insert date. A positive result from
     * UpdatePassFromnewPass leads to a recursive delete of the old folder; otherwise the new path
     * is deleted instead. Every branch continues with startDownload.
     */
    private void getPassModel(final ArrayList<PassModel> passModels, final String path, String oldpass_id, final String category, final String oldPath, String data) {

        // HH here is the 24-hour field, unlike the hh in the folder-name patterns.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dataInsert = sdf.format(date);
        PassJsonPresenter passJsonPresenter = new PassJsonPresenter(new PassJsonPresenter.OnPassJsonCallback() {
            @Override
            public void onPassJsonSuccess(PassModel passModel) {
                MyLog.w(TAG, "onPassJsonSuccess model : " + oldPath);
                MyLog.w(TAG, "onPassJsonSuccess new model : " + passModel.getPath_file());
                long pass_id = passDB.UpdatePassFromnewPass(passModel);
                if (pass_id > 0) {
                    File file = new File(oldPath);
                    FileUtil fileUtil = new FileUtil(file);
                    if(fileUtil.deleteRecursive()) {
                        MyLog.w(TAG, "DELETE : TRUE");
                    }else {
                        MyLog.w(TAG, "DELETE : FALSE");
                    }
                    MyLog.w(TAG, "Deketet pass : " + file);
                    startDownload(passModels);
                } else {
                    startDownload(passModels);
                    File file = new File(path);
                    file.delete();
                }
            }

            @Override
            public void onPassJsonFail() {
                startDownload(passModels);
                MyLog.w(TAG, "onPassJsonFail model : ");
            }
        });
        passJsonPresenter.onParseJson(path, oldpass_id, data, dataInsert, category, true, true, true);
    }

    /**
     * Moves each stored pass into a fresh folder and parses it again. A path that lists no files
     * is deleted and skipped. Otherwise, any file whose name contains the pass id but whose path
     * lacks ".pkpass" is renamed to <pass id>.pkpass. That file is then moved into a new folder
     * stamped to the millisecond, and DownloadFilePreenter extracts it there; a successful
     * extraction feeds getPassModel.
     */
    private void getoldPass() {
        List<PassModel> oldPasses = passDB.SelecAlltPass("");
        ArrayList<PassModel> models = new ArrayList<PassModel>();
        for (int c = 0; c < oldPasses.size(); c++) {
            File extractFile = new File(oldPasses.get(c).getPath_file());
            File[] files = extractFile.listFiles();
            if(files == null) {
                extractFile.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().contains(oldPasses.get(c).getPass_id())) {
                        MyLog.w(TAG, "PKPASS : " + files[i].getPath());
                        if (!files[i].getPath().contains(".pkpass")) {
                            File file = new File(oldPasses.get(c).getPath_file(), oldPasses.get(c).getPass_id() + ".pkpass");
                            files[i].renameTo(file);
                        }
                    }
                }
                Date date = new Date();
                // The milliseconds in the name keep apart the folders of passes handled in the
                // same loop.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_hhmmssSSS").format(date);
                String pathPass = getFilesDir().getPath() + "/" + timeStamp + "/";
                MyLog.w(TAG, "NEW PATH : " + pathPass);
                File dir_file = new File(pathPass);
                if (!dir_file.exists()) {
                    dir_file.mkdir();
                }
                // If file3 already exists the move is skipped, and the extraction runs on the file
                // that is already there.
                File file3 = new File(pathPass, oldPasses.get(c).getPass_id() + ".pkpass");
                if (!file3.exists()) {
                    try {
                        file3.createNewFile();
                        File file2 = new File(oldPasses.get(c).getPath_file(), oldPasses.get(c).getPass_id() + ".pkpass");
                        file2.renameTo(file3);
                        MyLog.w(TAG, "Old pass path file2 length ; " + file3.getName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final String path = pathPass;
                final String id = oldPasses.get(c).getPass_id();
                final String category = oldPasses.get(c).getCategoryId();
                final String oldPath = oldPasses.get(c).getPath_file();
                final String data = oldPasses.get(c).getCreatedDate();
                DownloadFilePreenter downloadFile = new DownloadFilePreenter(new DownloadFilePreenter.DownloadFileCallback() {
                    @Override
                    public void onDownloadSuccess() {
                        MyLog.w(TAG, "onDownloadSuccess");
                        getPassModel(models, path, id, category, oldPath, data);
                    }

                    @Override
                    public void onDownloasFail() {
                        MyLog.w(TAG, "onDownloasFail");
                    }
                });
                // Extraction callbacks can arrive after the loop ends; a failed one only logs,
                // leaving that pass in its old folder.
                downloadFile.getExtractFile(pathPass, file3.getAbsolutePath());
            }
        }
        // Reached without waiting for the extractions, so the home screen can open while
        // getPassModel calls are still pending.
        changeActivity();
    }
    /**
     * The dialog cannot be cancelled, so back presses and outside taps do nothing and one button
     * must be chosen. Update opens this package's store listing and finishes without any start-up
     * work; Cancel runs start() as if there were no update.
     */
    private void showUpdateDialog()
    {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("A New Update is Available");

        // add the buttons
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=co.norvirel.mywallet")));
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                start();
            }
        });

        // create and show the alert dialog
        builder.setCancelable(false);
        dialog = builder.show();
    }

    /**
     * Token and duplicate work need the network, so an offline launch skips to ReLoadCard, which
     * uses only local data.
     */
    private void start()
    {
        if (ConnectivityReceiverUtil.isConnected(this))
        {
            checkPass();
        }
        else
        {
            ReLoadCard();
        }
    }
    /**
     * Scrapes the version shown on the store page off the main thread; the result travels through
     * the latestVersion field, not through the returned object.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                Document doc = Jsoup.connect(WebAPI.resolve("https://play.google.com/store/apps/details?id=co.norvirel.mywallet")).get();
                // Takes the text of the seventh element with that class; if it is missing, an
                // IndexOutOfBoundsException is caught below like a network error, and
                // latestVersion stays "".
                latestVersion = doc.getElementsByClass("htlgb").get(6).text();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        /**
         * Compares case-insensitively, so a scraped value that differs from the installed name
         * only in case leads to a normal start. Any other difference shows the dialog, unless the
         * activity is finishing, in which case nothing further runs. An unknown latest version
         * repeats start()'s choice based on connectivity.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if(!latestVersion.equals( ""))
            {
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    if(!isFinishing()) {
                        showUpdateDialog();
                    }
                } else {
                    start();
                }
            }
            else
            {
                if(ConnectivityReceiverUtil.isConnected(SplashActivity.this))
                {
                    checkPass();
                }
                else
                {
                    ReLoadCard();
                }
            }

            super.onPostExecute(jsonObject);
        }
    }
}
