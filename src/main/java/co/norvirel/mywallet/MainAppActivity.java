/*
 * Hosts the app's main screen: on creation it reads a launch flag, deletes orphaned files,
 * schedules a periodic worker, subscribes to a messaging topic and shows a splash fragment. A
 * location tracking service is bound from onStart to onStop, and location updates are only
 * requested once it is bound and the permission presenter reports a grant through
 * onPermission1Success. Local broadcasts on KEY_MAIN_APP_ACTION either act at once (reload the
 * list through the callback, swap in a new list fragment) or store a message or back-stack flag
 * that onResume applies. Fragments hook in through setMainAppActivityCallback and setBtn.
 */
package co.norvirel.mywallet;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import co.norvirel.mywallet.Presenter.DialogMessagePresenter;
import co.norvirel.mywallet.Presenter.Permission1Presenter;
import co.norvirel.mywallet.Service.LocationTrackingService;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.LocationUtils;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.WorkManager.StartAppWorker;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.fragment.MainAppFragment;
import co.norvirel.mywallet.fragment.SplashscreenFragment;
import co.norvirel.mywallet.model.NotificationModel;
import co.norvirel.mywallet.model.PassModel;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainAppActivity extends LocalizationActivity implements Permission1Presenter.Permission1PresenterCallback , SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = MainAppActivity.class.getCanonicalName();
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000L;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Set by a fragment; it receives reload-list broadcasts and back presses when the back stack
     * is empty. While null, back presses fall through to the default behaviour.
     */
    private MainAppActivityCallback mainAppActivityCallback;
    /**
     * Extra name in KEY_MAIN_APP_ACTION broadcasts. Its string value picks the case in
     * ManAppBroadcastReceiver, and any value other than the three keys below defers a back-stack
     * pop.
     */
    public static final String KEY_MAIN_APP = "KEY_MAIN_APP";
    public static final String KEY_MAIN_APP_ACTION="KEY_MAIN_APP_ACTION";
    public static final String KEY_MAIN_APP_RELOAD_LIST = "KEY_MAIN_APP_RELOAD_LIST";
    public static final String KEY_MAIN_APP_RELOAD_LIST_AFTER_DELETE = "KEY_MAIN_APP_RELOAD_LIST_AFTER_DELETE";
    public static final String KEY_MAIN_APP_MESSAGE = "KEY_MAIN_APP_MESSAGE";
    public static final String KEY_OPEN_BY_LOCATION = "KEY_OPEN_BY_LOCATION";
    /**
     * Holds the bound service only while connected with a LocalBinder, and is null before
     * connection and after disconnection.
     */
    private LocationTrackingService mService = null;

    /**
     * Set by the broadcast receiver and consumed in onResume, so the pop happens while the
     * activity is resumed.
     */
    private boolean removeBackstack = false;

    /**
     * Message from a KEY_MAIN_APP_MESSAGE broadcast, shown as a dialog on the next onResume and
     * then reset to empty.
     */
    private String messagePopup ="";

    private DialogMessagePresenter dialogMessagePresenter;

    /**
     * Stays 0 unless PREF_HEIGHT_PASS holds a positive value at creation or setHeight is called.
     */
    private int height = 0;

    private List<PassModel> passModelListLocationFields;

    private DatabasePassHelper passDB;


    private Permission1Presenter permission1Presenter;

    private boolean premistion_fail = false;

    private Bitmap resizedBitmap = null;

    private MyReceiver myReceiver;

    /**
     * Stays false when the launching intent carries no extras.
     */
    private boolean open_by_location;

    private AppPreference appPreference;

    private InstallReferrerClient referrerClient;

    public static final String KEY_RELOAD_DOING = "KEY_RELOAD_DOING";

    public static final String KEY_RELOAD_PAUSE = "KEY_RELOAD_PAUSE";

    public static final String KEY_RELOAD_COMPILE = "KEY_RELOAD_COMPILE";

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running. The matching unbind in onStop
        // only runs once the connection has reported in.
        bindService(new Intent(this, LocationTrackingService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            open_by_location = extras.getBoolean(KEY_OPEN_BY_LOCATION , false);
        }

        setContentView(R.layout.activity_main_app);
        myReceiver = new MyReceiver();
        // Registered here and removed in onDestroy rather than onPause, so broadcasts that arrive
        // while paused still set messagePopup or removeBackstack for onResume to apply.
        LocalBroadcastManager.getInstance(this).registerReceiver(ManAppBroadcastReceiver, new IntentFilter(KEY_MAIN_APP_ACTION));

        appPreference = new AppPreference(this);

        appPreference.setValueBoolean("PREF_STOP_LOCATION_SERVICE_ON_FROGROUND", false);

        dialogMessagePresenter = new DialogMessagePresenter();
        permission1Presenter = new Permission1Presenter(this);

        passDB = new DatabasePassHelper(this);

        if (appPreference.getValueInt("PREF_HEIGHT_PASS") > 0){
            height = appPreference.getValueInt("PREF_HEIGHT_PASS");
        }

        // Needs passDB, so it must stay after the helper is created.
        ReadDirectery();

        // REPLACE on the unique name means each creation swaps out the existing schedule instead
        // of adding a second one.
        startWork();

        subTopics();

        passModelListLocationFields = new ArrayList<>();

        // After recreation the fragment manager restores its own fragments, so the splash is only
        // added on a first launch.
        if(savedInstanceState == null)
            setFragment(new SplashscreenFragment(), false, true, "");
    }


    /**
     * With remove true, whatever is in the container is replaced, and with false the fragment is
     * stacked on top. A backstack entry under tag lets back undo it. Allowing state loss lets the
     * receiver call this after state is saved, but such a transaction may be lost if the activity
     * is restored.
     */
    public void setFragment(Fragment fragment, boolean backstack, boolean remove, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (remove)
            transaction.replace(R.id.fragment_container, fragment);
        else transaction.add(R.id.fragment_container, fragment);
        if (backstack)
            transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }


    public void setMainAppActivityCallback(MainAppActivityCallback mainAppActivityCallback) {
        this.mainAppActivityCallback = mainAppActivityCallback;
    }


    public void setHeight(int height){
        this.height = height;
    }

    public int getHeight(){
        return this.height;
    }


    public boolean isUpdateAllPass = false;

    /**
     * Leaves notifications alone when opened by location. A pending new-pass flag is consumed once
     * and leaves notifications alone. Otherwise every stored notification is cancelled and the
     * stored list is cleared. Then, once the tracking service is bound, location updates are
     * requested, after asking for the permission where it is missing.
     */
    public void onRequestLocationUpdatesButton() {
        // Starts empty so the cancel loop does nothing when no list is stored.
        List<NotificationModel> mNotificationList = new ArrayList<>();
        if (!open_by_location) {
            if (appPreference.getValueString("PREF_APP_NEW_PASS").equals("")) {
                if (!appPreference.getValueString("PREF_LIST_MOTIFICATION").equals("")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<NotificationModel>>() {
                    }.getType();
                    mNotificationList = gson.fromJson(appPreference.getValueString("PREF_LIST_MOTIFICATION"), type);
                }

                for (NotificationModel notificationModel : mNotificationList) {
                    NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The stored notification number is a string used as the notification id. A
                    // non-numeric value makes Integer.parseInt throw NumberFormatException.
                    mNotifyMgr.cancel(Integer.parseInt(notificationModel.getNotification_number()));
                }

                appPreference.setValueString("PREF_LIST_MOTIFICATION", "");
            } else {
                appPreference.setValueString("PREF_APP_NEW_PASS", "");
            }
        }
        if (mService != null) permission1Presenter.onPermssion1(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * mService is used directly, so this must only be called after the service has connected.
     */
    public void onRemoveLocationUpdatesButton() {
        appPreference.setValueString("PREF_LIST_MOTIFICATION", "");
        mService.removeLocationUpdates();
    }




    /**
     * Requesting goes through the permission presenter, so updates resume only after
     * onPermission1Success.
     */
    public void restartLocationUpdate(){
        onRemoveLocationUpdatesButton();
        onRequestLocationUpdatesButton();
    }


    /**
     * Registered in onResume and removed in onPause, so it only hears service broadcasts while in
     * the foreground.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("co.norvirel.mywallet.Service.LocationTrackingService.location");
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("co.norvirel.mywallet.Service.LocationTrackingService.broadcast"));

        if(removeBackstack) {
            removeBackstack();
            removeBackstack = false;
        }

        // getStringExtra returns null when the broadcast had no message extra, hence the null
        // check.
        if(messagePopup != null && !messagePopup.equals(""))
        {
            dialogMessagePresenter.createDialohMessage(this, messagePopup, true);
            messagePopup = "";
        }

        // Marker set on resume and cleared in onDestroy, so other code reading the preference can
        // tell this activity is alive.
        appPreference.setValueString("PREF_OPEN_HOMESUPER_ACTIVITY", "PREF_OPEN_HOMESUPER_ACTIVITY");
    }

    @Override
    protected void onStop() {
        // mBound is true only between onServiceConnected and onServiceDisconnected, so unbinding
        // is skipped if the connection never reported in.
        if (mBound) unbindService(mServiceConnection);
        if (mBound) mBound = false;
        super.onStop();
    }

    private boolean mBound = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Robolectric hands a null binder unless a test registers one.
            if (service instanceof LocationTrackingService.LocalBinder)
                mService = ((LocationTrackingService.LocalBinder) service).getService();
            // Marked bound even when the binder is not a LocalBinder and mService stays null.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };


    /**
     * Replaces the list instead of appending to it. For example, given three passes whose location
     * fields are null, empty and set, only the third is kept.
     */
    public void setPassModelListLocationFields(List<PassModel> passModelListLocationFields){
        this.passModelListLocationFields = new ArrayList<>();
        for(PassModel passModel : passModelListLocationFields){
            if(passModel.getLocationFields() != null && !passModel.getLocationFields().equals("")) {
                this.passModelListLocationFields.add(passModel);
            }
        }
    }


    @Override
    public void onPermission1Success(String msg) {
        // Reached after the presenter reports a grant and starts updates on the bound service.
        mService.requestLocationUpdates();
    }

    @Override
    public void onPermission1Fail() {
        premistion_fail = true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("requesting_locaction_updates")) {
            setButtonsState(sharedPreferences.getBoolean("requesting_locaction_updates",
                    false));
        }
    }

    private void setButtonsState(boolean requestingLocationUpdates) {
    }

    /**
     * Pops at most one entry and does nothing on an empty stack. popBackStack is asynchronous, so
     * the count does not drop until the manager runs it.
     */
    public void removeBackstack(){
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)getSupportFragmentManager().popBackStack();
    }

    /**
     * Asks for permission only while LocationUtils reports updates as requested and the permission
     * is missing. When it is already granted, nothing is started here.
     */
    public void setGPSTracking(){
        if(LocationUtils.requestingLocationUpdates(this)) {
            if (!permission1Presenter.checkPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permission1Presenter.onPermssion1(this, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }


    private final BroadcastReceiver ManAppBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key_main_app = intent.getStringExtra(KEY_MAIN_APP);
            // Senders must include the KEY_MAIN_APP extra, because a switch on a null String
            // throws NullPointerException.
            switch (key_main_app) {
                case KEY_MAIN_APP_RELOAD_LIST:
                    if(mainAppActivityCallback != null) {
                        mainAppActivityCallback.onReloadListpass();
                    }
                    break;
                case KEY_MAIN_APP_RELOAD_LIST_AFTER_DELETE:
                    MainAppFragment mainAppFragment = MainAppFragment.newInstance();
                    // Replaces the container content with a fresh list fragment and adds no
                    // back-stack entry.
                    setFragment(mainAppFragment, false, true, "");
                    break;
                case KEY_MAIN_APP_MESSAGE:
                    messagePopup = intent.getStringExtra(KEY_MAIN_APP_MESSAGE);
                    break;
                default:
                    // Any unrecognised key defers a single back-stack pop until the next onResume.
                    removeBackstack = true;
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        super.onPause();
    }


    // Deletes 18-character entries in the files directory that no stored pass refers to
    private void ReadDirectery(){
        File d = getFilesDir().getAbsoluteFile();
        File[] files=d.listFiles();
        List<String> pahtFile = new ArrayList<>();
        List<PassModel> passModelList = passDB.SelecAlltPass("");
        for (File file : files) {
            // Only names exactly 18 characters long are considered, and every other entry is left
            // alone.
            if(file.getName().length() == 18){
                String filePath = "";
                // Only the last name component of each stored pass path is compared with the
                // directory entry.
                for(PassModel passModel : passModelList){
                    File dir = new File(passModel.getPath_file());
                    if(file.getName().equals(dir.getName())){
                        filePath = passModel.getPath_file();
                    }
                }

                if(!filePath.equals("")){
                    MyLog.w("FILE_NAME", "====== "+filePath+" =======");
                }else{
                    pahtFile.add(file.getAbsolutePath());
                    MyLog.w("FILE_NAME", file.getAbsolutePath());
                }
            }
        }

        // Deletion runs after the scan, so the directory listing is not changed while it is still
        // being walked.
        for(final String path : pahtFile){
            File file = new File(path);
            FileUtil fileUtil = new FileUtil(file);
            Log.w("FILE_NAME", "check delete  " + fileUtil.deleteRecursive());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.w("onDestroy", "onDestroy");
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ManAppBroadcastReceiver);
        appPreference.setValueString("PREF_OPEN_HOMESUPER_ACTIVITY", "");
    }

    /**
     * Implemented by a hosted fragment that wants list reloads and the back press from an empty
     * stack.
     */
    public interface MainAppActivityCallback {
        void onMainAppActivityCallbackBackPressed();
        void onReloadListpass();
    }


    @Override
    public void onBackPressed() {
        // With entries on the stack, the buttons are made visible again and one entry is popped.
        // Otherwise the callback handles back, or the default behaviour applies when none is set.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (infoBtn != null) {
                visibleBtn();
            }
            removeBackstack();
        }else {
            if (mainAppActivityCallback != null) {
                mainAppActivityCallback.onMainAppActivityCallbackBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }


    private void subTopics(){
        // Only the success flag is logged, and a failed subscription is not retried here.
        FirebaseMessaging.getInstance().subscribeToTopic("mywallet")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        MyLog.w(TAG, "subscribeToTopic : "+task.isSuccessful());
                    }
                });
    }

    private void startWork(){
        PeriodicWorkRequest saveRequest =
                new PeriodicWorkRequest.Builder(StartAppWorker.class, 15 ,TimeUnit.MINUTES)
                        .addTag("wake_up")
                        .build();

        WorkManager.getInstance(this).enqueueUniquePeriodicWork("wake_up", ExistingPeriodicWorkPolicy.REPLACE, saveRequest);

    }

    private ImageView infoBtn;
    private ImageView appImage;


    /**
     * Views handed in by a fragment. visibleBtn needs both of them, while onBackPressed checks
     * only infoBtn before calling it.
     */
    public void setBtn(ImageView infoBtn , ImageView appImage){
        this.infoBtn = infoBtn;
        this.appImage = appImage;
    }


    public void visibleBtn(){
        infoBtn.setVisibility(View.VISIBLE);
        appImage.setVisibility(View.VISIBLE);
    }
}
