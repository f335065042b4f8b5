/*
 * Imports a pass from the URI that opened this screen and then shows it. An http or https URI is
 * downloaded directly; a file or content URI is imported only after the storage-read permission
 * succeeds. The result is parsed, inserted into the pass database and opened in
 * PassDetailSuperActivity. If parsing finishes while the activity is paused, opening the detail
 * waits for onResume. Every end path calls finish, since back is ignored.
 */
package co.norvirel.mywallet;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.Presenter.DownloadPassPresenter;
import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.Presenter.Permission1Presenter;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImportActivity extends AppCompatActivity implements Permission1Presenter.Permission1PresenterCallback,DownloadPassPresenter.DownloadPassPresenterCallback,PassJsonPresenter.OnPassJsonCallback{

    private static final String TAG = ImportActivity.class.getName();

    private Permission1Presenter permission1Presenter;

    private PassModel passModel;

    private String id = "";

    private PassJsonPresenter passJsonPresenter;
    private DownloadPassPresenter downloadPassPresenter;

    private DatabasePassHelper passDB;

    /**
     * onPause tracks whether the activity is paused; reload marks a detail screen that was
     * postponed until the next onResume.
     */
    private boolean onPause = false, reload = false;

    private AppPreference appPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        permission1Presenter = new Permission1Presenter(this);
        downloadPassPresenter = new DownloadPassPresenter(this);
        passJsonPresenter = new PassJsonPresenter(this);
        appPreference = new AppPreference(this);
        passDB = new DatabasePassHelper(this);

        Uri intentUri = getIntent().getData();
        MyLog.w(TAG,"Uri : " + intentUri.toString());
        MyLog.w(TAG,"Uri scheme : " + intentUri.getScheme());

            switch (intentUri.getScheme()){
                case "http":
                case "https":
                    Date day1 = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
                    id = sdf.format(day1);

                    downloadPassPresenter.onDowloadPass(ImportActivity.this,intentUri.toString(),id);
                    break;
                case "file":
                case "content":
                    // Above API 22 storage permission is granted at run time, so the presenter is
                    // asked; on older versions it was granted at install and the success path runs
                    // directly.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        permission1Presenter.onPermssion1(this,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }else{
                        onPermission1Success(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    break;
                default:

                    break;
            }

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        MyLog.w(TAG,"appLinkAction : " + appLinkAction);
        MyLog.w(TAG,"appLinkData : " + appLinkData);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPermission1Success(String permission) {
        // Gives the import a fresh timestamp id in the same 12-hour format as the download path,
        // so parse and storage share it.
        Date day1 = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
        id = sdf.format(day1);
        downloadPassPresenter.onImportPass(this,getIntent().getData(),id);
    }

    @Override
    public void onPermission1Fail() {
        // Without the permission there is nothing to import; back is disabled, so the screen closes.
        finish();
    }

    @Override
    public void onDownloadPassPresenterSuccess(String pathfolder,String pathfile) {

        Date day = new Date();
        String localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day);
        // The same id is passed on, so the parsed pass matches the folder the presenter produced.
        passJsonPresenter.onParseJson(pathfolder,id,localDate,localDate,"",true,true,true);

    }

    @Override
    public void onDownloadPassPresenterFail(String errorCode) {
        finish();
    }

    @Override
    public void onPassJsonSuccess(PassModel passModel) {



        // Any value above -1 counts as a new row; otherwise the unpacked files are deleted and the
        // activity finishes without opening a detail screen.
        long inserts = passDB.InsertPass(passModel);

        if(inserts > -1){

            this.passModel = passModel;

            // If a pass arrives while paused, reload is set instead, so the finish below is
            // skipped and onResume later opens the detail and finishes.
            if(!onPause){
                detailPass();
            }else{
                reload = true;
            }

        }else{
            //No new row added
            File delFile = new File(passModel.getPath_file());
            (new FileUtil(delFile)).deleteRecursive();
        }
        // Runs after both a shown detail and a failed insert; only the postponed case keeps the
        // activity alive until onResume.
        if (!reload) finish();
    }

    @Override
    public void onPassJsonFail() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        onPause = false;

        // Completes the postponed import: reload is cleared first so a later resume does not open
        // the detail twice.
        if(reload){
            reload = false;
            detailPass();
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
    }

    private void detailPass(){
        // The home list is told to reload only when PREF_OPEN_HOMESUPER_ACTIVITY holds a non-empty
        // value; the "MainApp" broadcast is sent every time.
        if(!appPreference.getValueString("PREF_OPEN_HOMESUPER_ACTIVITY").equals("")) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST"));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MainApp"));
        // Records in preferences that a new pass was added, as the value "new_pass".
        appPreference.setValueString("PREF_APP_NEW_PASS","new_pass");

        Intent intent = new Intent(this,PassDetailSuperActivity.class);
        intent.putExtra("KEY_PASS_ID",passModel.getPass_id());
        intent.putExtra("KEY_REGISTER","KEY_REGISTER");
        // CLEAR_TOP means that if PassDetailSuperActivity is already in this task, the activities
        // above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
