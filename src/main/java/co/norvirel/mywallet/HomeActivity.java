/*
 * Shows the wallet's home screen: a list of stored passes read from a local pass database, plus a
 * navigation drawer that filters the list by built-in pass type or by user-created category.
 * getDataListPass loads the full list and five per-type lists in the current sort order, then
 * starts a LoadRefreshList task whose refreshPass picks one list from the selected category title
 * or typeSelect and installs a new PassAdapter3 on the main thread. Drawer clicks, the sort
 * dialog, the category dialogs and two broadcast receivers change this shared filter state
 * (passCategory, typeSelect, ORDER_BY) and then rerun that reload path. Options-menu actions
 * launch a camera scanner whose result is forwarded to RegisterActivity, and the Google API client
 * callbacks request periodic location updates that are delivered to LocationRecieve through a
 * PendingIntent.
 */
package co.norvirel.mywallet;

import android.Manifest;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.Util.ItemDecorator;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.adapter.NavMenuAdapter;
import co.norvirel.mywallet.adapter.PassAdapter3;
import co.norvirel.mywallet.adapter.PassCardActions;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DataHelper;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.NavMenu;
import co.norvirel.mywallet.model.PKPass;
import co.norvirel.mywallet.model.PassCategory;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.LocationRecieve;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the listener for NavigationView item selection and for GoogleApiClient
 * connection events; onConnected is where location updates get requested.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private final static String TAG = HomeActivity.class.getName();

    private final int REQUEST_CODE_ASK_PERMISSIONS = 99;
    /**
     * Request code for FullScannerActivity; onActivityResult matches it. KEY_SCAN is both the
     * extra read from the scanner's result and the key passed on to RegisterActivity.
     */
    public static final int RESULT_SCAN = 1111;
    public static final String KEY_SCAN = "KEY_SCAN";
    private IntentIntegrator qrScan;
    private RecyclerView passView;
    private Toolbar toolbar = null;
    private NavigationView navigationView = null;
    private NavMenuAdapter categoryAdapter = null;
    private NavMenuAdapter myCategoryAdapter = null;
    private DrawerLayout drawer;
    private DatabasePassHelper passDB;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    /**
     * Selected built-in pass type, or "" for no type filter. The non-empty values match the type
     * strings that getDataListPass passes to SelectPassType, which is how refreshPass maps a
     * choice to one of the per-type lists.
     */
    private String typeSelect = "";
    private SearchView searchView = null;
    private String passId = null;

    /**
     * Set alongside typeSelect by the drawer handlers: empty for the full list or after a category
     * deletion, a type-clause prefix when a type is chosen.
     */
    private String where = "";
    /**
     * SQL ordering clause handed to SelectPassType. It starts with a space so it can be appended
     * to a query; the default lists the oldest passes first, and showSortingDialog replaces it.
     */
    private String ORDER_BY = " ORDER BY createddate ASC";
    private PassAdapter3 adapter3;
    /**
     * Full pass list and the per-type lists, all reloaded together by getDataListPass so the
     * filtered views and the drawer badges share one sort order and one snapshot of the database.
     */
    private List<PassModel> dataListPass;
    private List<PassModel> dataListPass_STORE_CARD;
    private List<PassModel> dataListPass_EVENT_TICKET;
    private List<PassModel> dataListPass_BOARDING;
    private List<PassModel> dataListPass_GENERIC;
    private List<PassModel> dataListPass_COUPON;
    private List<PassModel> dataListPass_SEARCH;
    /**
     * Filled by refreshPass with the passes of the selected user category each time that category
     * is shown.
     */
    private List<PassModel> dataListPass_CATEGORY;
    /**
     * Selected user category; an empty title means none. refreshPass checks this title before
     * typeSelect, so a selected category takes precedence over any type.
     */
    private PassCategory passCategory = new PassCategory("");
    /**
     * Drawer positions of the selected type and user category, -1 meaning none. myCategoryPosition
     * is the index the rename dialog uses to update the drawer item.
     */
    private int categoryPosition = -1;
    private int myCategoryPosition = -1;
    /**
     * Set on each resume and cleared in onPause, so the reload block in onResume runs once per
     * pause and resume cycle.
     */
    private boolean isResumed = false;
    /**
     * Set the first time onResume runs and never cleared in this class, so checkLocationService
     * runs at most once per activity instance.
     */
    private boolean isOpenPassDetail = false;
    private int show_dialog_setting = 0;
    private RelisrPassfromPassIDBroadcastReceiver relisrPassfromPassIDBroadcastReceiver;
    private HomeBroadcastReceiver receiver;
    /**
     * Static, so it is shared by every instance of this activity; requestLocationUpdates and
     * setStopGoogleAPIclient call it directly and need it assigned first.
     */
    public static GoogleApiClient mGoogleApiClient;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Location timings in milliseconds: updates wanted every 60 s, never faster than every 30 s,
     * and may be batched for up to 5 minutes.
     */
    private static final long FASTEST_UPDATE_INTERVAL = 30000;
    private static final long MAX_WAIT_TIME = 300000;
    private static final long UPDATE_INTERVAL = 60000;
    private LocationRequest mLocationRequest;
    private static int PERMISSION_WRITE_INTERNAL = 1;

    /**
     * Action of the local broadcast handled by mUpdateReceiver, which is only registered between
     * onResume and onPause.
     */
    private static final String ACTION_DATA_UPDATED = "ACTION_UPDATE_DATA";

    /**
     * Registered in onCreate for the action "HomeActivity". Any intent carrying a non-null
     * HomeCallBack extra, whatever its value, triggers a full reload of every pass list.
     */
    public class HomeBroadcastReceiver extends BroadcastReceiver
    {
        public static final String ACTION = "HomeActivity";
        public static final String HomeCallBack = "HomeCallBack";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getStringExtra(HomeCallBack) != null)
                getDataListPass();
        }
    }

    /**
     * Refreshes a single pass in dataListPass from the database after that pass has changed,
     * without requerying the other lists.
     */
    public class RelisrPassfromPassIDBroadcastReceiver extends BroadcastReceiver
    {
        public static final String ACTION = "PeaAlertFragment";
        public static final String KEY_PASS_ID = "KEY_PASS_ID";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String pass_id = intent.getStringExtra(KEY_PASS_ID);

            // An empty id means there is nothing to refresh, so the list is left untouched.
            if (!pass_id.equals(""))
            {
                PassModel passModel = passDB.SelectPass(pass_id);
                List<PassModel> newList = new ArrayList<>();

                // Builds a new list in the same order, swapping in the fresh copy only where the
                // pass_id matches; for example, [A, B, C] with B's id becomes [A, B', C].
                // Duplicate ids would all be replaced by the same fresh object.
                for (int i = 0; i < dataListPass.size(); i++)
                {
                    if (pass_id.equals(dataListPass.get(i).getPass_id()))
                    {
                        newList.add(passModel);
                    }
                    else
                    {
                        newList.add(dataListPass.get(i));
                    }
                }

                dataListPass = newList;
                if (adapter3 != null)
                {
                    adapter3.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Setup order matters: passDB must exist before initDrawerLayout, whose category view queries
     * it, and the drawer adapters must exist before onResume calls refreshNavMenu. initWidget then
     * performs the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        relisrPassfromPassIDBroadcastReceiver = new RelisrPassfromPassIDBroadcastReceiver();
        receiver = new HomeBroadcastReceiver();

        // Registered on the context rather than through LocalBroadcastManager, so senders reach
        // these receivers with sendBroadcast and these action strings; onDestroy unregisters both.
        registerReceiver(relisrPassfromPassIDBroadcastReceiver, new IntentFilter(RelisrPassfromPassIDBroadcastReceiver.ACTION));
        registerReceiver(receiver, new IntentFilter(HomeBroadcastReceiver.ACTION));

        // Private "mywallet" preferences file that holds the LASTVERSION, GPS and SETTING values
        // used further down.
        sp = getSharedPreferences("mywallet", Context.MODE_PRIVATE);
        editor = sp.edit();

        passDB = new DatabasePassHelper(this);
        passView = findViewById(R.id.listPass);

        drawer = findViewById(R.id.drawer_layout);
        initData();
        initDrawerLayout();
        initWidget();

        qrScan = new IntentIntegrator(this);

        // Runtime permissions start at API 23, so older devices skip this up-front request for
        // storage reading and fine location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new MultiplePermissionsListener()
                    {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report)
                        {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted())
                            {
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied())
                            {
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                        {
                            // Continuing the request brings up the system permission dialog again
                            // instead of showing a custom rationale.
                            token.continuePermissionRequest();
                        }
                    })
                    .onSameThread()
                    .check();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The launching intent's "passId" extra is kept in passId until checkCallingFromNotification
     * consumes it on the next resume.
     */
    private void initData()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            passId = bundle.getString("passId");
        }
    }

    /**
     * The toolbar has to be installed as the support action bar before getSupportActionBar is
     * used. The toggle links the toolbar's navigation icon to the drawer, and syncState makes the
     * icon match the drawer's current open or closed state.
     */
    private void initDrawerLayout()
    {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        initMyCategoryView();
        initCategoryView();
    }

    /**
     * Builds the drawer list of user categories from the database, giving each entry a badge equal
     * to its pass count. It runs again on every resume and after a category is deleted; each run
     * creates a fresh adapter and installs it, so stale items are dropped rather than appended.
     */
    private void initMyCategoryView()
    {
        ImageButton addBtn = findViewById(R.id.addCategoryBtn);
        addBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showEditBoxDialog(true);
            }
        });

        myCategoryAdapter = new NavMenuAdapter(this);
        myCategoryAdapter.setViewId(R.layout.item_nav_menu);
        myCategoryAdapter.setNormalTitleColor("#a6a6a6");
        myCategoryAdapter.setSelectedTitleColor("#109de2");

        // One SelectPassCategory query runs per category just to count its passes for the badge,
        // so the cost grows with the number of categories.
        ArrayList<PassCategory> categoryArr = passDB.SelectAllCategory();
        int categoryCount = categoryArr.size();

        for (int i = 0; i < categoryCount; i++)
        {
            MyLog.w(TAG, passCategory.getTitle() + "");
            PassCategory category = categoryArr.get(i);

            NavMenu navMenu = new NavMenu(category.getTitle());
            navMenu.setNormalIconId(R.mipmap.ic_nav_my_category);
            navMenu.setSelectedIconId(R.mipmap.ic_nav_my_category_selected);

            navMenu.setBadge(passDB.SelectPassCategory(category.getTitle()).size());

            myCategoryAdapter.addItem(navMenu);
        }

        RecyclerView myCategoryView = findViewById(R.id.myCategoryView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myCategoryView.setLayoutManager(layoutManager);

        myCategoryView.setAdapter(myCategoryAdapter);
        myCategoryAdapter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawer.closeDrawers();
                // The adapter stores each item's position in the clicked view's tag.
                int position = (Integer) v.getTag();
                myCategoryPosition = position;
                NavMenu navMenu = (NavMenu) myCategoryAdapter.getItem(position);

                toolbar.getMenu().clear();

                // Setting the title is what makes refreshPass choose the category list; typeSelect
                // keeps its old value, but the title is checked first.
                passCategory.setTitle(navMenu.getTitle());
                myCategoryAdapter.setSelectedPosition(position);
                myCategoryAdapter.notifyDataSetChanged();

                // Clears any type selection so that only one of the two drawer lists shows a
                // selected item.
                if (categoryAdapter.getSelectedPosition() != -1)
                {
                    categoryAdapter.setSelectedPosition(-1);
                    categoryAdapter.notifyDataSetChanged();
                }

                drawer.closeDrawer(GravityCompat.START);

                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new HomeActivity.LoadRefreshList().execute();
                    }
                };
                // The Handler is created on the main thread, so the reload task starts there 250
                // ms later, after the drawer has begun closing.
                new Handler().postDelayed(runnable, 250);
            }
        });
    }

    /**
     * Sets up the "all passes" button, which clears every filter, and the fixed drawer list of the
     * five built-in pass types.
     */
    private void initCategoryView()
    {
        Button allPassMenu = findViewById(R.id.allPassMenu);
        allPassMenu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                drawer.closeDrawers();
                toolbar.getMenu().clear();

                // Clearing both the category title and typeSelect makes refreshPass fall through
                // to the unfiltered dataListPass.
                categoryPosition = -1;
                passCategory.setTitle("");
                where = "";
                toolbar.inflateMenu(R.menu.home);
                categoryAdapter.setSelectedPosition(-1);
                categoryAdapter.notifyDataSetChanged();
                myCategoryAdapter.setSelectedPosition(-1);
                myCategoryAdapter.notifyDataSetChanged();

                invalidateOptionsMenu();

                typeSelect = "";
                drawer.closeDrawer(GravityCompat.START);
                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new HomeActivity.LoadRefreshList().execute();
                    }
                };
                new Handler().postDelayed(runnable, 250);
            }
        });

        categoryAdapter = new NavMenuAdapter(this);
        categoryAdapter.setViewId(R.layout.item_nav_menu);
        categoryAdapter.setNormalTitleColor("#a6a6a6");
        categoryAdapter.setSelectedTitleColor("#109de2");

        // The order of addItem calls fixes positions 0 to 4. The click handler below maps those
        // positions to type strings and refreshNavMenu maps them to badge counts, so a change here
        // has to be made in all three places.
        NavMenu boarding = new NavMenu(getString(R.string.nav_menu_boarding));
        boarding.setNormalIconId(R.mipmap.ic_nav_boarding);
        boarding.setSelectedIconId(R.mipmap.ic_nav_boarding_selected);
        categoryAdapter.addItem(boarding);

        NavMenu coupon = new NavMenu(getString(R.string.nav_menu_coupon));
        coupon.setNormalIconId(R.mipmap.ic_nav_coupon);
        coupon.setSelectedIconId(R.mipmap.ic_nav_coupon_selected);
        categoryAdapter.addItem(coupon);

        NavMenu eventTicket = new NavMenu(getString(R.string.nav_menu_event_ticket));
        eventTicket.setNormalIconId(R.mipmap.ic_nav_event);
        eventTicket.setSelectedIconId(R.mipmap.ic_nav_event_selected);
        categoryAdapter.addItem(eventTicket);

        NavMenu storeCard = new NavMenu(getString(R.string.nav_menu_store));
        storeCard.setNormalIconId(R.mipmap.ic_nav_store);
        storeCard.setSelectedIconId(R.mipmap.ic_nav_store_selected);
        categoryAdapter.addItem(storeCard);

        NavMenu generic = new NavMenu(getString(R.string.nav_menu_generic));
        generic.setNormalIconId(R.mipmap.ic_nav_generic);
        generic.setSelectedIconId(R.mipmap.ic_nav_generic_selected);
        categoryAdapter.addItem(generic);

        RecyclerView categoryView = findViewById(R.id.categoryView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryView.setLayoutManager(layoutManager);

        categoryView.setAdapter(categoryAdapter);
        categoryAdapter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawer.closeDrawers();
                int position = (Integer) v.getTag();
                categoryPosition = position;

                toolbar.getMenu().clear();

                passCategory.setTitle("");
                where = "AND type = ";

                // Positions map to types in menu order; any position above 3 falls through to
                // "generic".
                if (position == 0)
                {
                    typeSelect = "boardingPass";
                }
                else if (position == 1)
                {
                    typeSelect = "coupon";
                }
                else if (position == 2)
                {
                    typeSelect = "eventTicket";
                }
                else if (position == 3)
                {
                    typeSelect = "storeCard";
                }
                else
                {
                    typeSelect = "generic";
                }
                toolbar.inflateMenu(R.menu.home);

                invalidateOptionsMenu();

                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                if (myCategoryAdapter.getSelectedPosition() != -1)
                {
                    myCategoryAdapter.setSelectedPosition(-1);
                    myCategoryAdapter.notifyDataSetChanged();
                }

                drawer.closeDrawer(GravityCompat.START);

                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new HomeActivity.LoadRefreshList().execute();
                    }
                };
                new Handler().postDelayed(runnable, 250);
            }
        });
    }

    /**
     * Starts the first data load, then configures the pass list view. The adapter is attached
     * later, when LoadRefreshList posts refreshPass's result to the main thread.
     */
    private void initWidget()
    {
        getDataListPass();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // ItemDecorator receives the negated pixel height of the launcher icon as its spacing
        // value.
        ItemDecorator itemDecorator = new ItemDecorator(-bm.getHeight());
        passView.addItemDecoration(itemDecorator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        passView.setLayoutManager(layoutManager);

        Button setting_btn = findViewById(R.id.button_setting);
        setting_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                };
                new Handler().postDelayed(runnable, 250);

                drawer.closeDrawer(GravityCompat.START);
            }
        });
        // Resets the stored LASTVERSION value to 0 and restarts at SplashActivity, finishing this
        // screen.
        Button button_reload_pass = findViewById(R.id.button_reload_pass);
        button_reload_pass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editor = sp.edit();
                editor.putInt("LASTVERSION", 0);
                // commit writes synchronously, so the reset value is saved before SplashActivity
                // is started.
                editor.commit();
                Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * Shown when the camera permission has been permanently denied. It opens this app's system
     * details page with request code 101; onActivityResult has no branch for 101, and any non-OK
     * result there shows the "Cancelled" toast.
     */
    private void showSettingsDialog()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");

        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Creates a new user category when isCreate is true, otherwise renames the currently selected
     * passCategory, prefilled in the box. Titles that are blank after trimming are ignored.
     */
    private void showEditBoxDialog(boolean isCreate)
    {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogView);
        dialog.setTitle(R.string.add_category_dialog_title);

        final EditText editBox = dialogView.findViewById(R.id.editBox);

        if (!isCreate)
        {
            editBox.setText(passCategory.getTitle());
        }

        dialog.setPositiveButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String title = editBox.getText().toString().trim();
                if (!title.isEmpty())
                {
                    if (isCreate)
                    {
                        long categoryId = passDB.InsertPassCategory(title);
                        // Only a non-negative id from InsertPassCategory counts as a successful
                        // insert; otherwise the drawer is left unchanged.
                        if (categoryId > -1)
                        {
                            MyLog.w(TAG, "Category : " + categoryId);
                            // Replaces passCategory with the stored row for the new title, so the
                            // next refreshPass filters by this new category. The new drawer item
                            // gets no badge until initMyCategoryView runs again.
                            passCategory = passDB.SelectCategory(title);
                            NavMenu navMenu = new NavMenu(passCategory.getTitle());
                            navMenu.setNormalIconId(R.mipmap.ic_nav_my_category);
                            navMenu.setSelectedIconId(R.mipmap.ic_nav_my_category);
                            myCategoryAdapter.addItem(navMenu);
                        }
                    }
                    else
                    {
                        // The database row is renamed by its old title first, then the in-memory
                        // title and the drawer item at myCategoryPosition are changed to match.
                        passDB.UpdatePassCategory(passCategory.getTitle(), title);
                        passCategory.setTitle(title);

                        myCategoryAdapter.changeItemTitle(myCategoryPosition, title);
                    }
                    myCategoryAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog.setNegativeButton(R.string.dialog_cancel_btn, null);
        dialog.create().show();

    }

    /**
     * Only the GPS provider is tested, so a device with network location alone still gets the
     * prompt to open location settings.
     */
    private void checkLocationService()
    {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!statusOfGPS)
        {
            MyLog.w(TAG, "checkLocationService true");
            showGpsAlert();
        }
        else
        {
            MyLog.w(TAG, "checkLocationService false");
        }
    }

    private void showGpsAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_dialog_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_ok_btn), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel_btn), null);
        builder.create().show();
    }

    private void checkBluetooth()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // getDefaultAdapter is null on devices without Bluetooth, and those devices get no
            // prompt.
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
            {
                showBluetoothAlert();
            }
        }
    }

    private void showBluetoothAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.bluetooth_dialog_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_ok_btn), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel_btn), null);
        builder.create().show();
    }

    /**
     * Back closes an open drawer first and only leaves the activity once the drawer is closed.
     */
    @Override
    public void onBackPressed()
    {

        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Links the search action to the activity's searchable configuration. Both query callbacks
     * return false, leaving the SearchView's default handling in place, and closing the search
     * view reloads the current list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                MyLog.w(TAG, "newText : " + newText);
                MyLog.w(TAG, "newText : " + newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {

                new HomeActivity.LoadRefreshList().execute();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Consumes the search item here, so its action view opens without further handling.
        if (id == R.id.action_search)
        {
            return true;
        }
        else if (id == R.id.action_sort)
        {
            showSortingDialog();
            return true;

        }
        else if (id == R.id.action_add)
        {


            // On API 23 and later the scanner opens for a result once the camera is granted. Below
            // that it starts with startActivity, so no result comes back to onActivityResult from
            // it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new PermissionListener()
                        {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response)
                            {
                                Intent intent = new Intent(HomeActivity.this, FullScannerActivity.class);
                                startActivityForResult(intent, RESULT_SCAN);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response)
                            {
                                // check for permanent denial of permission
                                if (response.isPermanentlyDenied())
                                    showSettingsDialog();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                            {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
            else
            {
                Intent intent = new Intent(HomeActivity.this, FullScannerActivity.class);
                startActivity(intent);
            }
        }
        else if (id == R.id.action_edit)
        {
            showEditBoxDialog(false);
        }
        else
        {
            // Every item id not matched above is handled as "delete the selected category": its
            // row is removed by title, the category drawer is rebuilt, the selection is cleared
            // and the list reloads.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.dialog_title);
            alert.setMessage(R.string.delete_category_dialog_message);
            alert.setPositiveButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    passDB.DeletePassCategory(passCategory.getTitle());
                    initMyCategoryView();
                    passCategory.setTitle("");
                    where = "";
                    new HomeActivity.LoadRefreshList().execute();
                }
            });
            alert.setNegativeButton(R.string.dialog_cancel_btn, null);
            alert.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The indices of the order_type_list array map in order to four ORDER_BY clauses; any other
     * index leaves the clause as it was. Each pick reloads right away while the dialog stays open.
     * For example, picking item 1 sorts by logoText descending and getDataListPass requeries all
     * six lists.
     */
    private void showSortingDialog()
    {
        String[] typeArr = getResources().getStringArray(R.array.order_type_list);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.order_dialog_title);
        builder.setSingleChoiceItems(typeArr, -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        ORDER_BY = " ORDER BY logoText ASC";
                        break;
                    case 1:
                        ORDER_BY = " ORDER BY logoText DESC";
                        break;
                    case 2:
                        ORDER_BY = " ORDER BY updateddate DESC";
                        break;
                    case 3:
                        ORDER_BY = " ORDER BY createddate DESC";
                        break;
                }
                getDataListPass();

            }

        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A successful scan with a non-null KEY_SCAN value is passed on to RegisterActivity. Any
     * result other than RESULT_OK, whatever its request code, shows a "Cancelled" toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == RESULT_SCAN)
            {
                if (data.getStringExtra(KEY_SCAN) != null)
                {
                    Intent registerIntent = new Intent(HomeActivity.this, RegisterActivity.class);
                    Bundle b = new Bundle();
                    b.putString(KEY_SCAN, data.getStringExtra(KEY_SCAN));
                    registerIntent.putExtras(b);
                    startActivity(registerIntent);
                }
            }
        }
        else
        {
            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        return true;
    }

    /**
     * Runs refreshPass on a background thread, which is where the category query happens;
     * refreshPass itself posts the adapter swap back to the main thread.
     */
    private class LoadRefreshList extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            refreshPass();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * The local receiver is registered here and removed in onPause, so it only fires while this
     * screen is in the foreground. refreshNavMenu runs before getDataListPass, so the badges show
     * the counts from the lists loaded before this resume.
     */
    @Override
    protected void onResume()
    {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mUpdateReceiver, new IntentFilter(ACTION_DATA_UPDATED));

        super.onResume();
        MyApplication.activityResumed();

        MyLog.w(TAG, "onResume");
        if (!isResumed)
        {
            isResumed = true;
            refreshNavMenu();
            initMyCategoryView();
            getDataListPass();
            if (!isOpenPassDetail)
            {
                isOpenPassDetail = true;
                checkLocationService();
            }

            // Checked on every resume, but it acts only while passId holds a value from the
            // launching intent.
            checkCallingFromNotification();
        }
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);

        super.onPause();
        isResumed = false;

        MyApplication.activityPaused();
    }

    /**
     * On an ACTION_UPDATE_DATA local broadcast, shows a non-cancelable dialog with the stored
     * referrer text from getReferer.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            new AlertDialog.Builder(HomeActivity.this).setTitle("Sample.example Android Referer : ").setMessage("Recieved Data is :  " + getReferer(HomeActivity.this)).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    })
                    .show();
        }
    };

    /**
     * Disconnects the shared static client, so it affects every instance that uses it.
     */
    public void setStopGoogleAPIclient()
    {
        mGoogleApiClient.disconnect();
    }

    /**
     * The id is escaped and quoted with sqlEscapeString before it goes into the query clause, and
     * passId is cleared so the same id is handled only once.
     */
    private void checkCallingFromNotification()
    {
        if (passId != null)
        {
            DataHelper dbHelper = new DataHelper(this);
            ArrayList<PKPass> pass = dbHelper.getPassList("AND id = " + DatabaseUtils.sqlEscapeString(passId));
            passId = null;
        }
    }

    //////// REFRESH PASS //////////////////////////////
    private void refreshPass()
    {
        // The passes of the chosen category, else of the chosen type, else all of them.
        List<PassModel> list = dataListPass;
        // Precedence: a category title first, then typeSelect, else the full list. For example,
        // with typeSelect "coupon" and no category title the coupon list is shown; once a category
        // is chosen, its list wins whatever typeSelect holds.
        if (!passCategory.getTitle().equals(""))
        {
            dataListPass_CATEGORY = passDB.SelectPassCategory(passCategory.getTitle());
            list = dataListPass_CATEGORY;
        }
        else if (typeSelect.equals("boardingPass"))
        {
            list = dataListPass_BOARDING;
        }
        else if (typeSelect.equals("coupon"))
        {
            list = dataListPass_COUPON;
        }
        else if (typeSelect.equals("eventTicket"))
        {
            list = dataListPass_EVENT_TICKET;
        }
        else if (typeSelect.equals("storeCard"))
        {
            list = dataListPass_STORE_CARD;
        }
        else if (typeSelect.equals("generic"))
        {
            list = dataListPass_GENERIC;
        }
        // Copied into a final local so the Runnable can capture it.
        final List<PassModel> passList = list;
        // Called from LoadRefreshList's background thread; the list view belongs to the main one.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A new adapter is built on every refresh, reading the list width from the
                // PREF_WIDTH_LIST_PASS preference each time.
                adapter3 = new PassAdapter3(HomeActivity.this, passList, new AppPreference(HomeActivity.this).getValueInt("PREF_WIDTH_LIST_PASS"), new PassCardActions(HomeActivity.this));
                passView.setAdapter(adapter3);
            }
        });
    }

    /**
     * Requires the per-type lists to be loaded already, which initWidget's getDataListPass does in
     * onCreate before the first onResume.
     */
    private void refreshNavMenu()
    {
        // Badges in the order of the type menu built in initCategoryView.
        categoryAdapter.changeItemBadge(0, dataListPass_BOARDING.size());
        categoryAdapter.changeItemBadge(1, dataListPass_COUPON.size());
        categoryAdapter.changeItemBadge(2, dataListPass_EVENT_TICKET.size());
        categoryAdapter.changeItemBadge(3, dataListPass_STORE_CARD.size());
        categoryAdapter.changeItemBadge(4, dataListPass_GENERIC.size());
        categoryAdapter.notifyDataSetChanged();
    }

    private void checkCameraPermission(TextView view)
    {
    }

    private void checkLocationPermission(TextView view)
    {
    }

    /**
     * Runs all six queries on the calling thread, usually the main one, before starting the
     * background refresh. The empty type string loads dataListPass, which serves as the unfiltered
     * list.
     */
    private void getDataListPass()
    {
        dataListPass = passDB.SelectPassType("", ORDER_BY);

        dataListPass_STORE_CARD = passDB.SelectPassType("storeCard", ORDER_BY);
        dataListPass_EVENT_TICKET = passDB.SelectPassType("eventTicket", ORDER_BY);
        dataListPass_BOARDING = passDB.SelectPassType("boardingPass", ORDER_BY);
        dataListPass_GENERIC = passDB.SelectPassType("generic", ORDER_BY);
        dataListPass_COUPON = passDB.SelectPassType("coupon", ORDER_BY);

        new LoadRefreshList().execute();
    }

    /**
     * Matches only when no type is selected, keeping each pass whose logo text appears inside the
     * search string. For example, the search "Acme Air" keeps a pass with logo text "Acme"; with
     * any type selected the result is empty.
     */
    private List<PassModel> SearchPassByType(String search)
    {

        MyLog.w(TAG, "Search : " + search);
        List<PassModel> models = new ArrayList<>();
        for (int i = 0; i < dataListPass.size(); i++)
        {
            if (typeSelect.equals(""))
            {
                if (search.contains(dataListPass.get(i).getLogoText()))
                {
                    models.add(dataListPass.get(i));
                }
            }
        }

        return models;
    }

    ///////////// GPS SETTING ////////////////

    public void buildGoogleApiClient()
    {
        if (mGoogleApiClient != null)
        {
        }
    }

    /**
     * Balanced-power priority with the interval constants above; requestLocationUpdates uses this
     * object, so this method has to run first.
     */
    private void createLocationRequest()
    {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }

    /**
     * The same request code and intent are used for both starting and stopping, so
     * removeLocationUpdates matches the PendingIntent that requestLocationUpdates registered.
     */
    private PendingIntent getPendingIntent()
    {
        Intent intent = new Intent(this, LocationRecieve.class);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Updates are requested only while the client is connected. A SecurityException, raised when
     * location permission is missing, is caught and printed instead of crashing.
     */
    public void requestLocationUpdates()
    {
        try
        {
            MyLog.i(TAG, "Starting location updates");
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, getPendingIntent());
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the client is unset or disconnected.
     */
    private void stopLocationUpdates()
    {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, getPendingIntent());
    }

    /**
     * When the "GPS" preference is false or missing, location updates start as soon as fine
     * location is granted; when it is true, nothing is requested here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        MyLog.i(TAG, "GoogleApiClient connected");
        boolean setting = sp.getBoolean("GPS", false);

        if (!setting)
        {

            boolean res = checkWriteExternalPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (res)
            {
                requestLocationUpdates();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        // The connection has been interrupted.
        MyLog.w(TAG, "Connection suspended: Error code: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        MyLog.w(TAG, "Exception while connecting to Google Play services: " + connectionResult.getErrorMessage());
    }

    /**
     * Resets the dialog counter and saves SETTING as true, committing synchronously.
     */
    private void IntentSetting()
    {
        show_dialog_setting = 0;
        editor = sp.edit();
        editor.putBoolean("SETTING", true);
        editor.commit();
    }

    /**
     * Checks whatever permission it is given, for this app or its caller, and reports whether it
     * is granted.
     */
    private boolean checkWriteExternalPermission(String permission)
    {
        int res = this.checkCallingOrSelfPermission(permission);
        MyLog.w(TAG, "Res Permission : " + res);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Unregisters the two receivers registered in onCreate, matching their lifetime to this
     * activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(relisrPassfromPassIDBroadcastReceiver);
        unregisterReceiver(receiver);
    }

    /**
     * Reads REFERRER_DATA from the app's default preferences and returns a fixed message when the
     * key has never been stored.
     */
    public static String getReferer(Context context)
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (!shared.contains("REFERRER_DATA"))
        {
            return "Didn't got any referrer follow instructions :)";
        }
        return shared.getString("REFERRER_DATA", null);
    }

}
