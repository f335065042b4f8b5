/*
 * Shows the back of one stored pass: its card image, title, back fields, the linked Play Store
 * app, switches for auto-update, notifications and lock-screen suggestions, and share and remove
 * actions. onViewCreated builds one presenter per task with this fragment as the callback, then
 * fills each section, and results come back through the callback methods below. Pull-to-refresh
 * downloads the pass again, parses it into a new PassModel, writes it to the database and reloads
 * the screens, with KEY_RELOAD holding back the reload while the fragment is paused. The request
 * flag lets only one register or delete call run at a time for the auto-update switch.
 */
package co.norvirel.mywallet.fragment;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.norvirel.mywallet.BackPassActivity;
import co.norvirel.mywallet.Presenter.AppDetailPresenter;
import co.norvirel.mywallet.Presenter.CheckFilePresenter;
import co.norvirel.mywallet.Presenter.DeletepassPresenter;
import co.norvirel.mywallet.Presenter.DialogMessagePresenter;
import co.norvirel.mywallet.Presenter.DialogyesnoPresenter;
import co.norvirel.mywallet.Presenter.DownloadPassPresenter;
import co.norvirel.mywallet.Presenter.GetNotificationPresenter;
import co.norvirel.mywallet.Presenter.NotificationPresenter;
import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.Presenter.Permission1Presenter;
import co.norvirel.mywallet.Presenter.SendRegisterpassPresenter;
import co.norvirel.mywallet.Presenter.SharePassPresenter;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.ConnectivityReceiverUtil;
import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.Util.ParsePassFields;
import co.norvirel.mywallet.adapter.BackFieldAdapter;
import co.norvirel.mywallet.anim.Animator;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.DetailAppModel;
import co.norvirel.mywallet.model.NotificationModel;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.widget.DividerItemDecoration;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Each implemented callback interface is paired with a presenter created in onViewCreated with
 * this fragment as its callback, so a presenter's result lands on the matching method here.
 */
public class Backpass2Fragment extends Fragment implements AppDetailPresenter.AppDetailCallback, Permission1Presenter.Permission1PresenterCallback, DownloadPassPresenter.DownloadPassPresenterCallback, PassJsonPresenter.OnPassJsonCallback, SendRegisterpassPresenter.OnResterCallback, DeletepassPresenter.OnDeletepassCallback, SharePassPresenter.SharePassPresenterCallback {

    private static final String TAG = Backpass2Fragment.class.getName();

    /**
     * Host activity cast in onViewCreated; it is the Context for presenters, the database,
     * preferences and broadcasts, and calling its onBackPressed is how this screen closes after a
     * remove or a reload.
     */
    private BackPassActivity backPassActivity;

    private RelativeLayout doneBtn;
    private SwipeRefreshLayout refreshLayout;

    private AppPreference appPreference;
    /**
     * Permission last asked for by the share button; only WRITE_EXTERNAL_STORAGE is ever stored
     * here, and onPermission1Success checks the granted name against it before sharing.
     */
    private String PERMISSION = "";

    // PERMISSION
    private Permission1Presenter permission1Presenter;

    // PASS DETAIL
    private ImageView cardImage;
    private TextView titleLabel;
    private TextView descLabel;

    // APP DETAIL
    private FrameLayout appContainer;
    private AppDetailPresenter appDetailPresenter;
    private ImageView appImage;
    private TextView appNameLabel;
    private TextView appVersionLabel;
    private RatingBar rating;
    private TextView appStatusLabel;
    private TextView appActionBtn, text_back_pass_cannot_load_add;

    // SHARING
    private RelativeLayout layout_sharing;
    private SharePassPresenter sharePassPresenter;

    // SWITCH
    private SwitchButton autoUpdateSwitch;
    private SwitchButton allow_notification_Switch;
    private LinearLayout suggestContainer;
    private SwitchButton suggestSwitch;

    private RecyclerView backFieldView;

    private RelativeLayout button_open_app, layout_progressbar_app_detail, layout_remove_pass;

    // DOWNLOADER
    private DownloadPassPresenter downloadPassPresenter;
    private PassJsonPresenter passJsonPresenter;
    private SendRegisterpassPresenter sendRegisterpassPresenter;
    private DeletepassPresenter deletepassPresenter;

    private DialogMessagePresenter dialogMessagePresenter;

    /**
     * Set true in requestUpdate and set false in reloadPass, or right away when a refresh starts
     * offline.
     */
    private boolean isRefresh = false;

    /**
     * passModel is the pass from the arguments and stays the old version during a refresh;
     * passModelNew keeps the parsed result of a refresh so onResume can reload it after a pause.
     */
    private PassModel passModel, passModelNew;
    /**
     * Folder of the last successful download, kept so onPassJsonFail can delete it when parsing
     * fails.
     */
    private String newPassPath;

    private DatabasePassHelper passDB;

    public static final String KEY_CLOSE_BACK_PASS = "KEY_CLOSE_BACK_PASS";

    /**
     * Reload state across the refresh flow. It is set to "KEY_RELOAD_DOING" when a refresh starts,
     * and onPause turns that into "KEY_RELOAD_PAUSE". onResume then runs the reload that was held
     * back while paused. A failed refresh sets it back to "KEY_RELOAD_COMPILE". Any other value
     * means no reload is pending.
     */
    private String KEY_RELOAD = "KEY_RELOAD_COMPILE";

    private Bitmap resizeBitmap = null;

    /**
     * The pass goes under "KEY_PASS_ID" and the image bytes under KEY_RESIZE_BITMAP; onViewCreated
     * and setPassmini read both back, and the byte array must not be null because setPassmini
     * reads its length.
     */
    public static Backpass2Fragment newInstance(PassModel passModel, byte[] resizeBitmap) {
        Bundle args = new Bundle();
        Backpass2Fragment fragment = new Backpass2Fragment();
        args.putParcelable("KEY_PASS_ID", passModel);
        args.putByteArray(KEY_RESIZE_BITMAP, resizeBitmap);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_back_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        passModel = getArguments().getParcelable("KEY_PASS_ID");
        // Throws ClassCastException if the host is any activity other than BackPassActivity.
        backPassActivity = (BackPassActivity) getActivity();

        // Registered here and unregistered in onDestroy; it closes the activity when another
        // screen broadcasts KEY_CLOSE_BACK_PASS for this pass id.
        LocalBroadcastManager.getInstance(backPassActivity).registerReceiver(CloseBackpass, new IntentFilter(KEY_CLOSE_BACK_PASS));

        appDetailPresenter = new AppDetailPresenter(this);
        permission1Presenter = new Permission1Presenter(this);
        downloadPassPresenter = new DownloadPassPresenter(this);
        passJsonPresenter = new PassJsonPresenter(this);
        sendRegisterpassPresenter = new SendRegisterpassPresenter(this);
        sharePassPresenter = new SharePassPresenter(this);
        // One dialog presenter is shared by every flow, so a wait dialog opened by one action is
        // closed by that action's result callback.
        dialogMessagePresenter = new DialogMessagePresenter();
        deletepassPresenter = new DeletepassPresenter(this);

        passDB = new DatabasePassHelper(backPassActivity);
        appPreference = new AppPreference(backPassActivity);

        doneBtn = view.findViewById(R.id.doneBtn);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        layout_progressbar_app_detail = view.findViewById(R.id.layout_progressbar_app_detail);

        button_open_app = view.findViewById(R.id.button_open_app);

        layout_sharing = view.findViewById(R.id.layout_sharing);
        layout_remove_pass = view.findViewById(R.id.layout_remove_pass);

        suggestContainer = view.findViewById(R.id.suggestContainer);
        appContainer = view.findViewById(R.id.appContainer);
        rating = view.findViewById(R.id.rating);

        cardImage = view.findViewById(R.id.cardImage);
        appImage = view.findViewById(R.id.appImage);

        autoUpdateSwitch = view.findViewById(R.id.autoUpdateSwitch);
        allow_notification_Switch = view.findViewById(R.id.allow_notification_Switch);
        suggestSwitch = view.findViewById(R.id.suggestSwitch);

        titleLabel = view.findViewById(R.id.titleLabel);
        descLabel = view.findViewById(R.id.descLabel);
        text_back_pass_cannot_load_add = view.findViewById(R.id.text_back_pass_cannot_load_add);

        appNameLabel = view.findViewById(R.id.appNameLabel);
        appVersionLabel = view.findViewById(R.id.appVersionLabel);
        appStatusLabel = view.findViewById(R.id.appStatusLabel);
        appActionBtn = view.findViewById(R.id.appActionBtn);

        backFieldView = view.findViewById(R.id.backFieldView);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPassActivity.onBackPressed();
            }
        });


        // The wait dialog opens first. When online, KEY_RELOAD is marked DOING so onPause can hold
        // back the reload, then the download starts. When offline, the spinner and dialog close
        // and nothing is requested.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                dialogMessagePresenter.createDialohMessage(backPassActivity, getResources().getString(R.string.message_please_wait), false);
                if (ConnectivityReceiverUtil.isConnected(backPassActivity)) {
                    KEY_RELOAD = "KEY_RELOAD_DOING";
                    requestUpdate();
                } else {
                    isRefresh = false;
                    refreshLayout.setRefreshing(false);
                    dialogMessagePresenter.finishDialogMessage();
                }


            }
        });


        // Pass Detail
        setPassmini();

        // App
        if (!passModel.getAssociatedplayidentifiers().equals("")) {
            appDetailPresenter.getJsonAppDetail(backPassActivity, passModel.getAssociatedplayidentifiers());
            appDetailPresenter.getAppDetail(backPassActivity, passModel.getAssociatedplayidentifiers());
        } else {
            appContainer.setVisibility(View.GONE);
        }

        // SWITCH
        autoUpdateSwitch.setChecked(passModel.getIs_auto_update());
        // When online, checking registers the pass for updates and unchecking deletes the
        // registration; the result callbacks clear request and settle the switch. When offline, a
        // message is shown and the switch goes back to the stored flag.
        autoUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (ConnectivityReceiverUtil.isConnected(backPassActivity)) {
                    MyLog.w(TAG, "onCheckedChanged");
                    // The result callbacks call setChecked while request is still true, so the
                    // listener fires again but starts no second network call.
                    if (!request) {
                        dialogMessagePresenter.createDialohMessage(backPassActivity, backPassActivity.getResources().getString(R.string.message_please_wait), false);
                        if (isChecked) {
                            request = true;
                            sendRegisterpassPresenter.setRegisterpass(backPassActivity, passModel);
                        } else {
                            request = true;
                            deletepassPresenter.deletePass(backPassActivity, passModel);
                        }
                    }
                } else {
                    dialogMessagePresenter.createDialohMessage(backPassActivity, backPassActivity.getResources().getString(R.string.NOT_CONNECT_INTERNET), true);
                    autoUpdateSwitch.setChecked(passModel.getIs_auto_update());
                }


            }
        });
        MyLog.w(TAG, "Allow : " + passModel.getIs_allow_notification());


        allow_notification_Switch.setChecked(passModel.getIs_allow_notification());


        // Notification permission is a local setting only: the flag goes straight to the database,
        // with no server call.
        allow_notification_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                passModel.setIs_allow_notification(isChecked);
                passDB.UpdatePassIs_Auto_update_suggest(passModel);

            }
        });


        // Each of these sections reads only passModel and the views found above, so their order
        // here does not matter.
        setSuggestion();

        setSharing();

        // REMOVE PASS
        setRemovePass();

        // BACKFIELD
        setBackFields();


    }

    @Override
    public void onResume() {
        super.onResume();

        MyLog.w("RELOAD", "onResume : " + KEY_RELOAD);
        // Finishes a refresh whose result arrived while paused; onPassJsonSuccess skips the reload
        // in that state. One still downloading reloads when its result arrives.
        if (KEY_RELOAD.equals("KEY_RELOAD_PAUSE")) {
            KEY_RELOAD = "KEY_RELOAD_DOING";
            if (passModelNew != null) reloadPass(passModelNew);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a refresh in progress is marked paused; onPassJsonSuccess then saves the new pass
        // but leaves reloadPass to onResume.
        if (KEY_RELOAD.equals("KEY_RELOAD_DOING")) {
            KEY_RELOAD = "KEY_RELOAD_PAUSE";
        }
        MyLog.w("RELOAD", "onPause");
    }


    private static final String KEY_RESIZE_BITMAP = "KEY_RESIZE_BITMAP";

    /**
     * If the bytes do not decode, BitmapFactory returns null and the card image keeps its layout
     * default with no slide-up animation.
     */
    private void setPassmini() {
        byte[] resizeBitmap = getArguments().getByteArray(KEY_RESIZE_BITMAP);
        Bitmap bmp = BitmapFactory.decodeByteArray(resizeBitmap, 0, resizeBitmap.length);
        if (bmp != null) {
            cardImage.setImageBitmap(bmp);
            Animator.getInstance().slideUp(cardImage);
        }
        titleLabel.setText(passModel.getOrganizationname());
        // The description is the "never update" string, a space, then the stored updated date as
        // the model gives it.
        descLabel.setText(getResources().getString(R.string.back_pass_never_update) + " " + passModel.getUpdatedDate());
    }

    @Override
    public void onSuccessCallback(DetailAppModel detailAppModel) {
        // Results that arrive after the activity has begun finishing are dropped, so no views are
        // touched on a closing screen.
        if (!backPassActivity.isFinishing()) {
            layout_progressbar_app_detail.setVisibility(View.GONE);
            // A null title is treated as app not found, and only the cannot-load text is shown.
            if (detailAppModel.getTitle() == null) {
                text_back_pass_cannot_load_add.setVisibility(View.VISIBLE);
            } else {
                text_back_pass_cannot_load_add.setVisibility(View.GONE);
                Glide.with(backPassActivity).load(detailAppModel.getImage()).skipMemoryCache(false).into(appImage);
                appNameLabel.setText(detailAppModel.getTitle());
                appVersionLabel.setText(detailAppModel.getSubtitle());

                // An empty rate becomes 0; otherwise the text is parsed, so "4.5" gives 4.5 stars
                // and text that is not a number throws NumberFormatException.
                rating.setRating(Float.parseFloat(detailAppModel.getRate().equals("") ? "0" : detailAppModel.getRate()));
                // Dots are removed before comparing with "0", so "0" and "" count as free and
                // "1.99" as not free.
                if (detailAppModel.getPrice().replace(".", "").equals("0") || detailAppModel.getPrice().equals("")) {
                    appStatusLabel.setText("Free -- On the Play Store");
                } else {
                    appStatusLabel.setText("Not free -- On the Play Store");
                }

                appActionBtn.setText(R.string.back_pass_app_action_open);
                rating.setRating(Float.parseFloat(detailAppModel.getRate().equals("") ? "0" : detailAppModel.getRate()));
                text_back_pass_cannot_load_add.setVisibility(View.GONE);
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which switches the button label to install.
                    backPassActivity.getPackageManager().getPackageInfo(passModel.getAssociatedplayidentifiers(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    appActionBtn.setText(R.string.back_pass_app_action_install);
                }

                // The same package as this app only shows a dialog, because launching it would
                // reopen this app.
                button_open_app.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (passModel.getAssociatedplayidentifiers().equals(backPassActivity.getPackageName())) {
                                dialogMessagePresenter.createDialohMessage(backPassActivity, "OPEN APP", true);
                            } else {
                                // getLaunchIntentForPackage returns null when there is no
                                // launchable app, so addCategory throws the NullPointerException
                                // caught below.
                                Intent i = backPassActivity.getPackageManager().getLaunchIntentForPackage(passModel.getAssociatedplayidentifiers());
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                startActivity(i);
                            }

                        } catch (NullPointerException e) {
                            // app not installed: open its store page
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=" + passModel.getAssociatedplayidentifiers()));
                                startActivity(i);
                            } catch (Exception e1) {

                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Unlike the success path, this runs without checking whether the activity is finishing.
     */
    @Override
    public void onFailCallback(String message) {
        layout_progressbar_app_detail.setVisibility(View.GONE);
        text_back_pass_cannot_load_add.setVisibility(View.VISIBLE);
    }

    /**
     * Shown only when the pass has location or beacon fields. The listener is attached before
     * setChecked here, so restoring a true flag also writes that same value back to the database.
     */
    private void setSuggestion() {
        if (passModel.getLocationFields().equals("") && passModel.getBeaconFields().equals("")) {
            suggestContainer.setVisibility(View.GONE);
        } else {
            suggestContainer.setVisibility(View.VISIBLE);
            suggestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    passModel.setIs_suggest_lock_screen(isChecked);
                    passDB.UpdatePassIs_Auto_update_suggest(passModel);
                }
            });
            suggestSwitch.setChecked(passModel.getIs_suggest_lock_screen());
        }
    }

    /**
     * Above LOLLIPOP_MR1 (API 23 and up, where permissions are asked at run time) write-storage
     * permission is requested first and sharing goes on in onPermission1Success; older versions
     * share at once.
     */
    private void setSharing() {
        layout_sharing.setVisibility(View.VISIBLE);
        layout_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {// permission
                    PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    permission1Presenter.onPermssion1(backPassActivity, PERMISSION);

                } else {
                    dialogMessagePresenter.createDialohMessage(backPassActivity, backPassActivity.getResources().getString(R.string.message_please_wait), false);
                    sharePassPresenter.onSharePass(backPassActivity, passModel);
                }
            }
        });
    }

    private void setRemovePass() {
        layout_remove_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A yes/no dialog guards removal; cancel does nothing.
                DialogyesnoPresenter dialogyesnoPresenter = new DialogyesnoPresenter(new DialogyesnoPresenter.DialogyesnoCallback() {
                    @Override
                    public void onDialogYes() {


                        // A separate delete presenter with its own callbacks is used, so this
                        // removal does not go through the fragment's onDeletepassSuccess, which
                        // turns off auto-update.
                        DeletepassPresenter deletepassPresenter = new DeletepassPresenter(new DeletepassPresenter.OnDeletepassCallback() {
                            @Override
                            public void onDeletepassSuccess() {
                                // The server reply can come after backPassActivity.onBackPressed
                                // below has closed the screen, so the activity is checked for null
                                // before use.
                                if (getActivity() != null) {
                                    if (getActivity().getSystemService(Context.NOTIFICATION_SERVICE) != null) {
                                        NotificationManager notificationManager =
                                                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                        NotificationPresenter notificationPresenter = new NotificationPresenter();


                                        List<NotificationModel> notificationModels = new ArrayList<>();


                                        // The notification list is a JSON array kept in
                                        // preferences; an empty string leaves the list empty, so
                                        // nothing is cancelled.
                                        if (!appPreference.getValueString("PREF_LIST_MOTIFICATION").equals("")) {


                                            Gson gson = new Gson();
                                            notificationModels = gson.fromJson(appPreference.getValueString("PREF_LIST_MOTIFICATION"), new TypeToken<List<NotificationModel>>() {
                                            }.getType());


                                        }

                                        // cancel every notification shown for this pass
                                        for (NotificationModel model : notificationModels) {

                                            if (model.getPass_id().equals(passModel.getPass_id())) {
                                                // notification_number is the numeric id the
                                                // notification was posted with and must parse as an
                                                // int; the entry is then also dropped from the
                                                // stored list.
                                                notificationManager.cancel(Integer.parseInt(model.getNotification_number()));
                                                notificationPresenter.removeNtification(getContext(), model.getPass_id(), model.getNotification_number());

                                            }
                                        }

                                    }
                                }

                            }

                            @Override
                            public void onDeletepassFail() {
                                dialogMessagePresenter.finishDialogMessage();
                            }
                        });
                        deletepassPresenter.deletePass(backPassActivity, passModel);

                        // These local steps run as soon as the server request is sent, without
                        // waiting for its result: the database row and pass files go first, then
                        // the main list and the pass detail screen are told to update.
                        passDB.DeletePass(passModel.getPass_id());
                        File file = new File(passModel.getPath_file());
                        new FileUtil(file).deleteRecursive();
                        LocalBroadcastManager.getInstance(backPassActivity).sendBroadcast(new Intent("MainApp"));
                        // The pass id travels with the broadcast so only the detail screen for
                        // this pass closes.
                        LocalBroadcastManager.getInstance(backPassActivity).sendBroadcast(new Intent("KEY_CLOSE_PASS_DETAIL").putExtra("KEY_PASS_ID", passModel.getPass_id()));

                        backPassActivity.onBackPressed();


                    }

                    @Override
                    public void onDialogCancel() {

                    }

                });
                dialogyesnoPresenter.CreatedialogYesono(backPassActivity, getResources().getString(R.string.remove_pass_dialog_message));
            }
        });
    }

    /**
     * Back fields are parsed once in checkPassField to decide visibility and again here to build
     * the adapter; the localized strings object may be null, in which case the parser gets null.
     */
    private void setBackFields() {

        if (checkPassField(passModel.getBackFields())) {
            backFieldView.setVisibility(View.VISIBLE);

            JSONObject passStringObj = getPassStringObj(passModel);
            ParsePassFields parsePassFields = new ParsePassFields();
            ArrayList<PassFieldsModel> passFieldsModels = parsePassFields.getPassFields(passModel.getBackFields(), passStringObj);

            BackFieldAdapter fieldAdapter = new BackFieldAdapter(backPassActivity, passFieldsModels);
            backFieldView.setAdapter(fieldAdapter);
            backFieldView.setLayoutManager(new LinearLayoutManager(backPassActivity));
            backFieldView.addItemDecoration(new DividerItemDecoration(backPassActivity, DividerItemDecoration.VERTICAL_LIST));
        } else {
            backFieldView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a write-storage grant starts sharing; any other permission name is ignored.
     */
    @Override
    public void onPermission1Success(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dialogMessagePresenter.createDialohMessage(backPassActivity, backPassActivity.getResources().getString(R.string.message_please_wait), false);
            sharePassPresenter.onSharePass(backPassActivity, passModel);
        }
    }

    /**
     * A denied permission leaves the screen as it was, with no share and no message.
     */
    @Override
    public void onPermission1Fail() {

    }

    /**
     * setChecked fires the switch listener again, but request is still true, so no new call
     * starts; the flag is then stored.
     */
    @Override
    public void onRegisterSuccess() {
        autoUpdateSwitch.setChecked(true);
        passModel.setIs_auto_update(true);
        passDB.UpdatePassIs_Auto_update_suggest(passModel);
        dialogMessagePresenter.finishDialogMessage();
        request = false;
    }

    /**
     * Registration failed, so the switch and stored flag both fall back to off.
     */
    @Override
    public void onRegisterFail() {
        dialogMessagePresenter.finishDialogMessage();
        autoUpdateSwitch.setChecked(false);
        passModel.setIs_auto_update(false);
        passDB.UpdatePassIs_Auto_update_suggest(passModel);
        request = false;
    }

    /**
     * Builds the pass URL from the stored fields, for example web service "W", format version 1,
     * type "T" and serial "S" give "W/v1/passes/T/S".
     */
    private void requestUpdate() {
        isRefresh = true;
        String url = passModel.getWebServiceURL() + "/v" + passModel.getFormatversion() + "/" + "passes" + "/" + passModel.getPasstypeidentifier() + "/" + passModel.getSerialnumber();
        MyLog.w("URL", url);
        downloadPassPresenter.onDownloadOldPass(backPassActivity, url, passModel);
    }


    @Override
    public void onDownloadPassPresenterSuccess(String pathfolder, String pathfile) {
        MyLog.w(TAG, "onDownloadPassPresenterSuccess");
        // The new folder is remembered so a failed parse can delete it.
        newPassPath = pathfolder;
        String laststTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The parser gets the old pass's id, created date, category and three switch flags so the
        // new model keeps them; the update time is now, as "yyyy-MM-dd HH:mm:ss".
        passJsonPresenter.onParseJson(pathfolder, passModel.getPass_id(), passModel.getCreatedDate(), laststTime, passModel.getCategoryId(), passModel.getIs_auto_update(), passModel.getIs_allow_notification(), passModel.getIs_suggest_lock_screen());
    }

    @Override
    public void onDownloadPassPresenterFail(String error) {
        MyLog.w(TAG, "onDownloadPassPresenterFail : " + error);
        // Resetting to COMPILE means a later pause and resume will not try to reload.
        KEY_RELOAD = "KEY_RELOAD_COMPILE";
        refreshLayout.setRefreshing(false);
        dialogMessagePresenter.finishDialogMessage();
    }

    /**
     * The parameter shadows the field: passModel here is the newly parsed pass, and this.passModel
     * is the old one.
     */
    @Override
    public void onPassJsonSuccess(PassModel passModel) {
        MyLog.w(TAG, "onPassJsonSuccess");

        // A result above -1 counts as saved: the new model is kept, the screens reload unless the
        // activity is finishing or paused, and the old pass's files are deleted. Otherwise the new
        // files are deleted and the old pass stays.
        if (passDB.UpdatePassFromnewPass(passModel) > -1) {
            passModelNew = passModel;
            // While paused, the reload waits until onResume calls reloadPass with passModelNew.
            if (!backPassActivity.isFinishing() && !KEY_RELOAD.equals("KEY_RELOAD_PAUSE")) {
                reloadPass(passModel);
            }
            removePath(this.passModel.getPath_file());
        } else {
            removePath(passModel.getPath_file());
        }
        refreshLayout.setRefreshing(false);
        dialogMessagePresenter.finishDialogMessage();
    }

    /**
     * Tells the main list and the detail screen to reload, checks the files, and closes this
     * screen. Ids and the old path come from the field passModel; the new path and the
     * notification come from the given pass.
     */
    private void reloadPass(final PassModel pass) {
        MyLog.w("RELOAD", "reloadPass");
        LocalBroadcastManager.getInstance(backPassActivity).sendBroadcast(new Intent("MainApp"));
        LocalBroadcastManager.getInstance(backPassActivity).sendBroadcast(new Intent("PASS_DETAIL_ACTION").putExtra("KEY_PASS_ID", passModel.getPass_id()));
        // The update notification is sent only if the old pass allows notifications; its message
        // is fetched for the new pass and posted with the update key.
        CheckFilePresenter checkFilePresenter = new CheckFilePresenter(new CheckFilePresenter.OnCheckFile() {
            @Override
            public void onCheckSuccess() {
                if (passModel.getIs_allow_notification()) {


                    GetNotificationPresenter getNotificationPresenter = new GetNotificationPresenter(new GetNotificationPresenter.OnNotificationCallback() {
                        @Override
                        public void onNotificationSuccess(String message) {
                            NotificationPresenter notificationPresenter = new NotificationPresenter();
                            notificationPresenter.setNotification(backPassActivity, pass, message, "KEY_NOTOFOCATION_UPDATE");


                        }

                        @Override
                        public void onNotificationFail() {

                        }
                    });
                    getNotificationPresenter.getNotification(pass);
                }

            }

            @Override
            public void onCheckFial() {

            }

        });

        // The check is given the pass id, both the old and new file paths, and both models.
        checkFilePresenter.checkFilepath(passModel.getPass_id(), passModel.getPath_file(), pass.getPath_file(), passModel, passModelNew);


        isRefresh = false;
        // The screen closes right after the check starts, so the check callbacks run after the
        // back press.
        backPassActivity.onBackPressed();
    }

    /**
     * Parsing failed: the reload state goes back to COMPILE, and the folder saved in
     * onDownloadPassPresenterSuccess is deleted so no partial download remains.
     */
    @Override
    public void onPassJsonFail() {
        MyLog.w(TAG, "onPassJsonFail");

        KEY_RELOAD = "KEY_RELOAD_COMPILE";
        refreshLayout.setRefreshing(false);
        removePath(newPassPath);
        dialogMessagePresenter.finishDialogMessage();

    }


    /**
     * Deletes the file or folder at path with everything under it, through FileUtil.
     */
    private void removePath(String path) {
        File file = new File(path);
        FileUtil fileUtil = new FileUtil(file);
        fileUtil.deleteRecursive();
    }


    /**
     * Returns false for null or empty text, and true only when parsing yields at least one field.
     */
    private boolean checkPassField(String backField) {
        if (backField != null) {
            if (!backField.equals("")) {

                ParsePassFields parsePassFields = new ParsePassFields();
                ArrayList<PassFieldsModel> passFieldsModels = parsePassFields.getPassFields(backField, getPassStringObj(passModel));
                if (passFieldsModels != null && passFieldsModels.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null unless the pass is multi-language and its localized pass.strings file converts
     * to JSON; any read or parse exception is logged and also gives null.
     */
    private JSONObject getPassStringObj(PassModel passModel) {
        JSONObject obj = null;

        if (passModel.getIs_multi_lang()) {
            String filePath = PassHelper.getLocalizeFile(passModel.getPath_file());
            try {
                File passStringFile = new File(filePath, "pass.strings");
                FileInputStream inputStream = new FileInputStream(passStringFile);
                // Lines are read with the platform default charset and joined without separators
                // before conversion.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStream.close();

                String jsonString = stringBuilder.toString();
                // Text containing "main language" is skipped and leaves the result null.
                if (!jsonString.contains("main language")) {

                    // turn the "key" = "value"; lines into a JSON object
                    String converts = jsonString.replaceAll("\"\\s*=\\s*\"", "\":\"");
                    // After the first regex turns each = into a colon, this one turns each closing
                    // quote followed by ; into a quote and a comma.
                    String converta = converts.replaceAll("\"\\s*;", "\",");
                    // Drops the trailing comma left by the last ';'. For example, "a" = "x";"b" =
                    // "y"; becomes "a":"x","b":"y", and is then wrapped as {"a":"x","b":"y"}; a
                    // value keeps its own = and ;. Lines are joined without separators. An empty
                    // file throws here and ends up as null.
                    String strongconvert = converta.substring(0, converta.length() - 1);

                    String full = "{" + strongconvert + "}";

                    obj = new JSONObject(full);
                }
            } catch (Exception e) {
                MyLog.e("wallet_log", "read passString File : " + e.getMessage());
            }
        }
        return obj;
    }

    /**
     * The file is shared as a content URI from FileProvider with the authority package name plus
     * ".provider", and the read grant flag lets the receiving app open it.
     */
    @Override
    public void SharePassPresenterSuccess(File file) {
        dialogMessagePresenter.finishDialogMessage();
        Uri uri = FileProvider.getUriForFile(backPassActivity, backPassActivity.getApplicationContext().getPackageName() + ".provider", file.getAbsoluteFile());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setData(uri);

        } else {
            shareIntent.setDataAndType(uri, "file/*");
        }

        shareIntent.setType("file/*");
        // The receiving app finds the file through EXTRA_STREAM, and the chooser lets the user
        // pick one.
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_pass_dialog_title)));
    }

    /**
     * Reuses the wait dialog opened before sharing, swapping its text for the error and adding an
     * OK button.
     */
    @Override
    public void SharePassPresenterFail(String message) {
        dialogMessagePresenter.setMessage(message);
        dialogMessagePresenter.setButtonOK();
    }

    /**
     * Switching auto-update off succeeded; the user already unchecked the switch, so only the
     * stored flag is updated.
     */
    @Override
    public void onDeletepassSuccess() {

        dialogMessagePresenter.finishDialogMessage();
        passModel.setIs_auto_update(false);
        passDB.UpdatePassIs_Auto_update_suggest(passModel);
        request = false;


    }

    /**
     * True while a register or delete call from the auto-update switch is in progress.
     */
    private boolean request = false;

    /**
     * The stored flag is still true, so the switch goes back on; the listener fires while request
     * is true and starts no call.
     */
    @Override
    public void onDeletepassFail() {
        MyLog.w(TAG, "onDeletepassFail : delete");

        dialogMessagePresenter.setMessage("Register pass fail.");
        dialogMessagePresenter.setButtonOK();
        autoUpdateSwitch.setChecked(passModel.getIs_auto_update());
        request = false;

    }

    /**
     * Expects a KEY_PASS_ID string extra and finishes the host activity only when it matches this
     * pass.
     */
    public BroadcastReceiver CloseBackpass = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("KEY_PASS_ID").equals(passModel.getPass_id())) {
                backPassActivity.finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(backPassActivity).unregisterReceiver(CloseBackpass);
    }
}
