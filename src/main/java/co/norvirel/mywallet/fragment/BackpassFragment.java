/*
 * Shows the back of a pass in the detail screen: the linked Play Store app, switches for
 * auto-update, notifications and lock-screen suggestions, pass removal, and the pass's back
 * fields. onViewCreated reads the pass from the arguments, builds presenters that report to this
 * fragment through the interfaces it implements, and wires up the widgets. A pull-to-refresh
 * downloads the pass from its web service. DownloadPassPresenter hands the folder to
 * PassJsonPresenter, and onPassJsonSuccess saves the parsed pass and calls reloadPass, which
 * reopens the screen and checks the files through CheckFilePresenter. KEY_RELOAD holds that reload
 * back while the fragment is paused, and the request flag keeps auto-update registration or
 * deletion to one call at a time.
 */
package co.norvirel.mywallet.fragment;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import co.norvirel.mywallet.PassDetailSuperActivity;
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
 * Most presenters are built with this fragment as their callback, so their results come back
 * through these interface methods. The remove-pass flow instead builds its own DeletepassPresenter
 * with an inline callback, so a removal never reaches onDeletepassSuccess or onDeletepassFail
 * here.
 */
public class BackpassFragment extends Fragment implements AppDetailPresenter.AppDetailCallback
        , Permission1Presenter.Permission1PresenterCallback
        , DownloadPassPresenter.DownloadPassPresenterCallback
        , PassJsonPresenter.OnPassJsonCallback
        , SendRegisterpassPresenter.OnResterCallback
        , DeletepassPresenter.OnDeletepassCallback
        , SharePassPresenter.SharePassPresenterCallback {
    private static final String TAG = BackpassFragment.class.getName();
    private static final String KEY_RESIZE_BITMAP = "KEY_RESIZE_BITMAP";
    /**
     * Argument key under which newInstance stores the caller's activity name and onViewCreated
     * reads it back.
     */
    private static final String KEY_ACTIVITY_NAME = "KEY_ACTIVITY_NAME";

    private TextView titleLabel, descLabel, text_back_pass_cannot_load_add;
    /**
     * Pass being shown, read from the arguments. The switch listeners change its flags in place
     * and save them through passDB, and its path is the one deleted after a refresh succeeds.
     */
    private PassModel passModel;
    private ImageView cardImage;

    private LinearLayout suggestContainer;
    private RecyclerView backFieldView;
    /**
     * Set to the write-storage permission before Permission1Presenter is asked for it in
     * setSharing.
     */
    private String PERMISSION = "";

    private Permission1Presenter permission1Presenter;
    private PassDetailSuperActivity passDetailSuperActivity;
    private SharePassPresenter sharePassPresenter;
    private RelativeLayout doneBtn, layout_sharing, layout_remove_pass;
    private RelativeLayout layout_progressbar_app_detail;
    private FrameLayout appContainer;
    private RatingBar rating;

    private DownloadPassPresenter downloadPassPresenter;
    private DialogMessagePresenter dialogMessagePresenter;
    private DeletepassPresenter deletepassPresenter;

    private DatabasePassHelper passDB;

    private SwitchButton autoUpdateSwitch, suggestSwitch, allow_notification_Switch;
    private AppDetailPresenter appDetailPresenter;
    private ImageView appImage;
    private TextView appNameLabel, appVersionLabel, appStatusLabel, appActionBtn;
    private boolean isRefresh = false;

    private SwipeRefreshLayout refreshLayout;

    private PassJsonPresenter passJsonPresenter;
    /**
     * Last pass parsed by a refresh. It is kept so onResume can run a reload that was held back
     * during a pause, and it is passed to checkFilepath as the new model.
     */
    private PassModel passModelNew;
    /**
     * Folder of the latest downloaded pass, kept so that onPassJsonFail can delete it when parsing
     * fails.
     */
    private String newPassPath;
    private SendRegisterpassPresenter sendRegisterpassPresenter;
    private AppPreference appPreference;
    private RelativeLayout button_open_app;
    /**
     * Reload state for a refresh. It starts as "KEY_RELOAD_COMPILE" and becomes "KEY_RELOAD_DOING"
     * when a refresh starts. onPause turns "DOING" into "KEY_RELOAD_PAUSE", and onResume then runs
     * the reload that was held back. A failed refresh or a done reload sets it back to
     * "KEY_RELOAD_COMPILE".
     */
    private String KEY_RELOAD = "KEY_RELOAD_COMPILE";

    private Bitmap resizeBitmap = null;
    /**
     * reloadPass checks this for "MainApp": that value makes it go back, and any other value
     * restarts the detail activity.
     */
    private String activity_name = "";
    /**
     * True while a register or delete call for auto-update is pending. The auto-update listener
     * sends nothing more until a callback clears it.
     */
    private boolean request = false;

    public BackpassFragment() {
    }

    /**
     * Stores the pass as a parcelable under "KEY_PASS_ID" together with the activity name.
     * onViewCreated calls getArguments() without a null check, so a fragment built any other way
     * throws there.
     */
    public static BackpassFragment newInstance(PassModel passModel, String activity_name) {
        Bundle args = new Bundle();
        BackpassFragment fragment = new BackpassFragment();
        args.putParcelable("KEY_PASS_ID", passModel);
        args.putString(KEY_ACTIVITY_NAME, activity_name);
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
        passModel = getArguments().getParcelable("KEY_PASS_ID");
        activity_name = getArguments().getString(KEY_ACTIVITY_NAME, "");

        // The host must be a PassDetailSuperActivity, or this cast throws ClassCastException.
        // Every presenter call, dialog and database helper below uses it as the Context.
        this.passDetailSuperActivity = (PassDetailSuperActivity) getActivity();
        appDetailPresenter = new AppDetailPresenter(this);
        permission1Presenter = new Permission1Presenter(this);
        downloadPassPresenter = new DownloadPassPresenter(this);
        passJsonPresenter = new PassJsonPresenter(this);

        sendRegisterpassPresenter = new SendRegisterpassPresenter(this);

        this.sharePassPresenter = new SharePassPresenter(this);

        this.dialogMessagePresenter = new DialogMessagePresenter();

        deletepassPresenter = new DeletepassPresenter(this);

        passDB = new DatabasePassHelper(passDetailSuperActivity);
        appPreference = new AppPreference(passDetailSuperActivity);
        //Get Widget
        doneBtn = view.findViewById(R.id.doneBtn);
        this.refreshLayout = view.findViewById(R.id.refreshLayout);
        layout_progressbar_app_detail = view.findViewById(R.id.layout_progressbar_app_detail);
        button_open_app = view.findViewById(R.id.button_open_app);
        layout_sharing = view.findViewById(R.id.layout_sharing);
        layout_remove_pass = view.findViewById(R.id.layout_remove_pass);
        suggestContainer = view.findViewById(R.id.suggestContainer);
        this.appContainer = view.findViewById(R.id.appContainer);
        this.rating = view.findViewById(R.id.rating);
        this.cardImage = view.findViewById(R.id.cardImage);
        this.appImage = view.findViewById(R.id.appImage);
        this.autoUpdateSwitch = view.findViewById(R.id.autoUpdateSwitch);
        this.allow_notification_Switch = view.findViewById(R.id.allow_notification_Switch);
        this.suggestSwitch = view.findViewById(R.id.suggestSwitch);
        this.titleLabel = view.findViewById(R.id.titleLabel);
        this.descLabel = view.findViewById(R.id.descLabel);
        text_back_pass_cannot_load_add = view.findViewById(R.id.text_back_pass_cannot_load_add);

        this.appNameLabel = view.findViewById(R.id.appNameLabel);
        this.appVersionLabel = view.findViewById(R.id.appVersionLabel);
        this.appStatusLabel = view.findViewById(R.id.appStatusLabel);
        this.appActionBtn = view.findViewById(R.id.appActionBtn);
        backFieldView = view.findViewById(R.id.backFieldView);

        // Both branches close the screen through the host activity's back handling.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity_name == "")
                    passDetailSuperActivity.onBackPressed();
                else {
                    passDetailSuperActivity.onBackPressed();
                }

            }
        });

        // Shows a wait dialog first. When offline, it only stops the spinner and closes the
        // dialog. When connected, it marks the reload as DOING before the download, so that a
        // pause during the download can defer the reload.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dialogMessagePresenter.createDialohMessage(passDetailSuperActivity, getResources().getString(R.string.message_please_wait), false);
                if (ConnectivityReceiverUtil.isConnected(passDetailSuperActivity)) {
                    KEY_RELOAD = "KEY_RELOAD_DOING";
                    requestUpdate();
                } else {
                    isRefresh = false;
                    refreshLayout.setRefreshing(false);
                    dialogMessagePresenter.finishDialogMessage();
                }
            }
        });
        setPassmini();
        // A pass with no Play identifier hides the whole app section. Otherwise appDetailPresenter
        // fetches the app details, and they arrive in onSuccessCallback or onFailCallback.
        if (!passModel.getAssociatedplayidentifiers().equals("")) {
            appDetailPresenter.getJsonAppDetail(passDetailSuperActivity, passModel.getAssociatedplayidentifiers());
            appDetailPresenter.getAppDetail(passDetailSuperActivity, passModel.getAssociatedplayidentifiers());

        } else {
            appContainer.setVisibility(View.GONE);
        }

        // The stored state is set before the listener is attached, so showing the saved value does
        // not send a register or delete call.
        this.autoUpdateSwitch.setChecked(passModel.getIs_auto_update());
        this.autoUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When connected and nothing is pending, switching on registers the pass for
                // updates and switching off deletes that registration. Either way a wait dialog
                // opens and request is set until the callback. When offline, it shows a message
                // and puts the switch back to the stored value.
                if (ConnectivityReceiverUtil.isConnected(passDetailSuperActivity)) {
                    MyLog.w(TAG, "onCheckedChanged");
                    if (!request) {
                        dialogMessagePresenter.createDialohMessage(passDetailSuperActivity, passDetailSuperActivity.getResources().getString(R.string.message_please_wait), false);
                        if (b) {
                            request = true;
                            sendRegisterpassPresenter.setRegisterpass(passDetailSuperActivity, passModel);
                        } else {
                            request = true;
                            deletepassPresenter.deletePass(passDetailSuperActivity, passModel);

                        }
                    }
                } else {
                    dialogMessagePresenter.createDialohMessage(passDetailSuperActivity, passDetailSuperActivity.getResources().getString(R.string.NOT_CONNECT_INTERNET), true);
                    autoUpdateSwitch.setChecked(passModel.getIs_auto_update());
                }
            }
        });

        // As with auto-update, the saved value is applied before the listener exists, so the first
        // display does not write to the database.
        this.allow_notification_Switch.setChecked(passModel.getIs_allow_notification());
        this.allow_notification_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // This flag is only local: it is saved straight to the database with no network
                // call. reloadPass later reads it to decide whether to post an update
                // notification.
                passModel.setIs_allow_notification(b);
                passDB.UpdatePassIs_Auto_update_suggest(passModel);
            }
        });

        setSuggestion();
        setRemovePass();
        setBackFields();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.w("RELOAD", "onResume : " + KEY_RELOAD);
        // A refresh that finished while paused stored its pass in passModelNew, and the reload
        // runs now that the fragment is visible. One still downloading reloads when its result
        // arrives.
        if (KEY_RELOAD.equals("KEY_RELOAD_PAUSE")) {
            KEY_RELOAD = "KEY_RELOAD_DOING";
            if (passModelNew != null) reloadPass(passModelNew);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a refresh in progress is turned into PAUSE. In the COMPILE state nothing is
        // deferred, and onResume has nothing to run.
        if (KEY_RELOAD.equals("KEY_RELOAD_DOING")) {
            KEY_RELOAD = "KEY_RELOAD_PAUSE";
        }
        MyLog.w("RELOAD", "onPause");
    }

    @Override
    public void onSuccessCallback(DetailAppModel detailAppModel) {
        layout_progressbar_app_detail.setVisibility(View.GONE);

        if (detailAppModel.getTitle() == null) {
            text_back_pass_cannot_load_add.setVisibility(View.VISIBLE);

        } else {

            text_back_pass_cannot_load_add.setVisibility(View.GONE);
            Glide.with(passDetailSuperActivity).load(detailAppModel.getImage()).skipMemoryCache(false).into(appImage);
            appNameLabel.setText(detailAppModel.getTitle());
            appVersionLabel.setText(detailAppModel.getSubtitle());

            rating.setRating(Float.parseFloat(detailAppModel.getRate()));
            // The price counts as free when it is empty or reads "0" after all dots are removed.
            // For example, ".0" becomes "0" and shows as free, while "1.99" becomes "199" and
            // shows as not free.
            if (detailAppModel.getPrice().replace(".", "").equals("0") || detailAppModel.getPrice().equals("")) {
                appStatusLabel.setText("Free -- On the Play Store");
            } else {
                appStatusLabel.setText("Not free -- On the Play Store");
            }
            appActionBtn.setText(R.string.back_pass_app_action_open);

            rating.setRating(Float.parseFloat(detailAppModel.getRate()));
            text_back_pass_cannot_load_add.setVisibility(View.GONE);


            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed.
                // In that case the label changes from open to install, and otherwise it keeps the
                // open text set above.
                this.passDetailSuperActivity.getPackageManager().getPackageInfo(passModel.getAssociatedplayidentifiers(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                appActionBtn.setText(R.string.back_pass_app_action_install);
            }
            button_open_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the linked package is this app, only a dialog is shown. For other
                    // packages, getLaunchIntentForPackage returns null when there is nothing to
                    // launch, so addFlags throws NullPointerException and the catch opens the
                    // store page instead.
                    try {
                        if (passModel.getAssociatedplayidentifiers().equals(passDetailSuperActivity.getPackageName())) {
                            dialogMessagePresenter.createDialohMessage(passDetailSuperActivity, "OPEN APP", true);
                        } else {
                            Intent intent = passDetailSuperActivity.getPackageManager().getLaunchIntentForPackage(passModel.getAssociatedplayidentifiers());
                            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            startActivity(intent);
                        }

                    } catch (NullPointerException e) {
                        // App not installed: open its Play Store page instead
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse("market://details?id=" + passModel.getAssociatedplayidentifiers()));
                        startActivity(intent1);
                    }
                }
            });


        }
    }

    @Override
    public void onFailCallback(String messeage) {
        // Hides the loading indicator and shows the cannot-load text in place of the app details.
        layout_progressbar_app_detail.setVisibility(View.GONE);
        text_back_pass_cannot_load_add.setVisibility(View.VISIBLE);
    }

    /**
     * The suggestion switch appears only for passes that have location or beacon fields. Each
     * change is saved to the database right away, with no network call.
     */
    private void setSuggestion() {
        if (!passModel.getLocationFields().equals("") || !passModel.getBeaconFields().equals("")) {
            this.suggestContainer.setVisibility(View.VISIBLE);
            this.suggestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    passModel.setIs_suggest_lock_screen(b);
                    passDB.UpdatePassIs_Auto_update_suggest(passModel);
                }
            });

            this.suggestSwitch.setChecked(passModel.getIs_suggest_lock_screen());
        } else {
            this.suggestContainer.setVisibility(View.GONE);
        }
    }

    /**
     * From API 23 (above Lollipop MR1), storage access is asked for first, and sharing continues
     * in onPermission1Success once it is granted. On older versions the pass is shared at once.
     */
    private void setSharing() {
        layout_sharing.setVisibility(View.VISIBLE);
        this.layout_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    permission1Presenter.onPermssion1(passDetailSuperActivity, PERMISSION);
                } else {
                    dialogMessagePresenter.createDialohMessage(passDetailSuperActivity, passDetailSuperActivity.getResources().getString(R.string.message_please_wait), false);
                    sharePassPresenter.onSharePass(passDetailSuperActivity, passModel);
                }
            }
        });
    }

    /**
     * After the yes/no dialog is confirmed, the server-side delete is started, and then the local
     * removal runs at once without waiting for it: the database row, the pass file, a broadcast
     * that reloads the main list, and finishing the activity. Its success callback may therefore
     * run after the activity is gone, which is why it checks getActivity().
     */
    private void setRemovePass() {
        this.layout_remove_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogyesnoPresenter dialog = new DialogyesnoPresenter(new DialogyesnoPresenter.DialogyesnoCallback() {
                    @Override
                    public void onDialogYes() {

                        new DeletepassPresenter(new DeletepassPresenter.OnDeletepassCallback() {
                            @Override
                            public void onDeletepassSuccess() {

                                if (getActivity() != null) {
                                    if (getActivity().getSystemService(Context.NOTIFICATION_SERVICE) != null) {
                                        NotificationManager mNotifMan = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                        NotificationPresenter notificationPresenter = new NotificationPresenter();
                                        List<NotificationModel> listNotification = new ArrayList<>();
                                        // Notifications are stored as a JSON list under this
                                        // preference key. An empty value leaves the list empty, so
                                        // the loop does nothing.
                                        if (!appPreference.getValueString("PREF_LIST_MOTIFICATION").equals(""))
                                            listNotification = new Gson().fromJson(appPreference.getValueString("PREF_LIST_MOTIFICATION"), new TypeToken<List<NotificationModel>>() {
                                            }.getType());

                                        // Every stored notification for this pass is cancelled by
                                        // its number and removed from the stored list.
                                        // getNotification_number must hold an integer string, or
                                        // parseInt throws.
                                        for (NotificationModel notificationModel : listNotification) {
                                            if (notificationModel.getPass_id().equals(passModel.getPass_id())) {
                                                mNotifMan.cancel(Integer.parseInt(notificationModel.getNotification_number()));
                                                notificationPresenter.removeNtification(getContext(), notificationModel.getPass_id(), notificationModel.getNotification_number());
                                            }
                                        }


                                    }

                                }
                            }

                            @Override
                            public void onDeletepassFail() {
                                dialogMessagePresenter.finishDialogMessage();
                            }
                        }).deletePass(passDetailSuperActivity, passModel);

                        // This runs right after the delete request is sent, whatever the server
                        // answers. onDeletepassFail only closes the dialog.
                        passDB.DeletePass(passModel.getPass_id());
                        File file = new File(passModel.getPath_file());
                        file.delete();

                        // The main screen listens for this action and reloads its pass list when
                        // it sees this extra value.
                        LocalBroadcastManager.getInstance(passDetailSuperActivity).sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST_AFTER_DELETE"));
                        passDetailSuperActivity.finish();
                    }

                    @Override
                    public void onDialogCancel() {

                    }
                });
                Resources res = getResources();
                dialog.CreatedialogYesono(passDetailSuperActivity, res.getString(R.string.remove_pass_dialog_message));
            }
        });

    }

    /**
     * The list is shown only when checkPassField finds at least one back field. The fields are
     * then parsed a second time here, with the localized strings, to build the adapter.
     */
    private void setBackFields() {
        if (checkPassField(passModel.getBackFields())) {
            backFieldView.setVisibility(View.VISIBLE);

            JSONObject passStringObj = getPassStringObj(passModel);
            ArrayList<PassFieldsModel> fields = new ParsePassFields().getPassFields(passModel.getBackFields(), passStringObj);
            BackFieldAdapter mAdapter = new BackFieldAdapter(passDetailSuperActivity, fields);

            backFieldView.setAdapter(mAdapter);
            backFieldView.setLayoutManager(new LinearLayoutManager(passDetailSuperActivity));
            backFieldView.addItemDecoration(new DividerItemDecoration(passDetailSuperActivity, DividerItemDecoration.VERTICAL_LIST));
        } else {
            backFieldView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPermission1Success(String permission) {

        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.dialogMessagePresenter.createDialohMessage(this.passDetailSuperActivity, this.passDetailSuperActivity.getResources().getString(R.string.message_please_wait), false);
            this.sharePassPresenter.onSharePass(this.passDetailSuperActivity, passModel);

        }
    }

    @Override
    public void onPermission1Fail() {

    }

    /**
     * request is cleared only after setChecked. A listener run caused by setChecked while
     * connected therefore finds a call still pending and sends no new request.
     */
    @Override
    public void onRegisterSuccess() {
        this.autoUpdateSwitch.setChecked(true);
        passModel.setIs_auto_update(true);
        passDB.UpdatePassIs_Auto_update_suggest(passModel);
        dialogMessagePresenter.finishDialogMessage();
        request = false;
    }

    @Override
    public void onRegisterFail() {
        // The wait dialog stays open with new text and an OK button, and the switch and the saved
        // flag go back to off.
        dialogMessagePresenter.setMessage("Register pass failure.");
        dialogMessagePresenter.setButtonOK();
        autoUpdateSwitch.setChecked(false);
        passModel.setIs_auto_update(false);
        passDB.UpdatePassIs_Auto_update_suggest(passModel);
        request = false;
    }

    /**
     * The update URL is built from the pass fields. For example, service URL W, format version 1,
     * type id T and serial S give "W/v1/passes/T/S".
     */
    private void requestUpdate() {
        isRefresh = true;
        String url = passModel.getWebServiceURL() + "/v" + passModel.getFormatversion() + "/passes/" + passModel.getPasstypeidentifier() + "/" + passModel.getSerialnumber();
        MyLog.w("URL", url);
        downloadPassPresenter.onDownloadOldPass(passDetailSuperActivity, url, passModel);
    }

    @Override
    public void onDownloadPassPresenterSuccess(String pathfolder, String pathfile) {
        MyLog.w(TAG, "onDownloadPassPresenterSuccess");
        newPassPath = pathfolder;
        String endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        passJsonPresenter.onParseJson(pathfolder, passModel.getPass_id(), passModel.getCreatedDate(), endDate, passModel.getCategoryId(), passModel.getIs_auto_update(), passModel.getIs_allow_notification(), passModel.getIs_suggest_lock_screen());
    }

    @Override
    public void onDownloadPassPresenterFail(String error) {
        MyLog.w(TAG, "onDownloadPassPresenterFail : " + error);
        KEY_RELOAD = "KEY_RELOAD_COMPILE";
        this.refreshLayout.setRefreshing(false);
        this.dialogMessagePresenter.finishDialogMessage();
    }

    @Override
    public void onPassJsonSuccess(PassModel passModel) {
        MyLog.w(TAG, "onPassJsonSuccess");
        long checkIdPass = passDB.UpdatePassFromnewPass(passModel);
        if (checkIdPass > -1) {
            passModelNew = passModel;
            if (!passDetailSuperActivity.isFinishing() && !KEY_RELOAD.equals("KEY_RELOAD_PAUSE")) {
                reloadPass(passModel);
            }

            // This deletes the old pass's path, because the database row now points to the new
            // pass.
            removePath(this.passModel.getPath_file());
        } else {
            removePath(passModel.getPath_file());
        }
        this.refreshLayout.setRefreshing(false);
        this.dialogMessagePresenter.finishDialogMessage();
    }

    /**
     * Sends a broadcast so the main list reloads. Then it either goes back to the main app or
     * restarts the detail activity for the same pass id with CLEAR_TOP, which clears activities
     * above an existing instance. Finally it resets the refresh state.
     */
    private void reloadPass(PassModel newPass) {
        //Reload pass data
        MyLog.w("RELOAD", "reloadPass");
        LocalBroadcastManager.getInstance(passDetailSuperActivity).sendBroadcast(new Intent("KEY_MAIN_APP_ACTION").putExtra("KEY_MAIN_APP", "KEY_MAIN_APP_RELOAD_LIST_AFTER_DELETE"));
        if (activity_name.equals("MainApp")) {
            passDetailSuperActivity.onBackPressed();
        } else {
            Intent intent = new Intent(passDetailSuperActivity, PassDetailSuperActivity.class);
            intent.putExtra("KEY_PASS_ID", passModel.getPass_id());
            intent.putExtra("KEY_REGISTER", "");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // checkFilepath gets both the old and new paths and models. Only on success, and only when
        // notifications are allowed, is the update message for the new pass fetched and posted
        // under the update key.
        new CheckFilePresenter(new CheckFilePresenter.OnCheckFile() {
            @Override
            public void onCheckSuccess() {
                if (passModel.getIs_allow_notification()) {
                    new GetNotificationPresenter(new GetNotificationPresenter.OnNotificationCallback() {
                        @Override
                        public void onNotificationSuccess(String str) {
                            new NotificationPresenter().setNotification(passDetailSuperActivity, newPass, str, "KEY_NOTOFOCATION_UPDATE");
                        }

                        @Override
                        public void onNotificationFail() {

                        }
                    }).getNotification(newPass);
                }
            }

            @Override
            public void onCheckFial() {

            }
        }).checkFilepath(passModel.getPass_id(), passModel.getPath_file(), newPass.getPath_file(), passModel, passModelNew);
        isRefresh = false;
        KEY_RELOAD = "KEY_RELOAD_COMPILE";
    }

    @Override
    public void onPassJsonFail() {
        MyLog.w(TAG, "onPassJsonFail");
        KEY_RELOAD = "KEY_RELOAD_COMPILE";
        this.refreshLayout.setRefreshing(false);
        removePath(newPassPath);
        this.dialogMessagePresenter.finishDialogMessage();
    }

    private void removePath(String path) {
        File f = new File(path);
        FileUtil fileUtil = new FileUtil(f);
        fileUtil.deleteRecursive();
    }

    /**
     * Returns false for null or empty field text. Otherwise it returns true only when the parser
     * gives back a non-null, non-empty list.
     */
    private boolean checkPassField(String strField) {
        boolean isHaveField = false;
        if (strField != null && !strField.equals("")) {
            JSONObject passStringObj = getPassStringObj(passModel);
            ArrayList<PassFieldsModel> fields = new ParsePassFields().getPassFields(strField, passStringObj);
            if (fields != null) {
                if (fields.size() > 0) {
                    isHaveField = true;
                }
            }
        }
        return isHaveField;
    }

    /**
     * Only multi-language passes read a strings file, taken from the localized folder that
     * PassHelper gives for the pass path. The result is null for single-language passes, for
     * content that contains "main language", and on any read or parse error.
     */
    private JSONObject getPassStringObj(PassModel passModel) {
        JSONObject obj = null;
        if (passModel.getIs_multi_lang()) {
            String enlprojPath = PassHelper.getLocalizeFile(passModel.getPath_file());
            try {
                File yourFile = new File(enlprojPath, "pass.strings");
                FileInputStream fIn = new FileInputStream(yourFile);
                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                StringBuilder myData = new StringBuilder();
                String strLine;
                // readLine drops the line breaks, so the lines are joined directly. The semicolon
                // after each pair is what still separates the entries before conversion.
                while ((strLine = myReader.readLine()) != null) {
                    myData.append(strLine);
                }
                myReader.close();
                fIn.close();

                String strOpServiceJson = myData.toString();
                // Turn the "key" = "value"; lines into a JSON object
                if (!strOpServiceJson.contains("main language")) {
                    String result = strOpServiceJson.replaceAll("\"\\s*=\\s*\"", "\":\"");
                    result = result.replaceAll("\"\\s*;", "\",");
                    // For example, "a" = "x";"b" = "y"; becomes {"a":"x","b":"y"}; a value keeps
                    // its own = and ;. The
                    // substring drops the last character, the trailing comma. An empty file makes
                    // substring throw, which is caught and leaves obj null.
                    result = "{" + result.substring(0, result.length() - 1) + "}";
                    obj = new JSONObject(result);
                }
            } catch (Exception e) {
                MyLog.e("dev_log", "read passString File : " + e.getMessage());
            }
        }
        return obj;
    }

    @Override
    public void SharePassPresenterSuccess(File file) {
        this.dialogMessagePresenter.finishDialogMessage();

        Uri fileUri = FileProvider.getUriForFile(this.passDetailSuperActivity, this.passDetailSuperActivity.getApplicationContext().getPackageName() + ".provider", file.getAbsoluteFile());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setData(fileUri);
        } else {
            shareIntent.setDataAndType(fileUri, "file/*");
        }
        shareIntent.setType("file/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_pass_dialog_title)));
    }

    @Override
    public void SharePassPresenterFail(String messageFail) {
        this.dialogMessagePresenter.setMessage(messageFail);
        this.dialogMessagePresenter.setButtonOK();
    }

    @Override
    public void onDeletepassSuccess() {
        dialogMessagePresenter.finishDialogMessage();
        passModel.setIs_auto_update(false);
        passDB.UpdatePassIs_Auto_update_suggest(passModel);
        request = false;

    }

    @Override
    public void onDeletepassFail() {
        MyLog.w(TAG, "onDeletepassFail : delete");

        dialogMessagePresenter.setMessage("Register pass fail.");
        dialogMessagePresenter.setButtonOK();
        autoUpdateSwitch.setChecked(passModel.getIs_auto_update());
        request = false;
    }

    private void setPassmini() {

    }
}
