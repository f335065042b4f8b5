/*
 * Shows the list of production entries loaded by a presenter, and a scan card that opens the QR
 * scanner once camera permission is settled. onViewCreated takes the host activity, installs the
 * toolbar and starts the first load. The presenter reports back through onCallbackSuccess or
 * onCallbackFail, and both of them clear the progress bar and the pull-to-refresh spinner.
 * Pull-to-refresh repeats the same load with a new presenter. Tapping a list item opens
 * RegisterActivity with that item's download URL.
 */
package co.norvirel.mywallet.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.norvirel.mywallet.FullScannerActivity;
import co.norvirel.mywallet.MainAppActivity;
import co.norvirel.mywallet.Presenter.ListProductionPresenter;
import co.norvirel.mywallet.Presenter.Permission1Presenter;
import co.norvirel.mywallet.Presenter.SendFCMtokenPresenter;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.RegisterActivity;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.adapter.ListProductionAdapter;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassCategory;
import co.norvirel.mywallet.model.ProductionCustomerListModel;

import java.util.List;

/**
 * Acts as the callback target for three collaborators: the list-loading presenter, the row
 * adapter's clicks and the permission presenter's result.
 */
public class MenuSelectCardFragment extends Fragment implements
        ListProductionPresenter.CallbackListProduction,
        ListProductionAdapter.CallbackClickItem,
        Permission1Presenter.Permission1PresenterCallback {

    private static final String TAG = MenuSelectCardFragment.class.getName();

    private MainAppActivity mainAppActivity;

    private DatabasePassHelper passDB;

    private RecyclerView.LayoutManager mLayoutManager;

    private RecyclerView.Adapter mAdapter;

    private RecyclerView viewMenuSelectCard;

    private CardView layout_scan;

    private SharedPreferences sp;

    private SendFCMtokenPresenter fcMtokenPresenter;

    private SharedPreferences.Editor editor;

    private Permission1Presenter permission1Presenter;

    private ListProductionPresenter listProductionPresenter;

    private ListProductionAdapter adapter;

    private ProgressBar progress_production_list;

    SwipeRefreshLayout swipeRefreshLayout;

    public final static int RESULT_SCAN = 1111;

    /**
     * Built with an empty title, and nothing in this class changes it; its title is what
     * openScanQRcode sends to the scanner under "KEY_CATEGORY".
     */
    private PassCategory passCategory = new PassCategory("");

    public static MenuSelectCardFragment newInstance() {
        return new MenuSelectCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_menu_select_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be MainAppActivity, and any other host throws
        // ClassCastException here. The toolbar must become the action bar first so that
        // getSupportActionBar returns a bar to enable the up arrow on.
        mainAppActivity = (MainAppActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.cardToolbar);
        mainAppActivity.setSupportActionBar(toolbar);
        mainAppActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the scan card gets its listener because ScanQrcode calls it. The result
        // comes back through onPermission1Success or onPermission1Fail.
        permission1Presenter = new Permission1Presenter(this);

        viewMenuSelectCard = view.findViewById(R.id.viewMenuSelectCard);
        layout_scan = view.findViewById(R.id.layout_scan);

        progress_production_list = view.findViewById(R.id.progress_production_list);

        layout_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanQrcode();
            }
        });

        listProductionPresenter = new ListProductionPresenter(MenuSelectCardFragment.this);
        // First load of the list. The list shows only after onCallbackSuccess sets the adapter,
        // and the progress bar stays visible until one of the two callbacks runs.
        listProductionPresenter.getListProduction(mainAppActivity);

        swipeRefreshLayout = view.findViewById(R.id.refreshcard);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh replaces the presenter with a new one instead of reusing it. The
                // spinner stops only in the callbacks, so a load that never answers leaves it
                // running.
                listProductionPresenter = new ListProductionPresenter(MenuSelectCardFragment.this);
                listProductionPresenter.getListProduction(mainAppActivity);
            }
        });

    }

    private void ScanQrcode() {

        // Above API 22 (Android 6.0 and later) camera access is a runtime permission, so the
        // presenter must settle it first. On older versions it is granted at install and the
        // scanner opens directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            permission1Presenter.onPermssion1(mainAppActivity, Manifest.permission.CAMERA);
        } else {
            openScanQRcode();
        }
    }

    /**
     * The permission presenter calls this when the camera permission is granted, which finishes
     * the path that ScanQrcode started.
     */
    @Override
    public void onPermission1Success(String permission) {
        openScanQRcode();
    }

    @Override
    public void onPermission1Fail() {

    }

    private void openScanQRcode() {

        Intent intent = new Intent(mainAppActivity, FullScannerActivity.class);
        intent.putExtra("KEY_CATEGORY",passCategory.getTitle());
        startActivity(intent);

    }

    /**
     * Sends the user to this app's page in system settings, where a denied permission can still be
     * turned on. Request code 101 comes back to onActivityResult, which only passes it to super.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:<app package>" URI so the settings screen opens on this app.
                Uri uri = Uri.fromParts("package", mainAppActivity.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds a new adapter on every successful load, with the full list and the host's current
     * language code. The null check skips the adapter when there is no activity reference, but the
     * indicators below are still reset.
     */
    @Override
    public void onCallbackSuccess(List<ProductionCustomerListModel> list) {
        if (mainAppActivity != null) {
            adapter = new ListProductionAdapter(mainAppActivity, list, MenuSelectCardFragment.this, mainAppActivity.getCurrentLanguage().getLanguage());
            viewMenuSelectCard.setAdapter(adapter);
            viewMenuSelectCard.setLayoutManager(new LinearLayoutManager(mainAppActivity));
        }

        // Success and failure both hide the progress bar and stop the refresh spinner, so neither
        // indicator is left running after a load ends.
        progress_production_list.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCallbackFail() {
        progress_production_list.setVisibility(View.GONE);
        MyLog.w(TAG, "onCallbackFail");
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * The tapped row's download URL goes to RegisterActivity as the "KEY_SCAN" extra.
     */
    @Override
    public void onClickItem(ProductionCustomerListModel productionModel) {

        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtra("KEY_SCAN", productionModel.getDownloadUrl());
        startActivity(intent);

    }


}
