/*
 * Shows the splash screen, then decides when to replace itself with the main wallet fragment.
 * Offline, a delay timer is armed in onResume and paused in onStop, and it leads straight on when
 * it runs. Online, the installed version name is shown and compared with the latest one from a
 * presenter, and the user may be offered a store update. After that, a push token is fetched from
 * Firebase when the Google Play services package is installed, or from HMS otherwise. checkVersion
 * then decides whether to send the token to every distinct pass web service before moving on;
 * separately, pass update IDs read from the device are handed to a message presenter.
 */
package co.norvirel.mywallet.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.MainAppActivity;
import co.norvirel.mywallet.Presenter.DialogyesnoPresenter;
import co.norvirel.mywallet.Presenter.DoingMessagePrecenter;
import co.norvirel.mywallet.Presenter.GetListPassUpdatePresenter;
import co.norvirel.mywallet.Presenter.LastVersionAppPresenter;
import co.norvirel.mywallet.Presenter.ResetoldPassPresenter;
import co.norvirel.mywallet.Presenter.SendFCMtokenPresenter;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.ConnectivityReceiverUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import java.util.ArrayList;
import java.util.List;

public class SplashscreenFragment extends Fragment implements LastVersionAppPresenter.LastVersionAppPresenterCallback, SendFCMtokenPresenter.SendToken, ResetoldPassPresenter.ResetoldPassPresenterCallback, DoingMessagePrecenter.CallbackDoing {
    private static final String TAG = SplashscreenFragment.class.getName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private MainAppActivity mainAppActivity;
    private AppPreference appPreference;
    private TextView textVersionApp;
    /**
     * Stays empty when offline or when the package lookup fails, so any non-empty latest version
     * then counts as different.
     */
    private String currentVersion = "";
    /**
     * Token fetched in checkFCMtokenKey; compared with the registerId preference and stored there
     * only after a successful send.
     */
    private String registerId;
    /**
     * Holds the remaining splash delay in milliseconds while paused, but the resume timestamp
     * while the timer is pending; onResume and onStop switch its meaning.
     */
    private long time = 3000;
    /**
     * Delay last posted, used by onStop to work out how much is left.
     */
    private long delay_time;
    private LastVersionAppPresenter lastVersionAppPresenter;
    private DatabasePassHelper passDB;
    private List<PassModel> passModelList;

    private ResetoldPassPresenter resetoldPassPresenter;
    private Handler handler;
    private MyLog myLog;
    private Runnable runnable;
    /**
     * Distinct non-empty pass web service bases, rebuilt by sendDeviceToken and read by
     * sendRequest.
     */
    private List<String> webServiceURL;
    private SendFCMtokenPresenter sendFCMtokenPresenter;
    private GetListPassUpdatePresenter getListPassUpdatePresenter;
    private DoingMessagePrecenter doingMessagePrecenter;

    public static SplashscreenFragment newInstance() {
        Bundle args = new Bundle();
        SplashscreenFragment fragment = new SplashscreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainAppActivity = (MainAppActivity) getActivity();
        passDB = new DatabasePassHelper(mainAppActivity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainAppActivity);
        lastVersionAppPresenter = new LastVersionAppPresenter(this);
        sendFCMtokenPresenter = new SendFCMtokenPresenter(this);
        resetoldPassPresenter = new ResetoldPassPresenter(this);
        appPreference = AppPreference.getInstance(mainAppActivity);
        // Check-in values are cleared on every splash start.
        appPreference.setValueString("PREF_CHECKIN_DATA", "");
        appPreference.setValueString("PREF_CHECKIN_URL", "");
        textVersionApp = view.findViewById(R.id.textVersionApp);
        myLog = new MyLog();

        // Read only for logging here; checkVersion reads the preference again for its comparison.
        String token = appPreference.getValueString("registerId");

        String android_id = Settings.Secure.getString(mainAppActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        MyLog.w(TAG, "android ID : " + android_id);
        MyLog.w(TAG, "android token : " + token);
        List<PassModel> listpass = passDB.SelecAlltPass("");
        for (PassModel passModel : listpass) {
            MyLog.w(TAG, "passrype : " + passModel.getPasstypeidentifier());
            MyLog.w(TAG, "serial : " + passModel.getSerialnumber());
            MyLog.w(TAG, "web : " + passModel.getWebServiceURL());
        }

        // Offline, only the timer is prepared here and it is posted in onResume; no version or
        // token work runs.
        if (!ConnectivityReceiverUtil.isConnected(mainAppActivity)) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    changeActivity();
                }
            };
        } else {
            VersionApp();
        }

        // Runs whether online or not; a success starts a DoingMessagePrecenter with the returned
        // IDs, and a failure is ignored.
        getListPassUpdatePresenter = new GetListPassUpdatePresenter(new GetListPassUpdatePresenter.CallbackListPassUpdateId() {
            @Override
            public void onCallbackSuccess(List<String> passUpdateId) {
                MyLog.e(TAG, "onCallbackSuccess passUpdateId : " + passUpdateId);
                doingMessagePrecenter = new DoingMessagePrecenter(SplashscreenFragment.this);
                doingMessagePrecenter.doTask(mainAppActivity, passUpdateId);


            }

            @Override
            public void onCallbackFail() {

            }
        });
        getListPassUpdatePresenter.getListPassUpdateIdFromDevice(mainAppActivity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The timer prepared offline in onViewCreated runs even if the device is online by now,
        // since no version check was started then.
        if (handler != null) {
            // Example: the first resume posts 3000 ms and stores the current time in time, so a
            // stop 1000 ms later leaves 2000 for the next resume.
            delay_time = time;
            handler.postDelayed(runnable, delay_time);
            time = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            // Removing the callback keeps the splash from switching fragments while stopped.
            handler.removeCallbacks(runnable);

            // keep the remaining delay for the next onResume
            time = delay_time - (System.currentTimeMillis() - time);
        }
    }

    /**
     * Shows the installed version name and asks for the latest one; the request is made even when
     * the package lookup failed.
     */
    private void VersionApp() {
        try {
            PackageManager manager = mainAppActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mainAppActivity.getPackageName(), 0);
            textVersionApp.setText(getResources().getString(R.string.text_version_app) + " " + info.versionName);
            currentVersion = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, e.getMessage());
        }
        lastVersionAppPresenter.onLastVersionAppByApi(mainAppActivity);
    }


    @Override
    public void onLastVersionAppPresenterSuccess(String version) {
        // The store choice is fixed before the dialog: Yes opens the Play store scheme when Google
        // Play services are available and the alternative market scheme otherwise.
        final boolean isGoogle = isGoogleAvilible(mainAppActivity);
        MyLog.w(TAG, "Last version : " + version);
        // Any difference, older or newer, counts as an update here; checkVersionApp is not used
        // for this test.
        if (!version.equals(currentVersion)) {
            new DialogyesnoPresenter(new DialogyesnoPresenter.DialogyesnoCallback() {
                @Override
                public void onDialogYes() {
                    String url;
                    if (isGoogle) {
                        url = "market://details?id=co.norvirel.mywallet";
                    } else {
                        url = "appmarket://details?id=co.norvirel.mywallet";
                    }

                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(appStoreIntent);
                    // Finishing the activity ends the flow, so no token work runs after Yes.
                    mainAppActivity.finish();
                }

                @Override
                public void onDialogCancel() {
                    checkFCMtokenKey();
                }
            }).CreatedialogYesono(mainAppActivity, "A New Update is Available");
        } else {
            checkFCMtokenKey();
        }
    }

    @Override
    public void onLastVersionAppPresenterFail(String error) {
        MyLog.w(TAG, error);
        // A failed lookup does not block startup; the token step still runs.
        checkFCMtokenKey();
    }

    private void checkFCMtokenKey() {
        try {
            // throws when Google Play services is not installed; falls back to HMS
            PackageInfo info = mainAppActivity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // The version code is discarded; only the lookup before it, which may throw, decides
            // the path.
            PackageInfoCompat.getLongVersionCode(info);
            // Listeners are bound to the activity, so they are dropped if it stops before the task
            // completes.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(mainAppActivity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            MyLog.w(TAG, "New token : " + newToken);
                            registerId = newToken;
                            checkVersion();
                        }
                    })
                    .addOnFailureListener(mainAppActivity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Without a token the app moves on and nothing is sent.
                            changeActivity();
                            MyLog.w(TAG, "Error token : " + e.getMessage());
                        }
                    });
        } catch (Exception e) {
            // The HMS token call runs on a new thread, so checkVersion or changeActivity are then
            // called from that thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String appId = AGConnectServicesConfig.fromContext(mainAppActivity).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(mainAppActivity).getToken(appId, "HCM");
                        Log.i(TAG, "get token:" + token);
                        // An empty token is handled the same way as a failure.
                        if (!TextUtils.isEmpty(token)) {
                            registerId = token;
                            checkVersion();
                        } else {
                            changeActivity();
                        }
                    } catch (ApiException e) {
                        changeActivity();
                        Log.e(TAG, "get token failed, " + e);
                    }
                }
            }.start();
        }


    }

    /**
     * Used only to choose the store link; the token path instead tests whether the package is
     * installed.
     */
    public static boolean isGoogleAvilible(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        return apiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    /**
     * Calls the presenter when the running version compares higher than the stored one, or when
     * the token differs from the stored one. Otherwise it saves both and moves on.
     */
    private void checkVersion() {
        String lastVersion = appPreference.getValueString("OLD_VERSION_KEY");

        MyLog.w(TAG, "Last version : " + lastVersion);
        // The running version is passed as n and the stored version as o.
        if (checkVersionApp(currentVersion, lastVersion)) {
            if (getContext() != null) {
                String event = "Update version";
                String status = "w";
                String message = "new token : " + registerId;
                String action = "checkFCMtokenKey";
                String serialNumber = "all";


                // The event is logged only while the fragment is attached, since getContext
                // returns null otherwise.
                myLog.event(getContext(), event, status, message, action, serialNumber);
            }
            if (getActivity() != null) {
                ((MainAppActivity) getActivity()).isUpdateAllPass = true;
            }
            sendDeviceToken();
        } else if (!appPreference.getValueString("registerId").equals(registerId)) {
            // Same version but a changed token still triggers sending; the preferences change only
            // when SendTokenSuccess arrives.
            sendDeviceToken();
        } else {
            // Nothing to send: saving both values keeps later starts on this branch until the
            // version or token changes.
            appPreference.setValueString("registerId", registerId);
            appPreference.setValueString("OLD_VERSION_KEY", currentVersion);
            changeActivity();
        }


    }


    /**
     * Sends only when at least one pass exists; with an empty or null list it goes straight to the
     * main fragment.
     */
    private void sendDeviceToken() {
        MyLog.w(TAG, "sendDeviceToken");
        List<PassModel> list = passDB.SelecAlltPass("");
        if (list != null) {
            if (list.size() > 0) {
                webServiceURL = new ArrayList<>();
                // Seeding with the first URL means the loop finds it already present, so each base
                // is kept once.
                webServiceURL.add(list.get(0).getWebServiceURL());
                for (PassModel p : list) {
                    boolean exit = false;
                    for (String s : webServiceURL) {
                        if (s.equals(p.getWebServiceURL())) {
                            // exit marks that the URL is already collected; the inner loop keeps
                            // scanning but the result is the same.
                            exit = true;
                        }
                    }
                    if (!exit) {
                        webServiceURL.add(p.getWebServiceURL());
                    }
                }
                // A pass without a web service has no endpoint to tell.
                webServiceURL.remove("");

                sendRequest();
            } else {
                changeActivity();
            }
        } else {
            changeActivity();
        }
    }


    private void sendRequest() {
        List<String> list = new ArrayList<>();
        String url = "";
        for (String s : webServiceURL) {
            // Duplicates were removed and remove("") dropped the single empty entry, so url is
            // rebuilt for each entry rather than carried over.
            if (s.length() > 0) {
                String lastWord = s.substring(s.length() - 1, s.length());
                if (lastWord.equals("/")) {
                    // A base ending in a slash gets v1/updateToken appended directly; otherwise a
                    // slash is added first.
                    url = s + "v1/updateToken";
                } else {
                    url = s + "/v1/updateToken";
                }
            }
            list.add(url);
        }
        MyLog.w(TAG, new Gson().toJson(list));
        // The switch to the main fragment follows at once, without waiting for SendTokenSuccess or
        // SendTokenFail.
        sendFCMtokenPresenter.onFCMtokenKey(mainAppActivity, list, registerId, 2125);
        changeActivity();
    }

    @Override
    public void SendTokenSuccess(List<String> response) {
        MyLog.w(TAG, "Response : " + response);
        for (String s : response) {
            MyLog.w(TAG, "SendTokenSuccess res : " + s);
        }
        AppPreference appPreference = AppPreference.getInstance(mainAppActivity);
        // Only a successful send stores the token and version, so after a failure the next start
        // sends again.
        appPreference.setValueString("registerId", registerId);
        appPreference.setValueString("OLD_VERSION_KEY", currentVersion);
    }

    @Override
    public void SendTokenFail(List<String> error) {
        MyLog.w(TAG, "Error : " + error);
    }

    /**
     * With passes present and LASTVERSION below 20206, the marker is raised before the reset so
     * the reset runs once; the reset's success callback then broadcasts a reload and moves on.
     */
    private void ReLoadCard() {
        passModelList = new ArrayList<>();
        List<PassModel> passModels = passDB.SelecAlltPass("");
        passModelList = passModels;
        if (passModels != null) {
            if (passModels.size() > 0) {
                long version = appPreference.getValueInt("LASTVERSION");
                if (version < 20206) {
                    appPreference.setValueInt("LASTVERSION", 20206);
                    resetoldPassPresenter.onResetPass(mainAppActivity);
                } else {
                    changeActivity();
                }
            } else {
                changeActivity();
            }
        } else {
            changeActivity();
        }
    }

    @Override
    public void onResetoldPassPresenterCallbackSuccess() {
        MyLog.w(TAG, "onResetoldPassPresenterCallbackSuccess");
        // The local broadcast asks listeners of KEY_MAIN_APP_ACTION to reload the pass list before
        // the fragment switch.
        Intent reload = new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST");
        LocalBroadcastManager.getInstance(mainAppActivity).sendBroadcast(reload);
        changeActivity();
    }

    private void changeActivity() {
        // Replaces this fragment with a new main fragment; the flags and empty tag are passed to
        // setFragment as given.
        MainAppFragment mainAppFragment = MainAppFragment.newInstance();
        mainAppActivity.setFragment(mainAppFragment, false, true, "");
    }

    @Override
    public void onCallbackDoingSuccess(String passUpdateId) {
        MyLog.e(TAG, "onCallbackDoingSuccess : " + passUpdateId);
    }

    @Override
    public void onCallbackDoingFail() {

    }

    /**
     * Checks whether the first version number is greater than the second,
     * comparing them with the dots removed.
     *
     * @param n new version
     * @param o old version
     * @return true if the new version is greater; false otherwise or if either is not a number
     */
    private boolean checkVersionApp(String n, String o) {
        MyLog.w(TAG, "new : " + n + " old : " + o);

        // Example: 2.1.0 and 2.0.9 become 210 and 209, so the result is true; a value left with
        // other characters, or an empty one, throws and gives false.
        String newNumber = n.replace(".", "");
        String oldNumber = o.replace(".", "");
        try {
            int newN = Integer.parseInt(newNumber);
            int oldN = Integer.parseInt(oldNumber);
            if (newN > oldN) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }


}
