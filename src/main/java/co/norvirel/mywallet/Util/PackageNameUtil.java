package co.norvirel.mywallet.Util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageNameUtil {
    /**
     * Holds the app's versionName, not its package name.
     */
    private String packageNamer;

    public PackageNameUtil(Context context) {
        try {
            setPackageNamer(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Fixed fallback used when the app's own package lookup fails.
            setPackageNamer("2.1.25");
            e.printStackTrace();
        }
    }

    public String getPackageNamer() {
        return packageNamer;
    }

    public void setPackageNamer(String packageNamer) {
        this.packageNamer = packageNamer;
    }
}
