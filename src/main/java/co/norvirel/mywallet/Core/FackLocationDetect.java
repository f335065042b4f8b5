/*
 * Finds running, non-system packages that request the mock-location permission. getRunningApps
 * collects package names from running processes, running tasks and running services. It removes
 * duplicates through a HashSet and, unless system packages are wanted, drops the ones
 * isSystemPackage flags. getListOfFakeLocationApps then keeps the packages for which
 * hasAppPermission finds "android.permission.ACCESS_MOCK_LOCATION" among the requested
 * permissions, and isFackLocationRun is true when at least one remains. A package that cannot be
 * looked up counts as neither a system package nor a holder of the permission.
 */
package co.norvirel.mywallet.Core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FackLocationDetect {


    public static boolean isFackLocationRun(Context context) {
        return getListOfFakeLocationApps(context).size() > 0;
    }


    public static List<String> getListOfFakeLocationApps(Context context) {
        final List<String> runningApps = getRunningApps(context, false);

        // Walks backward so that removing index i does not shift entries that have not been
        // checked yet.
        for (int i = runningApps.size() - 1; i >= 0; i--) {
            if (!hasAppPermission(context, runningApps.get(i),
                    "android.permission.ACCESS_MOCK_LOCATION"))
                runningApps.remove(i);
        }

        return runningApps;
    }


    public static List<String> getRunningApps(Context context,
                                              boolean getSystemPackages) {


        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager
                .getRunningAppProcesses();

        List<String> appList = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {

            // One process can host several packages, so every name in pkgList is added, not only
            // the process name.
            for (String pkg : info.pkgList) {

                appList.add(pkg);
            }
        }

        // A failure from getRunningTasks is caught and printed, so the running services below are
        // still collected.
        try {

            // get the info from the currently running task
            List<ActivityManager.RunningTaskInfo> taskList = mActivityManager
                    .getRunningTasks(1000);
            for (ActivityManager.RunningTaskInfo ti : taskList) {
                appList.add(ti.topActivity.getPackageName());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        for (ActivityManager.RunningServiceInfo info : mActivityManager.getRunningServices(1000))


            appList.add(info.service.getPackageName());


        // Passing through a HashSet removes repeats but leaves the order unspecified, so callers
        // should not depend on list order.
        List<String> listWithoutDuplicates = new ArrayList<>(new HashSet<>(appList));
        // Iterates in reverse for the same reason as the filter in getListOfFakeLocationApps.
        if (!getSystemPackages)
            for (int i = listWithoutDuplicates.size() - 1; i >= 0; i--)
                if (isSystemPackage(context, listWithoutDuplicates.get(i)))
                    listWithoutDuplicates.remove(i);


        return listWithoutDuplicates;
    }

    public static boolean isSystemPackage(Context context, String procName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(procName, 0);
            // Tests the FLAG_SYSTEM bit in the application flags, so any other flags set alongside
            // it do not matter.
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Also reached for an unknown package, which is then treated as non-system and stays in
        // the list.
        return false;

    }


    public static boolean hasAppPermission(Context context, String packageName,
                                           String permission) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo pi = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when a package declares no permissions, so the null
            // check avoids iterating over nothing.
            if (pi.requestedPermissions != null)
                for (String string : pi.requestedPermissions) {
                    if (string.equals(permission)) {

                        return true;
                    }
                }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the permission is not in the list or the package lookup failed.
        return false;
    }




}
