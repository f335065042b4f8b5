/*
 * Reports whether the app holds each of a fixed set of three permissions. The result is a list of
 * CheckPermissionModel items, each with icon, permission string, label and granted flag, delivered
 * in one callback call.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.content.pm.PackageManager;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.CheckPermissionModel;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionPresenter {

    private static final String TAG = CheckPermissionPresenter.class.getName();

    /**
     * permission, permissionIcon and permissionName are parallel arrays read by the same index, so
     * their entries must stay in the same order and the arrays the same length.
     */
    private String[] permission = new String[]{
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private Integer[] permissionIcon = new Integer[]{
            R.mipmap.ic_camera,
            R.mipmap.ic_location,
            R.mipmap.icon_storage
    };

    private Integer[] permissionName = new Integer[]{
            R.string.Camera,
            R.string.Location,
            R.string.Storage
    };

    private CheckPermissionCallback checkPermissionCallback;

    public interface CheckPermissionCallback {
        void onCheckPermissionCallback(List<CheckPermissionModel> checkPermissionModels);
    }

    public CheckPermissionPresenter(CheckPermissionCallback checkPermissionCallback) {
        this.checkPermissionCallback = checkPermissionCallback;
    }

    /**
     * Runs synchronously and resolves each label through the context's resources; the list follows
     * the order of the permission array.
     */
    public void CheckallPermission(Context context) {

        List<CheckPermissionModel> checkPermissionModels = new ArrayList<>();

        for (int i = 0; i < permission.length; i++) {
            CheckPermissionModel checkPermissionModel = new CheckPermissionModel(permissionIcon[i], permission[i], context.getResources().getString(permissionName[i]), checkWriteExternalPermission(context, permission[i]));
            checkPermissionModels.add(checkPermissionModel);

        }

        checkPermissionCallback.onCheckPermissionCallback(checkPermissionModels);
    }

    private boolean checkWriteExternalPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also grants when a process calling in over IPC holds the
        // permission; outside an IPC it checks only this app.
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
