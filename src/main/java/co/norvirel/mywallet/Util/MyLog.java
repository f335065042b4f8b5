/*
 * Wraps android.util.Log behind one static switch and sends analytics events. event stamps each
 * event with the app's version name and posts it through SendEventLogPresenter, and the presenter
 * reports back through this object's two callbacks, which only write the outcome to the log.
 */
package co.norvirel.mywallet.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import co.norvirel.mywallet.Presenter.SendEventLogPresenter;
import co.norvirel.mywallet.model.EventModel;

public class MyLog implements SendEventLogPresenter.SendEventLogCallback {

    /**
     * While this flag is false, every logging method in this class does nothing, and that includes
     * the callback results.
     */
    private static boolean enableLog = true;

    public static void e(String tag, String msg) {
        if (enableLog) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enableLog){
            Log.v(tag, msg);}


    }

    public static void d(String tag, String msg) {
        if (enableLog){
            Log.d(tag, msg);}
    }

    public static void i(String tag, String msg) {
        if (enableLog){
            Log.i(tag, msg);}
    }

    public static void w(String tag, String msg) {
        if (enableLog){
            Log.w(tag, msg);}
    }
    /**
     * If the package lookup fails, the variable named versionCode stays empty and the event is
     * still sent. It holds versionName, not the numeric version code. A new presenter is created
     * for each call, with this object as its callback.
     */
    public void event(Context context, String category, String action, String label, String value, String detail){
        String versionCode = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        EventModel eventM = new EventModel(category, action, label, value , detail, versionCode);
        SendEventLogPresenter sendPresenter = new SendEventLogPresenter(this);
        sendPresenter.sendEventLog(context,eventM);

    }

    @Override
    public void SendEventLogSuccess(String response) {
         MyLog.e("MLog", "SendEventLogSuccess" + response);
    }

    @Override
    public void SendEventLogFail(String response) {
        MyLog.e("MLog", "SendEventLogFail" + response);
    }
}
