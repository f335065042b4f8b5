/*
 * Runs the wallet's home screen, which has a navigation drawer of pass types, a search bar, a sort
 * menu and a stacked list of passes loaded through GetPassfromDatabasePresenter. Two fields hold
 * the shared state: statepassType, the type filter (empty for all passes), and stateSort, an ORDER
 * BY clause. Nearly every reload sends both to the presenter, which was built with this fragment
 * as its callback. Results come back through onPassAll, which rebuilds the list adapter, and
 * onPassnumberofType, which rebuilds the drawer. Drawer clicks, search, the sort popup, a local
 * broadcast, the hosting activity and the update-all dialog can all start a reload. onViewCreated
 * must run first, because it creates the presenters and binds the views that every callback
 * touches.
 */
package co.norvirel.mywallet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.norvirel.mywallet.BackPassActivity;
import co.norvirel.mywallet.MainAppActivity;
import co.norvirel.mywallet.MenuSelectCardActivity;
import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.Presenter.AppDetailPresenter;
import co.norvirel.mywallet.Presenter.DialogUpdateallPassPresenter;
import co.norvirel.mywallet.Presenter.DialogyesnoPresenter;
import co.norvirel.mywallet.Presenter.GetPassfromDatabasePresenter;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.ItemDecorator;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.adapter.MauinmenuCardAdapter;
import co.norvirel.mywallet.adapter.PassAdapter3;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.model.DetailAppModel;
import co.norvirel.mywallet.model.MainmenuPassType;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.widget.FlippableLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of the host activity, the presenters and both adapters. Each
 * presenter receives this instance in its constructor, so its results arrive in the overrides
 * below.
 */
public class MainAppFragment extends Fragment implements MainAppActivity.MainAppActivityCallback, DialogyesnoPresenter.DialogyesnoCallback, GetPassfromDatabasePresenter.OnPassdataCallback, MauinmenuCardAdapter.OnClickitemMenucard, PassAdapter3.PassAdapter3Callback, DialogUpdateallPassPresenter.DialogUpdateallPassPresenterCallback, AppDetailPresenter.AppDetailCallback {

    /**
     * Same text as the action in the IntentFilter that the reload receiver is registered with in
     * onViewCreated.
     */
    public static final String KEY_MAIN_APP = "MainApp";
    /**
     * Bundle keys under which the type filter and the sort clause survive recreation.
     */
    private static final String KEY_STATE_TYPE = "KEY_STATE_TYPE";
    private static final String KEY_STATE_SORT = "KEY_STATE_SORT";
    private SwipeRefreshLayout refreshLayout_stack_main;
    private RecyclerView stackview_main;
    private List<PassModel> passLisall;
    private DrawerLayout drawer;
    private EditText edittext_search;
    private ActionBarDrawerToggle toggle;
    private ImageView infoBtn, icon_search, icon_close_seatch, icon_sort,appImage;
    private LinearLayout layout_search;
    private Button button_setting, allPassMenu, button_cancel,button_reload_pass;
    private RelativeLayout layout_toolbar;
    private FlippableLayout fragmentContainer;
    private FloatingActionButton fab;
    private RecyclerView MainMenuCard;
    private DialogyesnoPresenter dialogyesnoPresenter;
    private GetPassfromDatabasePresenter getPassfromDatabasePresenter;
    private DialogUpdateallPassPresenter dialogUpdateallPassPresenter;
    private PassAdapter3 passAdapter3;
    private MainAppActivity mainAppActivity;
    private AppPreference appPreference;

    /**
     * Type filter passed to each reload. The empty string means no filter and selects the
     * highlighted style of the all-pass drawer entry.
     */
    private String statepassType = "";
    /**
     * Passed unchanged as the sort argument of each list reload. It starts with a space and is
     * changed only by the sort popup or by restored state.
     */
    private String stateSort = " ORDER BY organizationname ASC";
    private AppDetailPresenter appDetailPresenter;
    private int heightPass = 0;
    private int widthPass = 0;
    private ScrollView scrollViewFragment;
    private String referrerUrl = "";
    /**
     * Set in onViewCreated when any loaded pass has location fields; it decides whether location
     * updates are requested.
     */
    private boolean startLocationService = false;
    private String currentVersion = "";
    private boolean isRefreshAllPass = false;
    private boolean isCancel = false;
    private Bitmap resizedBitmap = null;
    private InstallReferrerClient referrerClient;
    private boolean isBackstack = false;

    private static final String TAG = MainAppFragment.class.getName();

    /**
     * Arguments bundle is empty; the fragment takes no parameters.
     */
    public static MainAppFragment newInstance() {
        Bundle args = new Bundle();
        MainAppFragment fragment = new MainAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_super_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a MainAppActivity, otherwise the cast throws. Registering as its
        // callback sends back presses and reload requests here.
        mainAppActivity = (MainAppActivity) getActivity();
        mainAppActivity.setMainAppActivityCallback(this);
        // Each presenter gets this fragment as its callback. They must exist before any listener
        // or reload below uses them.
        dialogyesnoPresenter = new DialogyesnoPresenter(this);
        getPassfromDatabasePresenter = new GetPassfromDatabasePresenter(this);
        dialogUpdateallPassPresenter = new DialogUpdateallPassPresenter(this);

        appPreference = AppPreference.getInstance(mainAppActivity);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mainAppActivity.setSupportActionBar(toolbar);
        // Any local broadcast with action "MainApp" reloads the list with the current filter and
        // sort. The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mainAppActivity).registerReceiver(ReloadListPass, new IntentFilter("MainApp"));
        drawer = view.findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation icon. syncState makes the icon match the
        // drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(
                mainAppActivity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(true);
        drawer.addDrawerListener(toggle);

        toggle.syncState();

        refreshLayout_stack_main = view.findViewById(R.id.refreshLayout_stack_main);
        button_setting = view.findViewById(R.id.button_setting);
        button_reload_pass = view.findViewById(R.id.button_reload_pass);
        allPassMenu = view.findViewById(R.id.allPassMenu);
        MainMenuCard = view.findViewById(R.id.MainMenuCard);
        stackview_main = view.findViewById(R.id.stackview_main);
        layout_toolbar = view.findViewById(R.id.layout_toolbar);
        layout_search = view.findViewById(R.id.layout_search);
        icon_search = view.findViewById(R.id.icon_search);
        icon_close_seatch = view.findViewById(R.id.icon_close_seatch);
        icon_sort = view.findViewById(R.id.icon_sort);
        edittext_search = view.findViewById(R.id.edittext_search);
        fab = view.findViewById(R.id.fab);
        fragmentContainer = view.findViewById(R.id.fragmentContainer);
        infoBtn = view.findViewById(R.id.infoBtn);
        appImage = view.findViewById(R.id.appImage);

        // Hands the info button and app image to the activity, which owns their behaviour.
        mainAppActivity.setBtn(infoBtn,appImage);
        heightPass = appPreference.getValueInt("PREF_HEIGHT_PASS");
        widthPass = appPreference.getValueInt("PREF_WIDTH_LIST_PASS");
        // Raises the pull distance needed to start a refresh to 500.
        refreshLayout_stack_main.setDistanceToTriggerSync(500);

        // The spinner is stopped at once, and the update-all dialog does the work. When the dialog
        // reports completion, onDialogUpdateallPassPresenterCompile reloads the list.
        refreshLayout_stack_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout_stack_main.setRefreshing(false);
                dialogUpdateallPassPresenter.oncreateDialogUpdatepass(mainAppActivity);
            }
        });
        appDetailPresenter = new AppDetailPresenter(this);
        // Posted so that it runs after layout, when the list's width and height are measured and
        // not yet zero.
        stackview_main.post(new Runnable() {
            @Override
            public void run() {
                // Card height is width plus width / 1.42. For a width of 1000 this is 1000 +
                // 704.2, cast to 1704.
                int height = (int) (stackview_main.getWidth() + (stackview_main.getWidth() / 1.42));

                MyLog.e("walletdev" + TAG, "height : " + height);
                // The card height is capped at the list height. With a list height of 1500, 1704
                // is not smaller, so 1500 is given to the activity and stored.
                if (height < (stackview_main.getHeight())) {
                    mainAppActivity.setHeight(height);
                    appPreference.setValueInt("PREF_HEIGHT_PASS", height);
                    MyLog.e("walletdev" + TAG, "height < stackview_main.getHeight() : ");
                } else {
                    MyLog.e("walletdev" + TAG, "height > stackview_main.getHeight() : " + stackview_main.getHeight());
                    mainAppActivity.setHeight(stackview_main.getHeight());
                    appPreference.setValueInt("PREF_HEIGHT_PASS", stackview_main.getHeight());
                }

                // Stored for setAdapter and the adapter, which read these preferences when they
                // build the list.
                appPreference.setValueInt("PREF_WIDTH_LIST_PASS", stackview_main.getWidth());
                appPreference.setValueInt("PREF_HEIGHT_LIST_PASS", stackview_main.getHeight());
            }

        });

        button_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the settings dialog, passing the activity's current language code.
                SettingFragment.newInstance(mainAppActivity.getCurrentLanguage().getLanguage()).show(mainAppActivity.getSupportFragmentManager(), "SETTING");
            }
        });

        button_reload_pass.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Resets LASTVERSION to 0 and then swaps in the splash screen fragment.
                appPreference.setValueInt("LASTVERSION",0);
                SplashscreenFragment splashscreenFragment = new SplashscreenFragment();
                mainAppActivity.setFragment(splashscreenFragment,false,true,"");
            }
        });

        // Clears the type filter and reloads. The work is posted 270 ms after the drawer is asked
        // to close.
        allPassMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        MyLog.w(TAG, "Sort pass allPassMenu : ");
                        statepassType = "";
                        setColorClickAllpass(android.R.color.holo_blue_dark, R.mipmap.ic_nav_all_pass_select);
                        getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
                        getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
                    }
                };
                // The Handler uses the looper of the thread that runs the click, which is the main
                // thread, so the runnable may touch views.
                new Handler().postDelayed(runnable, 270);
            }
        });


        // Search mode hides the toolbar row, shows the search row and disables the drawer
        // indicator until search is closed.
        icon_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_toolbar.setVisibility(View.GONE);
                layout_search.setVisibility(View.VISIBLE);
                drawer.closeDrawer(GravityCompat.START);
                toggle.setDrawerIndicatorEnabled(false);
                drawer.addDrawerListener(toggle);
                toggle.syncState();
            }
        });

        edittext_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit starts a query. Empty text loads every pass sorted by organization
                // name and ignores statepassType and stateSort. Any other text runs a keyword
                // search.
                if (editable.toString().equals("")) {
                    getPassfromDatabasePresenter.getAllpassList(mainAppActivity, "", " ORDER BY organizationname ASC");
                } else {
                    getPassfromDatabasePresenter.getPassfromKeyword(mainAppActivity, editable.toString());
                }
            }
        });

        icon_close_seatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher's unfiltered reload first. The reload
                // further down then applies the stored filter and sort again.
                edittext_search.setText("");
                layout_toolbar.setVisibility(View.VISIBLE);
                layout_search.setVisibility(View.GONE);

                // Hide the keyboard if a view has focus
                InputMethodManager inputManager = (InputMethodManager) mainAppActivity.getSystemService(Context.INPUT_METHOD_SERVICE);


                if (mainAppActivity.getCurrentFocus() != null) {
                    if (inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
                        inputManager.hideSoftInputFromWindow(mainAppActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                MyLog.w(TAG, "Sort pass icon_close_search : ");
                // Restores the list and the drawer counts for the filter and sort that were active
                // before searching.
                getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
                getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
                // Turns the drawer indicator back on now that the toolbar row is visible again.
                toggle.setDrawerIndicatorEnabled(true);
                drawer.addDrawerListener(toggle);
                toggle.syncState();
            }
        });

        icon_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniPopupSorting(view);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the card-type selection screen.
                Intent intent = new Intent(mainAppActivity, MenuSelectCardActivity.class);
                mainAppActivity.startActivity(intent);
            }
        });
        // Starts with an empty list so that setAdapter has non-null data before the first result
        // arrives.
        passLisall = new ArrayList<>();
        MyLog.w(TAG, "height_primary : " + getResources().getDimension(R.dimen.height_primary));
        MyLog.w(TAG, "PREF_HEIGHT_PASS : " + appPreference.getValueInt("PREF_HEIGHT_PASS"));
        // Runs before layout, so the list width may still be 0 here. In that case setAdapter falls
        // back to its default spacing.
        setAdapter();
        // A fresh start loads with the default state (all types, by organization name). A
        // recreated fragment reloads with its saved filter and sort.
        if (savedInstanceState == null) {
            MyLog.w(TAG, "Sort pass sacestate == null : ");
            getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
            getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
        } else {
            RestoreInstanceState(savedInstanceState);
        }

        // Runs only on first launch: the check reads an empty PREF_OPEN_PREVIEW, then writes a
        // non-empty value. That launch also reads the install referrer and shows the preview
        // fragment.
        if (appPreference.getValueString("PREF_OPEN_PREVIEW").equals("")) {
            checkRefferrer();
            appPreference.setValueString("PREF_OPEN_PREVIEW", "PREF_OPEN_PREVIEW");

            Fragment fragment = new PreviewMenuFragment();
            mainAppActivity.setFragment(fragment, true, false, "");
        }
        // Cleared on every view creation. The loop below sets it true again if a qualifying pass
        // exists.
        appPreference.setValueBoolean("PREF_APP_OPEN_FROGROUND", false);

        // Walks passLisall as it stands at this moment. Any pass with non-null, non-empty location
        // fields sets the location flag. Such a pass that also suggests the lock screen sets the
        // foreground preference.
        for (PassModel passModel : passLisall) {
            if (passModel.getLocationFields() != null && !passModel.getLocationFields().equals("")) {
                startLocationService = true;
                if (passModel.getIs_suggest_lock_screen()) {
                    appPreference.setValueBoolean("PREF_APP_OPEN_FROGROUND", true);
                }
            }
        }

        // Location updates are requested only when some pass has location fields. GPS tracking
        // setup is called on every view creation.
        if (startLocationService) {
            mainAppActivity.onRequestLocationUpdatesButton();
        }
        mainAppActivity.setGPSTracking();
    }

    /**
     * Reloads the list and the type counts with the current filter and sort whenever the "MainApp"
     * broadcast arrives.
     */
    private BroadcastReceiver ReloadListPass = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.w(TAG, "Sort pass BroadcastReceiver : ");
            getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
            getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
        }
    };


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the filter and the sort clause are saved. The pass list itself is queried again on
        // restore.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_STATE_TYPE, statepassType);
        outState.putString(KEY_STATE_SORT, stateSort);
    }

    /**
     * Reads the two values written by onSaveInstanceState and reloads with them. Bundle.getString
     * returns null for a missing key.
     */
    private void RestoreInstanceState(Bundle savedInstanceState) {
        MyLog.w(TAG, "Sort pass restore instance state : ");
        statepassType = savedInstanceState.getString(KEY_STATE_TYPE);
        stateSort = savedInstanceState.getString(KEY_STATE_SORT);
        getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
        getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
    }

    @Override
    public void onMainAppActivityCallbackBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does it ask whether to
        // leave the app.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            dialogyesnoPresenter.CreatedialogYesono(mainAppActivity, getActivity().getResources().getString(R.string.message_out_applcation));
        }
    }

    @Override
    public void onReloadListpass() {
        MyLog.w(TAG, "Sort pass reload pass : ");
        getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
        getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
    }

    @Override
    public void onDialogYes() {
        // Confirming the exit dialog finishes the hosting activity.
        onStop();
        mainAppActivity.finish();
    }

    /**
     * Choosing cancel leaves the screen as it is.
     */
    @Override
    public void onDialogCancel() {

    }

    @Override
    public void onPassAll(List<PassModel> passModelList) {
        // The old list is cleared first. A null result leaves the list empty and refreshes the
        // existing adapter. A non-null result replaces the list reference, goes to the activity
        // for its location handling and gets a new adapter.
        passLisall.clear();
        if (passModelList != null) {
            passLisall = passModelList;
            mainAppActivity.setPassModelListLocationFields(passLisall);
            passAdapter3.setDataList(passLisall);
            setAdapter();
        } else {
            if (passAdapter3 != null) {
                passAdapter3.notifyDataSetChanged();
            }
        }

        // The spinner is stopped on both the null and the non-null path.
        refreshLayout_stack_main.setRefreshing(false);
    }

    /**
     * Builds a new adapter on every call, using the stored list width. The passes are shown in a
     * vertical LinearLayoutManager.
     */
    private void setAdapter() {
        refreshLayout_stack_main.setVisibility(View.VISIBLE);
        passAdapter3 = new PassAdapter3(mainAppActivity, passLisall, new AppPreference(mainAppActivity).getValueInt("PREF_WIDTH_LIST_PASS"), this);
        stackview_main.setAdapter(passAdapter3);
        stackview_main.setHasFixedSize(true);

        // Integer division happens before the value widens to double. A stored height of 1704
        // gives 113, so the decorator receives -113.
        double fb = appPreference.getValueInt("PREF_HEIGHT_PASS") / 15;
        // A stored height below 150 gives less than 10. The spacing is then worked out from the
        // current width, and 80 is used if the width is still 0.
        if (fb < 10) {

            int height = (int) (stackview_main.getWidth() + (stackview_main.getWidth() / 1.42));
            fb = height / 15.0;
            if (fb < 10) {
                fb = 80;
            }
        }
        // Existing decorations are removed before the new one is added, so that each rebuild does
        // not stack another offset.
        for (int i = 0; i < stackview_main.getItemDecorationCount(); i++) {
            stackview_main.removeItemDecorationAt(i);
        }
        stackview_main.addItemDecoration(new ItemDecorator(-(int) Math.round(fb)));
        LinearLayoutManager organizationLayoutManager = new LinearLayoutManager(mainAppActivity);
        organizationLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stackview_main.setLayoutManager(new LinearLayoutManager(mainAppActivity));
    }


    @Override
    public void onPassAdapter3CallbackClick(PassModel passModel) {
        // Opens the pass detail screen by pass id. The register and location-number extras are
        // sent empty.
        Intent intent = new Intent(mainAppActivity, PassDetailSuperActivity.class);
        intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
        intent.putExtra("KEY_REGISTER", "");
        intent.putExtra("KEY_LOCATION_NUMBER", "");
        mainAppActivity.startActivity(intent);
    }

    @Override
    public void onPassAdapter3Backpass(PassModel passModel, Bitmap bitmap) {

        MyLog.w(TAG, "Allow notification : " + passModel.getIs_allow_notification());

        // PNG is lossless, so Bitmap.compress ignores the quality argument 0. The encoded bytes
        // travel to BackPassActivity as an intent extra.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bs);
        byte[] b = bs.toByteArray();

        Intent intent = new Intent(mainAppActivity, BackPassActivity.class);
        intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
        intent.putExtra("KEY_BYTE_ARRAY", b);
        mainAppActivity.startActivity(intent);

    }

    @Override
    public void onPassAdapter3OpenApp(PassModel passModel) {
        // A pass with an empty associated app identifier does nothing here.
        if (!passModel.getAssociatedplayidentifiers().equals("")) {
            try {
                // getLaunchIntentForPackage returns null when the package has no launch activity.
                // The addCategory call then throws the NullPointerException caught below.
                Intent intent = mainAppActivity.getPackageManager()
                        .getLaunchIntentForPackage(passModel.getAssociatedplayidentifiers());
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (NullPointerException e) {
                // App not installed: open its store page instead
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + passModel.getAssociatedplayidentifiers()));
                    mainAppActivity.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        }

    }

    @Override
    public void onPassnumberofType(List<MainmenuPassType> mainmenuPassTypeList) {
        // The all-pass drawer entry is highlighted blue only while no type filter is set.
        if (statepassType.equals("")) {
            setColorClickAllpass(android.R.color.holo_blue_dark, R.mipmap.ic_nav_all_pass_select);
        } else {
            setColorClickAllpass(android.R.color.white, R.mipmap.ic_nav_all_pass);
        }
        // The drawer list of pass types and their counts is rebuilt with a new adapter for each
        // result.
        MauinmenuCardAdapter adapter = new MauinmenuCardAdapter(mainAppActivity, mainmenuPassTypeList, this);
        MainMenuCard.setAdapter(adapter);
        MainMenuCard.setLayoutManager(new LinearLayoutManager(mainAppActivity));

    }

    @Override
    public void onClickitem(final MainmenuPassType menu) {

        // The drawer is asked to close first. The filter change and the reload run 270 ms later on
        // the main thread.
        drawer.closeDrawer(GravityCompat.START);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MyLog.w(TAG, "Sort pass click menu : ");
                // The clicked type becomes the filter, and the all-pass entry switches to its
                // unselected white style.
                statepassType = menu.getPassType();
                setColorClickAllpass(android.R.color.white, R.mipmap.ic_nav_all_pass);
                getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
                getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
            }
        };
        new Handler().postDelayed(runnable, 270);
    }

    /**
     * Takes a color resource id and a drawable resource id. The drawable is set as the left
     * compound image of the all-pass button.
     */
    private void setColorClickAllpass(Integer colortext, Integer image) {
        allPassMenu.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mainAppActivity, image), null, null, null);
        allPassMenu.setTextColor(ContextCompat.getColor(mainAppActivity, colortext));
    }


    /**
     * Builds the sort popup with a themed context so the menu uses the app's popup style.
     */
    private void iniPopupSorting(View view) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(mainAppActivity, R.style.x_popup_menu_theme);
        PopupMenu popup = new PopupMenu(ctw, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_sort_pass, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Resources res = mainAppActivity.getResources();
                // The chosen item is matched by comparing its title with localized strings, and a
                // title that matches none leaves stateSort unchanged. Only the list is reloaded,
                // because the type counts take no sort argument.
                if (item.getTitle().equals(res.getString(R.string.Sort_by_last_modified))) {
                    stateSort = " ORDER BY updateddate DESC";
                } else if (item.getTitle().equals(res.getString(R.string.Sort_by_oldest_modified))) {
                    stateSort = " ORDER BY updateddate ASC";
                } else if (item.getTitle().equals(res.getString(R.string.Sort_by_organization_name))) {
                    stateSort = " ORDER BY organizationname ASC";
                }
                MyLog.w(TAG, "Sort pass popup sort pass : ");
                getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onPassdataFail() {
        MyLog.w(TAG, "onPassdataFail");
    }

    @Override
    public void onDialogUpdateallPassPresenterCompile() {
        MyLog.w(TAG, "Sort pass dialog update pass");
        getPassfromDatabasePresenter.getAllpassList(mainAppActivity, statepassType, stateSort);
        getPassfromDatabasePresenter.getNumberpassType(mainAppActivity, statepassType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialogUpdateallPassPresenter.canCelDialog();
        LocalBroadcastManager.getInstance(mainAppActivity).unregisterReceiver(ReloadListPass);
    }

    @Override
    public void onSuccessCallback(DetailAppModel detailAppModel) {
    }

    @Override
    public void onFailCallback(String message) {
    }

    /**
     * Connects to the install referrer service, which reports through the listener. On OK it
     * stores the referrer string in referrerUrl and logs the click timestamp. Other outcomes are
     * only logged.
     */
    public void checkRefferrer() {
        referrerClient = InstallReferrerClient.newBuilder(getActivity()).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Response codes other than the three handled here fall through the switch with no
                // action.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        Log.w(TAG, "InstallReferrerClient OK");
                        try {
                            // getInstallReferrer can throw RemoteException. When it does, the
                            // stack trace is printed and referrerUrl keeps its previous value.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            referrerUrl = response.getInstallReferrer();

                            Log.w(TAG, "InstallReferrerClient referrerUrl : " + referrerUrl);
                            String referrerClickTime = String.valueOf(response.getReferrerClickTimestampSeconds());
                            Log.w(TAG, "InstallReferrerClient OK : " + referrerClickTime);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.w(TAG, "InstallReferrerClient FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Log.w(TAG, "InstallReferrerClient SERVICE_UNAVAILABLE");
                        break;

                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged, and the connection is not restarted.
                Log.w(TAG, "onInstallReferrerServiceDisconnected");

            }
        });
    }
}
