/*
 * Shows one stored pass full screen: onCreate reads the pass id from the launching intent, loads
 * the row from DatabasePassHelper and puts a FrontpassFragment in the container, which can be
 * swiped down to close or opened as a back view through the info button. When the intent asks for
 * registration, a callback chain runs: registration success fetches the serial numbers for the
 * pass type, a match downloads the pass again, the downloaded folder is parsed to JSON, and the
 * parsed model updates the database. Each successful update, or a local broadcast naming this
 * pass, triggers reloadPass, which restarts the activity with the reload flag. The onPause, reload
 * and destroyView flags decide whether a reload runs now, waits for onResume, or only broadcasts
 * to the list screen.
 */
package co.norvirel.mywallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.Presenter.DownloadPassPresenter;
import co.norvirel.mywallet.Presenter.GetSerialnumberPresenter;
import co.norvirel.mywallet.Presenter.NotificationPresenter;
import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.Presenter.SendRegisterpassPresenter;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.WebView.WebViewCheckin;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.fragment.FrontpassFragment;
import co.norvirel.mywallet.model.PassModel;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import github.nisrulz.screenshott.ScreenShott;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PassDetailSuperActivity extends LocalizationActivity implements SendRegisterpassPresenter.OnResterCallback,
        GetSerialnumberPresenter.getSerialnumber, DownloadPassPresenter.DownloadPassPresenterCallback, PassJsonPresenter.OnPassJsonCallback {

    private static final String TAG = PassDetailSuperActivity.class.getName();


    /**
     * Intent extra keys and local broadcast actions shared with whoever starts or signals this
     * screen; KEY_PASS_ID is used both as an extra here and in broadcasts to this screen.
     */
    public static final String KEY_PASS_ID = "KEY_PASS_ID";
    public static final String KEY_REGISTER = "KEY_REGISTER";
    public static final String KEY_LOCATION_NUMBER = "KEY_LOCATION_NUMBER";
    public static final String PASS_DETAIL_ACTION = "PASS_DETAIL_ACTION";
    public static final String KEY_CLOSE_PASS_DETAIL = "KEY_CLOSE_PASS_DETAIL";
    public static final String KEY_RELOAD = "KEY_RELOAD";
    public static final String KEY_LOCATION_DETECT = "KEY_LOCATION_DETECT";


    private FrameLayout fragmentContainer;
    private LinearLayout button_appIcon, button_info;
    private ConstraintLayout layout_bottom_icon;

    private DatabasePassHelper passDB;
    private PassModel passModel;
    private AppPreference appPreference;
    private int heightPass = 0;
    private int widthPass = 0;

    private Bitmap resizedBitmap = null;
    private float lastTouchY = 0, posY = 0;

    private boolean mShowingBack=false;
    /**
     * Stays true while the screen is in use; onBackPressed and onDestroy clear it, after which
     * reloadPass no longer restarts the activity and only broadcasts.
     */
    private boolean destroyView=true;
    /**
     * Mirrors the lifecycle so a reload broadcast that arrives while the screen is hidden is
     * deferred instead of restarting an activity the user cannot see.
     */
    private boolean onPause=false;
    /**
     * Marks a reload that was deferred while paused; onResume acts on it, and onPassJsonSuccess
     * skips its own reload when it is already set.
     */
    private boolean reload=false;
    private boolean location_detect=false;
    private boolean isBackstack=false;
    private boolean isReload=false;

    private NotificationPresenter notificationPresenter;
    private SendRegisterpassPresenter sendRegisterpassPresenter;
    private GetSerialnumberPresenter getSerialnumberPresenter;
    private DownloadPassPresenter downloadPassPresenter;
    private PassJsonPresenter passJsonPresenter;

    /**
     * Reacts only to PASS_DETAIL_ACTION broadcasts whose pass id equals the shown pass; other ids
     * and a missing id are ignored.
     */
    private BroadcastReceiver PassDetailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pass_id = intent.getStringExtra(KEY_PASS_ID);
            if (pass_id != null && pass_id.equals(passModel.getPass_id())) {
                if (!onPause) {
                    reloadPass();
                } else {
                    reload=true;
                }
            }
        }
    };

    /**
     * Finishes this screen when a KEY_CLOSE_PASS_DETAIL broadcast carries the id of the shown
     * pass.
     */
    public BroadcastReceiver ClosePassDetail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pass_id = intent.getStringExtra(KEY_PASS_ID);
            if (pass_id.equals(passModel.getPass_id())) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pass_detail);

        appPreference = new AppPreference(this);
        // Every string extra defaults to an empty string, so a missing extra reads as "not
        // requested" in the checks below.
        Bundle getInfo = getIntent().getExtras();
        String pass_id = getInfo.getString(KEY_PASS_ID, "");
        String register = getInfo.getString(KEY_REGISTER, "");
        String locationNumber = getInfo.getString(KEY_LOCATION_NUMBER, "");
        location_detect = getInfo.getBoolean(KEY_LOCATION_DETECT,false);
        isReload = getInfo.getBoolean(KEY_RELOAD,false);

        notificationPresenter = new NotificationPresenter();
        sendRegisterpassPresenter = new SendRegisterpassPresenter(this);
        getSerialnumberPresenter=new GetSerialnumberPresenter(this);
        downloadPassPresenter=new DownloadPassPresenter(this);
        passJsonPresenter=new PassJsonPresenter(this);

        // Both receivers are registered before any early exit and are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(PassDetailBroadcastReceiver, new IntentFilter(PASS_DETAIL_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(ClosePassDetail, new IntentFilter(KEY_CLOSE_PASS_DETAIL));

        if(pass_id.equals("")){
            onBackPressed();
        }

        passDB = new DatabasePassHelper(this);
        // The model loaded here backs the fragment, the buttons, every network URL and the
        // broadcast filters, so it must be set before the setup calls below.
        passModel = passDB.SelectPass(pass_id);

        fragmentContainer = findViewById(R.id.fragmentContainer);
        button_appIcon = findViewById(R.id.button_appIcon);
        button_info = findViewById(R.id.button_info);
        layout_bottom_icon = findViewById(R.id.layout_bottom_icon);

        heightPass = appPreference.getValueInt("PREF_HEIGHT_PASS");
        widthPass = appPreference.getValueInt("PREF_WIDTH_LIST_PASS");

        // Listeners are attached before the fragment is committed; all of them read passModel and
        // the views found above.
        setPassTouch();
        setButtonInfo();
        setButtonAppdetail();
        setFrontPass();

        // Any non-empty register value starts the chain that continues in onRegisterSuccess;
        // reloadPass passes an empty value so a restart does not register again.
        if (!register.equals("")) {
            sendRegisterpassPresenter.setRegisterpass(this, passModel);
        }

        // A location number means the screen was opened from a location notification, which is
        // removed for this pass.
        if (!locationNumber.equals("")) {
            notificationPresenter.removeNtification(this, pass_id, locationNumber);
        }

        if(location_detect){
            appPreference.setValueString("PREF_APP_NEW_PASS","new_pass");
        }

        // Runs only on a restart from reloadPass: a stored check-in URL opens the check-in web
        // view with this pass's serial number as a one-item list.
        if(isReload){
            if(!appPreference.getValueString("PREF_CHECKIN_URL").equals("")){
                List<String> pass_list = new ArrayList<>();
                pass_list.add(passModel.getSerialnumber());
                String url = appPreference.getValueString("PREF_CHECKIN_URL");
                String value = appPreference.getValueString("PREF_CHECKIN_DATA");

                Intent intent = new Intent(this, WebViewCheckin.class);
                intent.putExtra("pass_id", passModel.getPass_id());
                intent.putExtra("url", url);
                intent.putExtra("value", value);
                intent.putStringArrayListExtra("serail_list", (ArrayList<String>) pass_list);
                startActivity(intent);

                // Clearing both preferences makes the check-in web view open once per stored URL
                // rather than on every later reload.
                appPreference.setValueString("PREF_CHECKIN_DATA","");
                appPreference.setValueString("PREF_CHECKIN_URL","");
            }
        }
    }

    private void setFrontPass() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment receives the full model; commitAllowingStateLoss lets the commit go through
        // even if the activity state was already saved.
        ft.replace(R.id.fragmentContainer, FrontpassFragment.newInstance(passModel));
        ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down,
                R.animator.slide_up, R.animator.slide_down);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onRegisterSuccess(){
        // The device id goes into the path, for example format version 1 gives base +
        // "/v1/devices/<id>/registrations/<passTypeIdentifier>/", asking which serials of this
        // type are registered to the device.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String url = passModel.getWebServiceURL() + "/v" + passModel.getFormatversion() + "/devices/" + android_id
                + "/registrations/" + passModel.getPasstypeidentifier() + "/";

        getSerialnumberPresenter.getSerualnumBypastype(this,url,passModel.getAuthenticationtoken(),passModel.getPasstypeidentifier());
    }

    @Override
    public void onRegisterFail(){
        Log.w(TAG,"onRegisterFail");
    }

    @Override
    public void getSerialNumberSuccessNew(List<PassModel> serialNumberSuccessNew, String passTypeIdentifier) {

    }

    @Override
    public void getSerialNumberSuccess(List<String> serialNumberList, String passTypeIdentifier) {
        Log.w(TAG,"getSerialNumberSuccess");
        // An empty list ends the chain; otherwise the serials are joined into an SQL IN list, for
        // example A1 and B'2 become ('A1','B''2').
        if(serialNumberList.size()>0){
            String serial [] = new String[serialNumberList.size()];
            String serialSQL ="(";
            for(int i =0 ; i< serialNumberList.size() ; i++){
                // quotes are doubled so each serial stays a single SQL string literal
                serialSQL+="'"+String.valueOf(serialNumberList.get(i)).replace("'", "''")+"',";
            }
            // Drops the trailing comma left by the loop before the closing parenthesis is added.
            serialSQL = serialSQL.substring(0,serialSQL.length()-1);
            serialSQL+=")";
            // Finds stored passes of this type whose serial is in the list returned by the server.
            List<PassModel> passList=passDB.SelectPassTypeIdentifierANDSerialNumber(serialSQL,passTypeIdentifier);

            if(passList!=null){
                MyLog.w(TAG,"PassList size = "+passList.size());
                boolean pass_have_in_DB=false;
                // The shown pass is downloaded again only if its own id is among the matched rows;
                // matches on other passes alone do nothing here.
                for(PassModel passDB : passList)
                {
                    if(passDB.getPass_id().equals(passModel.getPass_id())){
                        pass_have_in_DB=true;
                    }
                }
                if(pass_have_in_DB){
                    MyLog.w(TAG,"Serial downloadPassPresenter");
                    // Download URL of the form base + "/v1/passes/<passTypeIdentifier>/<serial>"
                    // for format version 1.
                    String url = passModel.getWebServiceURL() + "/v" + passModel.getFormatversion() + "/passes/"
                            + passModel.getPasstypeidentifier() + "/" + passModel.getSerialnumber();
                    downloadPassPresenter.onDownloadOldPass(this,url,passModel);
                }
            }else{
                MyLog.w(TAG,"PassList size = null");
            }
        }
    }

    @Override
    public void getSerialNumberFail(String errorCode,String pass_pkm) {
        Log.w(TAG,"getSerialNumberFail : "+errorCode);
    }

    @Override
    public void onDownloadPassPresenterSuccess(String pathfolder,  String pathfile) {
        // The current local time becomes the update time, while the created date, category and the
        // auto-update, notification and lock-screen settings come from the current model.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());

        passJsonPresenter.onParseJson(pathfolder,passModel.getPass_id(),passModel.getCreatedDate(),currentDateandTime,passModel.getCategoryId(),passModel.getIs_auto_update(),passModel.getIs_allow_notification(),passModel.getIs_suggest_lock_screen());
    }

    @Override
    public void onDownloadPassPresenterFail(String error_message) {

    }

    @Override
    public void onPassJsonSuccess(PassModel passModel) {
        // The parameter shadows the field; the database row is updated from the freshly parsed
        // pass, and any result above -1 is taken as success.
        long l = passDB.UpdatePassFromnewPass(passModel);
        if (l > -1) {
            if (!reload) {
                reloadPass();
            }
        }
    }

    @Override
    public void onPassJsonFail() {

    }

    private void setButtonAppdetail() {
        // The click listener is attached only when an app package is named, so an empty value
        // leaves the button without a click action.
        if (!passModel.getAssociatedplayidentifiers().equals(""))
            button_appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, so addCategory throws and control moves to the store
                        // fallback.
                        Intent appIntent = getPackageManager().getLaunchIntentForPackage(passModel.getAssociatedplayidentifiers());
                        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(appIntent);
                    } catch (NullPointerException e) {
                        // Falls back to a market URI for the same package; a failure to open it is
                        // swallowed and the click does nothing.
                        try {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                            goToMarket.setData(Uri.parse("market://details?id=" + passModel.getAssociatedplayidentifiers()));
                            startActivity(goToMarket);
                        } catch (Exception mkt) {

                        }
                    }
                }
            });
    }

    private void setButtonInfo() {
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the visible front of the pass to hand a thumbnail to the back screen.
                Bitmap scrBitmap = ScreenShott.getInstance().takeScreenShotOfView(fragmentContainer);
                // The crop height is 80 percent of the width, not of the height: a 1000 pixel wide
                // capture keeps the top 800 rows.
                int actualHeight = (scrBitmap.getWidth() * 80) / 100;
                Bitmap bitmap = Bitmap.createBitmap(scrBitmap, 0, 0, scrBitmap.getWidth(), actualHeight);

                // Scales to exactly 150 by 100 without keeping the aspect ratio, for example 1000
                // by 800 scales by 0.15 and 0.125; the cropped bitmap is kept.
                Bitmap scaledBitmap = getResizedBitmap(bitmap, 150, 100, true);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect; the bytes go to
                // BackPassActivity as an extra.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baos);
                byte[] bb = baos.toByteArray();

                Intent infoPass = new Intent(PassDetailSuperActivity.this, BackPassActivity.class);
                infoPass.putExtra("KEY_PASS_ID", passModel.getPass_id());
                infoPass.putExtra("KEY_BYTE_ARRAY", bb);
                startActivity(infoPass);
            }
        });
    }

    private void setPassTouch() {
        fragmentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dragging is handled only while the back side is not marked as showing; the
                // listener always returns true, consuming every touch on the container.
                if(!mShowingBack) {
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouchY = motionEvent.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            // The offset is measured from the finger's raw screen position at
                            // touch down, and the container and bottom icons move together by it.
                            posY = motionEvent.getRawY() - lastTouchY;
                            fragmentContainer.setTranslationY(posY);
                            layout_bottom_icon.setTranslationY(posY);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            final int height = fragmentContainer.getHeight();
                            // On release, more than a quarter of the height (integer division)
                            // dismisses: with height 800, a 250 drag sets 820 so the pass slides
                            // fully off, while 150 snaps back to 0.
                            if (posY > (height / 4)) {
                                posY = height + 20;
                            } else {
                                posY = 0;
                            }
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                                fragmentContainer.setTranslationY(posY);
                                layout_bottom_icon.setTranslationY(posY);
                                if (posY > (height / 4)) {
                                    onBackPressed();
                                }
                            } else {
                                // The back handling runs only after the slide-out animation ends,
                                // so the pass visibly leaves before the screen closes.
                                fragmentContainer.animate()
                                        .translationY(posY)
                                        .setDuration(200)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                if (posY > (height / 4)) {
                                                    onBackPressed();
                                                }
                                            }
                                        });
                                layout_bottom_icon.animate().translationY(posY).setDuration(200);
                            }
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Scales bm to the given size with separate x and y factors; when isNecessaryToKeepOrig is
     * false the source is recycled and must not be used afterwards.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, boolean isNecessaryToKeepOrig) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleX = newWidth / (float) width;
        float scaleY = newHeight / (float) height;
        Matrix m = new Matrix();
        m.postScale(scaleX, scaleY);
        Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, m, false);
        if (!isNecessaryToKeepOrig) {
            bm.recycle();
        }
        return scaledBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        onPause = false;
        // Performs a reload deferred while paused, but only if the screen has not been left
        // through back or destroyed meanwhile.
        if (reload && destroyView) {
            reloadPass();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PassDetailBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ClosePassDetail);
        // Clearing this flag makes any later reloadPass call broadcast instead of starting a new
        // activity.
        destroyView = false;
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back only pops one and shows the bottom icons again;
        // the activity stays open.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            isBackstack = false;
            layout_bottom_icon.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            destroyView = false;
            // An empty PREF_OPEN_HOMESUPER_ACTIVITY starts the main screen flagged as opened by
            // location; otherwise the existing main screen is told to reload its list.
            if (appPreference.getValueString("PREF_OPEN_HOMESUPER_ACTIVITY").equals("")) {
                Intent mainIntent = new Intent(this, MainAppActivity.class);
                mainIntent.putExtra("KEY_OPEN_BY_LOCATION",true);
                startActivity(mainIntent);
                finish();
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST_AFTER_DELETE"));
            }
        }
    }

    private void reloadPass() {
        // While the screen is in use, a reload restarts this activity with the same pass id, no
        // registration and the reload flag, then finishes the current one.
        if (destroyView) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MainApp"));
            Intent registerIntent = new Intent(this, PassDetailSuperActivity.class);
            registerIntent.putExtra(PassDetailSuperActivity.KEY_PASS_ID, passModel.getPass_id());
            registerIntent.putExtra(PassDetailSuperActivity.KEY_REGISTER, "");
            registerIntent.putExtra(PassDetailSuperActivity.KEY_RELOAD, true);
            startActivity(registerIntent);
            finish();
        }else{
            // After leaving, nothing restarts; when a home screen preference is set, the list and
            // other detail screens for this pass are told to refresh through local broadcasts.
            if (!appPreference.getValueString("PREF_OPEN_HOMESUPER_ACTIVITY").equals("")) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST_AFTER_DELETE"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PASS_DETAIL_ACTION).putExtra(PassDetailSuperActivity.KEY_PASS_ID, passModel.getPass_id()));
            }
        }
    }

}
