/*
 * A full-screen settings dialog with three lists: permissions, languages and detection options,
 * plus the app version. onViewCreated creates four presenters and starts the permission and
 * language loads, and each presenter calls back with a list that gets its own adapter. Tapping a
 * permission row either opens system settings, if the permission is already granted, or requests
 * it. A grant rebuilds the permission list, and a refusal opens the settings dialog and asks for
 * the default detection list. Choosing a language switches the host's locale and closes the
 * dialog.
 */
package co.norvirel.mywallet.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.Presenter.CheckPermissionPresenter;
import co.norvirel.mywallet.Presenter.LanguageSettingPresenter;
import co.norvirel.mywallet.Presenter.ListDectionPresenter;
import co.norvirel.mywallet.Presenter.Permission1Presenter;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.adapter.CheckPermissionAdapter;
import co.norvirel.mywallet.adapter.DetectionAdapter;
import co.norvirel.mywallet.adapter.LanguageAdapter;
import co.norvirel.mywallet.model.CheckPermissionModel;
import co.norvirel.mywallet.model.DetectionModel;
import co.norvirel.mywallet.model.LanguageModel;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.List;

public class SettingFragment extends DialogFragment implements
        CheckPermissionPresenter.CheckPermissionCallback,
        CheckPermissionAdapter.onClickItemcheckPermissionCallback,
        LanguageSettingPresenter.OnLanguageCallback,
        LanguageAdapter.OnSelectLanguageCallback,
        ListDectionPresenter.ListDectionCallback,
        Permission1Presenter.Permission1PresenterCallback,
        DetectionAdapter.DetectionAdapterCallback {

    private final static String TAG = SettingFragment.class.getName();

    /**
     * Argument key for the language passed to newInstance, which is read back in onViewCreated.
     */
    private static final String KEY_STATE_LANGUAGE = "KEY_STATE_LANGUAGE";

    // MainAppActivity or HomesuperActivity, whichever shows this dialog.
    private LocalizationActivity mainAppActivity;

    private RecyclerView list_permission;

    private CheckPermissionAdapter checkPermissionAdapter;

    private CheckPermissionPresenter checkPermissionPresenter;

    private LanguageSettingPresenter languageSettingPresenter;

    private ListDectionPresenter listDectionPresenter;

    private DetectionAdapter adapter;

    private Button button_done;

    private LanguageAdapter languageAdapter;

    private Permission1Presenter permission1Presenter;

    private RecyclerView list_language;

    private RecyclerView list_detection;

    private TextView text_app_version;

    /**
     * Use this factory to create the dialog. onViewCreated reads the language from getArguments(),
     * and with no arguments set that read throws a NullPointerException.
     */
    public static SettingFragment newInstance(String language) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STATE_LANGUAGE, language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the full-screen style to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must extend LocalizationActivity, because onSelectLanguage calls its
        // setLanguage.
        mainAppActivity = (LocalizationActivity) getActivity();

        checkPermissionPresenter = new CheckPermissionPresenter(this);

        languageSettingPresenter = new LanguageSettingPresenter(this);

        listDectionPresenter = new ListDectionPresenter(this);

        permission1Presenter = new Permission1Presenter(this);

        button_done = view.findViewById(R.id.button_done);

        list_permission = view.findViewById(R.id.list_permission);

        list_language = view.findViewById(R.id.list_language);

        list_detection = view.findViewById(R.id.list_detection);

        text_app_version = view.findViewById(R.id.text_app_version);

        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts the permission list load. The rows arrive in onCheckPermissionCallback.
        checkPermissionPresenter.CheckallPermission(mainAppActivity);

        // Asks the language presenter for the language list, starting from the language given to
        // newInstance. The list arrives in onSelectLanguage(List).
        languageSettingPresenter.onLanguageChange(mainAppActivity,
                getArguments().getString(KEY_STATE_LANGUAGE));

        // Shows the versionName of the app's own package. If the lookup throws
        // NameNotFoundException, the stack trace is printed and the version text is left as it is.
        try {
            PackageInfo info = mainAppActivity.getPackageManager()
                    .getPackageInfo(mainAppActivity.getPackageName(), 0);
            text_app_version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckPermissionCallback(List<CheckPermissionModel> list) {
        checkPermissionAdapter = new CheckPermissionAdapter(mainAppActivity, list, this);
        list_permission.setAdapter(checkPermissionAdapter);
        list_permission.setLayoutManager(new LinearLayoutManager(mainAppActivity));
    }


    /**
     * Nothing happens at API 22 or below, where permissions are granted at install. If the
     * permission is already granted, the user is sent to system settings. Otherwise it is
     * requested, and the answer arrives in onPermission1Success or onPermission1Fail.
     */
    @Override
    public void onClickItem(CheckPermissionModel checkPermissionModel) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (checkPermissionModel.isPermissionCheck()) {
                showSettingsDialog();
            } else {
                permission1Presenter.onPermssion1(mainAppActivity, checkPermissionModel.getPermission());
            }
        }

    }

    /**
     * Overload that receives the language list from the presenter. The other overload receives a
     * single tapped row from the adapter.
     */
    @Override
    public void onSelectLanguage(List<LanguageModel> list) {
        languageAdapter = new LanguageAdapter(mainAppActivity, list, this);
        list_language.setAdapter(languageAdapter);
        list_language.setLayoutManager(new LinearLayoutManager(mainAppActivity));
    }

    /**
     * Compares the row's name with the localized Thai label: a match sets "th" and any other name
     * sets "en". For example, tapping the row whose name equals R.string.Language_thai switches
     * the host to Thai, and the dialog then closes.
     */
    @Override
    public void onSelectLanguage(LanguageModel languageModel) {

        if (languageModel.getLanguageName().equals(getActivity().getResources().getString(R.string.Language_thai))) {
            mainAppActivity.setLanguage("th");
        } else {
            mainAppActivity.setLanguage("en");
        }

        dismiss();
    }

    /**
     * Opens this app's page in system settings through a "package:" URI, with request code 101.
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
    public void onListDectionList(List<DetectionModel> list) {
        adapter = new DetectionAdapter(mainAppActivity, list, this);
        list_detection.setAdapter(adapter);
        list_detection.setLayoutManager(new LinearLayoutManager(mainAppActivity));
    }

    /**
     * Reloads every permission so the list shows the newly granted state.
     */
    @Override
    public void onPermission1Success(String permission) {
        checkPermissionPresenter.CheckallPermission(mainAppActivity);
    }

    /**
     * After a refusal, points the user to system settings and asks the detection presenter for its
     * default list, which arrives in onListDectionList.
     */
    @Override
    public void onPermission1Fail() {
        showSettingsDialog();
        listDectionPresenter.onDefaultListDection();
    }

    /**
     * Only checking a box acts: whatever the row, it requests fine location above API 22.
     * Unchecking does nothing here.
     */
    @Override
    public void onDetectionAdapterCheck(Integer detectionName, boolean checked) {

        if (checked) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                permission1Presenter.onPermssion1(mainAppActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

    }
}
