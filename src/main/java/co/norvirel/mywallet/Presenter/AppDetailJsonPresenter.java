/*
 * Stores and reads an app's detail JSON string under a caller-chosen key in the private "mywallet"
 * SharedPreferences file, and reports the outcome through the CallbackJSON given to the
 * constructor. Saving writes the string and then reads it back, so every save ends in exactly one
 * of the two callbacks.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.content.SharedPreferences;

public class AppDetailJsonPresenter {
    private static final String TAG = AppDetailJsonPresenter.class.getName();

    private CallbackJSON callbackJSON;
    public interface CallbackJSON {
        void onCallbackJsonSuccess(String jsonObject);
        void onCallbackJsonFail();
    }

    public AppDetailJsonPresenter(CallbackJSON callbackJSON) {
        this.callbackJSON = callbackJSON;
    }

    /**
     * Get detail app in SharedPreferences
     * @param context
     * @param prefKeyName String
     */
    public void getJsonAppDetail(Context context, String prefKeyName) {
        SharedPreferences prefs = context.getSharedPreferences(
                "mywallet", Context.MODE_PRIVATE);
        // A missing key returns the empty default, so an absent entry and a stored empty string
        // both go to onCallbackJsonFail.
        String resDetail = prefs.getString(prefKeyName,"");

        if(!resDetail.equals("")){
            callbackJSON.onCallbackJsonSuccess(resDetail);

        }else{
            callbackJSON.onCallbackJsonFail();
        }
    }

    /**
     * Save detail app in SharedPreferences
     * @param context
     * @param prefKeyName String
     * @param jsonDetail String
     */
    public void saveJsonAppDetail(Context context, String prefKeyName, String jsonDetail) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "mywallet", Context.MODE_PRIVATE).edit();
        editor.putString(prefKeyName, jsonDetail);
        // commit writes synchronously, so the value is in place before the read-back below.
        editor.commit();

        getJsonAppDetail(context, prefKeyName);
    }

}
