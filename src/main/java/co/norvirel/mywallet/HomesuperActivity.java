/*
 * Runs the home screen that lists the user's stored passes, filtered by pass type from a drawer
 * menu, searched by keyword and ordered by a choice from a sort dialog. Presenters query the pass
 * database and call back into this activity, where onPassAll refills the shared list behind the
 * RecyclerView adapter and onPassnumberofType rebuilds the per-type menu. The chosen type and sort
 * clause live in two fields that are saved and restored across recreation. Once the list has been
 * laid out and measured, setAllView builds the adapter and starts location handling: a permission
 * check, then a location-settings check, then fused location and activity-recognition updates sent
 * to a broadcast PendingIntent. A ReloadpassList receiver is registered in onCreate and
 * unregistered in onDestroy, and it reloads the list with the current filter and sort.
 */
package co.norvirel.mywallet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.LocationDetection.LocationRequestHelper;
import co.norvirel.mywallet.LocationDetection.LocationUpdatesBroadcastReceiver;
import co.norvirel.mywallet.Presenter.GetPassfromDatabasePresenter;
import co.norvirel.mywallet.Presenter.Permission1Presenter;
import co.norvirel.mywallet.Presenter.ProfilePresenter;
import co.norvirel.mywallet.Presenter.SortPassPresenter;
import co.norvirel.mywallet.Service.SensorService;
import co.norvirel.mywallet.Util.ItemDecorator;
import co.norvirel.mywallet.Util.LocationUtils;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.adapter.MauinmenuCardAdapter;
import co.norvirel.mywallet.adapter.PassAdapter3;
import co.norvirel.mywallet.adapter.PassCardActions;
import co.norvirel.mywallet.adapter.SortpassAdapter;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.fragment.SettingFragment;
import co.norvirel.mywallet.model.MainmenuPassType;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.model.ProfileModel;
import co.norvirel.mywallet.model.SortPassModel;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;

/**
 * The activity passes itself as the callback to each presenter, the menu-card adapter and the
 * default SharedPreferences, so results arrive through the interface methods below rather than as
 * return values.
 */
public class HomesuperActivity extends LocalizationActivity implements GetPassfromDatabasePresenter.OnPassdataCallback,
        MauinmenuCardAdapter.OnClickitemMenucard,
        ProfilePresenter.ProfilePresenterCallback, Permission1Presenter.Permission1PresenterCallback, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = HomesuperActivity.class.getName();
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy; Android throws
     * IllegalArgumentException when it is asked to unregister a receiver that was never
     * registered.
     */
    private ReloadpassList reloadpassList;
    // permise
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Request code handed to startResolutionForResult for the location-settings dialog;
     * onActivityResult matches on it to learn whether the user turned location on.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0x1;
    private FusedLocationProviderClient mFusedLocationClient;
    private ActivityRecognitionClient mActivityRecognitionClient;
    /**
     * Private "mywallet" preferences file that holds LASTVERSION, PREF_OPEN_HOMESUPER_ACTIVITY and
     * the PREF_OPEN_PREVIEW check.
     */
    private SharedPreferences sp;
    /**
     * Reassigned from sp.edit() before every write, so it never carries pending edits from one
     * write to the next.
     */
    private SharedPreferences.Editor editor;
    private MyApplication myApplication;

    private ActionBarDrawerToggle toggle;
    private RecyclerView stackview_main;
    private RecyclerView MainMenuCard;
    private PassAdapter3 adapter3;
    private FloatingActionButton fab;
    /**
     * The single list instance behind adapter3. onPassAll clears and refills it in place rather
     * than replacing it, because the adapter keeps this reference.
     */
    private ArrayList<PassModel> passLisall;
    private Button allPassMenu;
    private RelativeLayout layout_toolbar;
    private LinearLayout layout_search;
    private ImageView icon_search, icon_sort, icon_close_seatch;
    private EditText edittext_search;
    //setting
    private Button button_setting, button_reload_pass;
    private DrawerLayout drawer;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    /**
     * Built by createLocationRequest. It must exist before buildLocationSettingsRequest runs, and
     * it is reused for every requestLocationUpdates call.
     */
    private LocationRequest mLocationRequest;

    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;

    private GetPassfromDatabasePresenter getPassfromDatabasePresenter;
    private ProfilePresenter profilePresenter;
    private Permission1Presenter permission1Presenter;
    private ImageView logo;
    // state List
    private String statepassType = "";
    /**
     * SQL ORDER BY text passed along with every list query. The sort dialog replaces it, and it
     * survives recreation through onSaveInstanceState.
     */
    private String stateSort = " ORDER BY createddate ASC";
    // state List
    private static final String KEY_STATE_TYPE = "KEY_STATE_TYPE";
    private static final String KEY_STATE_SORT = "KEY_STATE_SORT";

    private SensorService mSensorService;

    private boolean checkBeacon = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Collection<Beacon> oldBeacon;
    private List<String> UUidlist = new ArrayList<>();
    private boolean clearOldUUid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // test firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Sets a user property and logs two analytics events with fixed values each time the
        // activity is created.
        mFirebaseAnalytics.setUserProperty("start_home", "home_start");
        // end test firebase

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "12345");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Nougat");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Bundle params = new Bundle();
        params.putString("function", "onCreate");
        params.putString("test1", TAG);
        params.putString("test2", "value2");
        params.putString("test3", "value3");
        mFirebaseAnalytics.logEvent("home_activity", params);
        // The cast holds only while the manifest's application class is MyApplication; the
        // reference is kept so onDestroy can call StopBeacon.
        myApplication = (MyApplication) getApplicationContext();

        // This is a different file from the default preferences watched in
        // onStart, so writes through sp never reach onSharedPreferenceChanged.
        sp = getSharedPreferences("mywallet", Context.MODE_PRIVATE);

        drawer = findViewById(R.id.drawer_layout);
        // Connects the drawer to the toolbar's navigation icon, and syncState draws the icon to
        // match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(true);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        MyLog.w(TAG, "Density : " + getResources().getDisplayMetrics().density);
        // Marks the home screen as open in sp; onDestroy writes an empty string back.
        setOpenActivity("OPEN");

        reloadpassList = new ReloadpassList();
        // Any broadcast with action "HomesuperBroadcast" triggers a list reload while this
        // activity exists.
        registerReceiver(reloadpassList, new IntentFilter(ReloadpassList.ACTION));
        // Each presenter receives this activity as its callback target, so their results land in
        // onPassAll, onPassnumberofType, onProfileCallback* and onPermission1*.
        getPassfromDatabasePresenter = new GetPassfromDatabasePresenter(this);
        profilePresenter = new ProfilePresenter(this);
        permission1Presenter = new Permission1Presenter(this);

        button_setting = findViewById(R.id.button_setting);
        button_reload_pass = findViewById(R.id.button_reload_pass);
        allPassMenu = findViewById(R.id.allPassMenu);
        MainMenuCard = findViewById(R.id.MainMenuCard);
        stackview_main = findViewById(R.id.stackview_main);
        fab = findViewById(R.id.fab);
        layout_toolbar = findViewById(R.id.layout_toolbar);
        layout_search = findViewById(R.id.layout_search);

        icon_search = findViewById(R.id.icon_search);
        icon_sort = findViewById(R.id.icon_sort);
        icon_close_seatch = findViewById(R.id.icon_close_seatch);
        edittext_search = findViewById(R.id.edittext_search);
        button_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingFragment.newInstance(getCurrentLanguage().getLanguage()).show(getSupportFragmentManager(), "SETTING");
            }
        });
        button_reload_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets LASTVERSION to 0 and then hands control to SplashActivity. commit writes
                // synchronously, so the value is stored before the new activity starts, and finish
                // removes this screen from the back stack.
                editor = sp.edit();
                editor.putInt("LASTVERSION", 0);
                editor.commit();
                Intent intent = new Intent(HomesuperActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
        allPassMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the all-passes button, clears the type filter, and reloads both the
                // list and the per-type counts with the current sort.
                setColorClickAllpass(android.R.color.holo_blue_dark, R.mipmap.ic_nav_all_pass_select);
                statepassType = "";
                // เอาป้ายทั้งหมด
                getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, "", stateSort);
                // รีโหลดตัวเลขจำนวนป้าย
                getPassfromDatabasePresenter.getNumberpassType(HomesuperActivity.this, "");
            }
        });
        passLisall = new ArrayList<>();

        final Bundle bundle1 = savedInstanceState;
        // post defers the work until after the first layout pass; before that, getWidth on the
        // RecyclerView returns 0.
        stackview_main.post(new Runnable() {
            @Override
            public void run() {
                MyLog.w(TAG, "stackview_main wifth : " + stackview_main.getWidth() + " SHEREPE : " + new AppPreference(HomesuperActivity.this).getValueInt("PREF_WIDTH_LIST_PASS"));
                float magin_12 = getResources().getDimension(R.dimen.magin_view);
                // The list width is cached only while the stored value is 0, so the first measured
                // width is reused on later launches. For example, a width of 1080 px with a
                // magin_view of 36 px stores 1080 - 72 = 1008.
                if (new AppPreference(HomesuperActivity.this).getValueInt("PREF_WIDTH_LIST_PASS") == 0) {
                    new AppPreference(HomesuperActivity.this).setValueInt("PREF_WIDTH_LIST_PASS", stackview_main.getWidth() - (Math.round(magin_12) * 2));
                    // setAllView runs in both branches, after the width is cached where needed,
                    // because the adapter reads PREF_WIDTH_LIST_PASS.
                    setAllView(bundle1);
                } else {
                    setAllView(bundle1);
                }
                // The database check and profile request run only on a fresh start; after
                // recreation, onRestoreInstanceState has already issued the list query.
                if (bundle1 == null) {
                    // เช็ค ว่ามีข้อมมุลป้ายหรือเปล่า
                    // จำนวนข้อมูลป้ายทั้งหมดใน database
                    if (new DatabasePassHelper(HomesuperActivity.this).SelecAlltPass("").size() == 0) {
                        // ไม่มีข้อมูลป้าย
                        showPreview();
                    } else {
                        // Reads PREF_OPEN_PREVIEW from sp but writes it through AppPreference when
                        // passes exist and sp holds no value.
                        if (sp.getString("PREF_OPEN_PREVIEW", "").equals("")) {
                            new AppPreference(HomesuperActivity.this).setValueString("PREF_OPEN_PREVIEW", "PREF_OPEN_PREVIEW");
                        }
                    }
                    // Requests the profile with empty arguments; the result reaches
                    // onProfileCallbackSuccess or onProfileCallbackFail.
                    profilePresenter.getProfile(HomesuperActivity.this, "", "");
                }
            }
        });
        mSettingsClient = LocationServices.getSettingsClient(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mSettingsClient = LocationServices.getSettingsClient(this);

        // Build the LocationRequest and LocationSettingsRequest objects.
        createLocationRequest();
        // Must come after createLocationRequest, since the settings builder reads
        // mLocationRequest; in the reverse order a null request would be added.
        buildLocationSettingsRequest();

        // Used only in changeStatusAfterGetLastLocation, where it starts and stops activity
        // updates on the same PendingIntent as location.
        mActivityRecognitionClient = new ActivityRecognitionClient(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so change callbacks arrive only while the
        // activity is visible; they concern the default preferences file, not sp.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * When fine location is missing, asks Permission1Presenter, which answers through
     * onPermission1Success or onPermission1Fail. When it is granted, goes straight to the settings
     * check in requestLocationUpdates.
     */
    public void onPermission() {
        if (!checkPermissions()) {
            permission1Presenter.onPermssion1(HomesuperActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            requestLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    /**
     * Called once from the posted runnable in onCreate. It builds the adapter around passLisall
     * with the cached width, then wires the FAB and toolbar and starts the location flow.
     */
    private void setAllView(Bundle savedInstanceState) {
        // Offset equal to height_primary plus magin_view, rounded and negated for ItemDecorator;
        // for example, 100.4 px gives -100. addItemDecoration appends, so a second call to this
        // method would add a second decoration.
        float magin_12 = getResources().getDimension(R.dimen.height_primary) + getResources().getDimension(R.dimen.magin_view);
        MyLog.w(TAG, "Height : " + magin_12);
        adapter3 = new PassAdapter3(this, passLisall, new AppPreference(this).getValueInt("PREF_WIDTH_LIST_PASS"), new PassCardActions(this));
        stackview_main.setAdapter(adapter3);
        stackview_main.addItemDecoration(new ItemDecorator(-Math.round(magin_12)));//ใส่ margin ให้แก่รายล
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        stackview_main.setLayoutManager(manager);
        // Skipped after recreation because onRestoreInstanceState already queried with the
        // restored filter. onPassAll fills passLisall even while adapter3 is still null, and this
        // adapter then wraps that already-filled list.
        if (savedInstanceState == null) {
            getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, statepassType, stateSort);
        }
        iniFAB();
        iniToolbar();
        // Location work starts here, after the views and adapter exist, rather than directly in
        // onCreate.
        onPermission();
    }

    // เก็บค่า KEY เอาไว้
    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putString(KEY_STATE_TYPE, statepassType);
        out.putString(KEY_STATE_SORT, stateSort);
    }

    // ดึงค่า KEY
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate but usually before the posted layout runnable, so the query it
        // issues may return before adapter3 exists. onPassAll tolerates that case.
        statepassType = savedInstanceState.getString(KEY_STATE_TYPE);
        stateSort = savedInstanceState.getString(KEY_STATE_SORT);
        getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, statepassType, stateSort);
    }

    @Override
    public void onResume() {
        super.onResume();
        // check status Application
        MyApplication.activityResumed();
        // The all-passes button is highlighted only when no type filter is active, matching
        // whatever statepassType holds after a restore or a menu click.
        if (!statepassType.equals("")) {
            setColorClickAllpass(android.R.color.white, R.mipmap.ic_nav_all_pass);
        } else {
            setColorClickAllpass(android.R.color.holo_blue_dark, R.mipmap.ic_nav_all_pass_select);
        }
        // รีโหลดตัวเลขจำนวนป้าย
        getPassfromDatabasePresenter.getNumberpassType(HomesuperActivity.this, statepassType);
    }

    @Override
    public void onPassAll(List<PassModel> passModelList) {
        if (passLisall != null) {
            passLisall.clear();
        } else {
            passLisall = new ArrayList<>();
        }

        if (passModelList != null) {
            passLisall.addAll(passModelList);
            if (adapter3 != null) {
                adapter3.notifyDataSetChanged();
            }
            // reload Number
            getPassfromDatabasePresenter.getNumberpassType(HomesuperActivity.this, statepassType);
        } else {
            if (adapter3 != null) {
                adapter3.notifyDataSetChanged();
            }
        }
        drawer.closeDrawer(GravityCompat.START);
    }

    private void showPreview() {
        if (sp.getString("PREF_OPEN_PREVIEW", "").equals("")) {
        }
    }

    @Override
    public void onPassnumberofType(List<MainmenuPassType> passTypeList) {
        MyLog.w(TAG, "onPassnumberofType : " + passTypeList.size());
        MauinmenuCardAdapter adapter = new MauinmenuCardAdapter(HomesuperActivity.this, passTypeList, HomesuperActivity.this);
        MainMenuCard.setAdapter(adapter);
        MainMenuCard.setLayoutManager(new LinearLayoutManager(HomesuperActivity.this));
    }

    @Override
    public void onPassdataFail() {
        MyLog.w(TAG, "onPassdataFail");
    }

    @Override
    public void onClickitem(MainmenuPassType passType) {
        statepassType = passType.getPassType();
        setColorClickAllpass(android.R.color.white, R.mipmap.ic_nav_all_pass);
        getPassfromDatabasePresenter.getNumberpassType(HomesuperActivity.this, passType.getPassType());
        getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, statepassType, stateSort);
    }

    // init fab
    private void iniFAB() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Search mode hides the toolbar row, closes the drawer and hides its indicator, then lists all
     * passes so keyword results aren't limited by the type filter. Closing search restores the
     * toolbar, the indicator and the list for statepassType.
     */
    private void iniToolbar() {
        icon_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_toolbar.setVisibility(View.GONE);
                layout_search.setVisibility(View.VISIBLE);
                drawer.closeDrawer(GravityCompat.START);
                toggle.setDrawerIndicatorEnabled(false);
                drawer.addDrawerListener(toggle);
                toggle.syncState();
                // Passes "" as the type without changing statepassType, so closing search can
                // restore the earlier filter.
                getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, "", stateSort);
            }
        });
        icon_close_seatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_toolbar.setVisibility(View.VISIBLE);
                layout_search.setVisibility(View.GONE);
                // The keyboard is hidden only when a view has focus, since hideSoftInputFromWindow
                // needs that view's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                // event sortเอฟบาร์เดิม
                getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, statepassType, stateSort);
                toggle.setDrawerIndicatorEnabled(true);
                drawer.addDrawerListener(toggle);
                toggle.syncState();

            }
        });
        icon_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which runs a keyword query with ""
                // before the sort dialog opens.
                edittext_search.setText("");
                iniPopupSorting();
            }
        });
        edittext_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions and the programmatic clear in the
                // sort handler, with the full current text as the keyword.
                getPassfromDatabasePresenter.getPassfromKeyword(HomesuperActivity.this, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }
        });
    }

    /**
     * Sets the left icon and text colour together so the button's selected and unselected looks
     * stay consistent; both arguments are resource ids.
     */
    private void setColorClickAllpass(Integer color, Integer icon) {
        allPassMenu.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, icon),
                null, null, null);
        allPassMenu.setTextColor(ContextCompat.getColor(this, color));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityPaused();
        // Paired with registerReceiver in onCreate, so broadcasts stop reaching a destroyed
        // activity.
        unregisterReceiver(reloadpassList);
        //stop beacon
        myApplication.StopBeacon();
        // Clears the open marker written in onCreate.
        setOpenActivity("");

    }

    /**
     * The presenter receives the current sort clause and returns the options, and the dialog is
     * built only in that callback. Choosing an option replaces stateSort, reloads the list with
     * the current type filter, and dismisses the dialog.
     */
    private void iniPopupSorting() {
        SortPassPresenter sortPassPresenter = new SortPassPresenter(new SortPassPresenter.OngetSortpass() {
            @Override
            public void onSortpass(List<SortPassModel> sortPassNodelList) {
                MyLog.w(TAG, "sortPassNodelList : " + sortPassNodelList.size());
                final Dialog dialog = new Dialog(HomesuperActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_sort_dialog_list);
                dialog.setCancelable(true);

                RecyclerView recyclerview_ort_list = dialog.findViewById(R.id.recyclerview_ort_list);
                SortpassAdapter adapter = new SortpassAdapter(HomesuperActivity.this, sortPassNodelList, new SortpassAdapter.OnSelectsortPass() {
                    @Override
                    public void onSekectSort(String sortSql) {
                        stateSort = sortSql;
                        getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, statepassType, stateSort);
                        dialog.dismiss();
                    }
                });
                recyclerview_ort_list.setAdapter(adapter);
                recyclerview_ort_list.setLayoutManager(new LinearLayoutManager(HomesuperActivity.this));
                dialog.show();
            }
        });
        sortPassPresenter.getSortList(HomesuperActivity.this, stateSort);

    }

    // ------- code for creating location -------------
    // ---------------------------------------------------
    private void buildLocationSettingsRequest() {
        // Wraps the single low-power request so checkLocationSettings can tell whether the device
        // settings can satisfy it.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    // Low-power location updates: every 10 s, at most every 5 s, batched up to 20 s.
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        mLocationRequest.setMaxWaitTime(20000L);
    }

    @Override
    public void onPermission1Success(String action) {
        MyLog.w(TAG, "onPermission1Success");
        requestLocationUpdates();
    }

    @Override
    public void onPermission1Fail() {
        removeLocationUpdates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Returns only when both fine and coarse location are denied; having just
                        // one of them is enough to continue.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        changeStatusAfterGetLastLocation("1", "Manual");
                        break;
                    case Activity.RESULT_CANCELED:
                        if (!checkPermissions()) {
                            permission1Presenter.onPermssion1(HomesuperActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Every call builds an equal intent (same component, same action, request code 0), so
     * PendingIntent.getBroadcast returns a token matching the one already registered. This is why
     * the removal calls can cancel updates that an earlier call started.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class);
        // Lets the broadcast reach the receiver even while the app package is in the stopped
        // state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("co.norvirel.mywallet.LocationDetection.action.PROCESS_UPDATES");
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Key "1" starts fused location updates and activity updates at 10000 ms on one PendingIntent
     * and records the requesting flag as true. Key "0" records false and removes both. Any other
     * key does nothing, and value isn't read.
     */
    private void changeStatusAfterGetLastLocation(String key, String value) {
        if (key == "1") {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
            LocationUtils.setRequestingLocationUpdates(getApplicationContext(), true);
            // use for sensor detected activity
            Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(10000L,
                    getPendingIntent());

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    MyLog.i(TAG, "onSuccess mActivityRecognitionClient " + result);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    MyLog.i(TAG, "addOnFailureListener mActivityRecognitionClient " + e);
                }
            });
        } else if (key == "0") {
            LocationUtils.setRequestingLocationUpdates(getApplicationContext(), false);
            mFusedLocationClient.removeLocationUpdates(getPendingIntent());

            Task<Void> task1 = mActivityRecognitionClient.removeActivityUpdates(
                    getPendingIntent());

            task1.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {

                }
            });
            task1.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    MyLog.i(TAG, "removeActivityUpdates addOnFailureListener " + e);
                }
            });

        }
    }

    public void requestLocationUpdates() {
        // Checked again because this method is also called directly from onPermission and
        // onPermission1Success.
        if (!checkPermissions()) {
            permission1Presenter.onPermssion1(HomesuperActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        try {
            // Both listeners are bound to this activity, so Play services drops them if the
            // activity stops before the settings check completes.
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            //noinspection MissingPermission
                            changeStatusAfterGetLastLocation("1", "Manual");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The failure is read as an ApiException so its status code can select
                            // the branch below.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                // RESOLUTION_REQUIRED shows the system dialog for turning on
                                // location; the user's answer arrives in onActivityResult under
                                // REQUEST_CHECK_SETTINGS.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    MyLog.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                            "location settings ");
                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the
                                        // result in onActivityResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        rae.startResolutionForResult(HomesuperActivity.this, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sie) {
                                        MyLog.i(TAG, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings.";
                                    MyLog.e(TAG, errorMessage);

                                    // After the toast this case runs on into the DEVELOPER_ERROR
                                    // branch, so both messages are logged.
                                    Toast.makeText(HomesuperActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    // falls through
                                case CommonStatusCodes.DEVELOPER_ERROR:
                                    MyLog.e(TAG, "DEVELOPER_ERROR");
                                    break;
                            }
                        }
                    });
        } catch (SecurityException e) {
            // If the location call throws SecurityException, the requesting flag is reset to false
            // so it doesn't claim that updates are running.
            LocationUtils.setRequestingLocationUpdates(getApplicationContext(), false);
            e.printStackTrace();
        }
    }

    /**
     * Removes location updates.
     */
    public void removeLocationUpdates() {
        // Uses the same "0" path that onPermission1Fail relies on.
        changeStatusAfterGetLastLocation("0", "Manual");
    }

    // ------------- end
    public void onProfileCallbackSuccess(ProfileModel profileModel) {
    }

    @Override
    public void onProfileCallbackFail(String e) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * The inner, non-static receiver reads the activity's current filter and sort fields, so each
     * reload matches what the screen is showing.
     */
    public class ReloadpassList extends BroadcastReceiver {
        /**
         * The action string used in onCreate's IntentFilter; senders must use exactly this value
         * to trigger a reload.
         */
        public final static String ACTION = "HomesuperBroadcast";
        public final static String HomeCallBack = "HomeCallBack";

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.w(TAG, "HomeActivity");
            getPassfromDatabasePresenter.getAllpassList(HomesuperActivity.this, statepassType, stateSort);
        }
    }

    /**
     * apply writes asynchronously, unlike the commit used by the reload button.
     */
    private void setOpenActivity(String value) {
        editor = sp.edit();
        editor.putString("PREF_OPEN_HOMESUPER_ACTIVITY", value);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it asks for confirmation; the negative
        // button has a null listener and only dismisses, and the positive button opens the
        // launcher home screen and finishes this activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(Html.fromHtml("<font>ปิดโปรแกรม</font>"))
                    .setMessage("คุณต้องการออกจากโปรแกรม ใช่หรือไม่")
                    .setNegativeButton(Html.fromHtml("<font>ยกเลิก</font>"), null)
                    .setPositiveButton(Html.fromHtml("<font>ใช่</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }).create().show();
        }
    }

}
