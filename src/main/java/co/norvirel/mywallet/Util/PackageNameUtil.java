/*
 * Captures the installed app's versionName once, when the object is constructed.
 */
package co.norvirel.mywallet.Util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageNameUtil {
    private String versionName;

    public PackageNameUtil(Context context) {
        try {
            setVersionName(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, a fixed fallback string is used instead, and
            // setVersionName can still replace it later.
            setVersionName("2.1.25");
            e.printStackTrace();
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
