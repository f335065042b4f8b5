/*
 * Wraps a single runtime permission request in a callback. onPermssion1 reports success at once
 * when the permission is already held; otherwise it asks through Dexter and forwards the granted
 * or denied answer. The listener captures the permission string so that success can name it.
 */
package co.norvirel.mywallet.Presenter;

import android.app.Activity;
import android.content.pm.PackageManager;

import co.norvirel.mywallet.Util.MyLog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Asks for one runtime permission with Dexter. Success hands back the permission that was asked
 * for; what to do after a refusal is left to the caller.
 */
public class Permission1Presenter {

    private static final String TAG = Permission1Presenter.class.getName();
    private Permission1PresenterCallback permission1PresenterCallback;

    public Permission1Presenter(Permission1PresenterCallback permission1PresenterCallback) {
        this.permission1PresenterCallback = permission1PresenterCallback;
    }

    public interface Permission1PresenterCallback {
        void onPermission1Success(String permission);
        void onPermission1Fail();
    }

    public void onPermssion1(Activity activity, final String permission) {
        // Already granted: no request, success at once.
        if (checkPermissions(activity, permission)) {
            permission1PresenterCallback.onPermission1Success(permission);
            return;
        }

        // Dexter delivers the answer later, after the system dialog closes, so in this branch
        // onPermssion1 returns before either callback fires.
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        permission1PresenterCallback.onPermission1Success(permission);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // The permanent flag only reaches the log; the callback gets no detail, so
                        // a caller cannot tell a permanent refusal from a single one.
                        MyLog.w(TAG, "onPermissionDenied : " + permission + " permanently : " + response.isPermanentlyDenied());
                        permission1PresenterCallback.onPermission1Fail();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
                        // Continuing without a rationale screen lets the system dialog show at
                        // once; its answer still arrives in onPermissionGranted or
                        // onPermissionDenied.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public boolean checkPermissions(Activity activity, String permission) {
        // Called from the app's own process, this checks the app's own grant.
        return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
