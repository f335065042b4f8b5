/*
 * Sends a refreshed Firebase messaging token to the web services of all stored passes.
 * onTokenRefresh saves the new token, collects each distinct web service URL from the pass
 * database into webServiceURL and then calls sendRequest, which turns those URLs into update
 * endpoints and hands them with the token to SendFCMtokenPresenter. The presenter reports back
 * through SendTokenSuccess or SendTokenFail. registerId and webServiceURL are written in
 * onTokenRefresh before sendRequest reads them, so sendRequest must not run before a refresh has
 * filled them.
 */
package co.norvirel.mywallet.fcm;

import android.provider.Settings;
import android.text.TextUtils;

import co.norvirel.mywallet.Presenter.SendFCMtokenPresenter;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.ArrayList;
import java.util.List;

public class MyInstanceIDService extends FirebaseInstanceIdService implements SendFCMtokenPresenter.SendToken {
    private static final String TAG = MyInstanceIDService.class.getName();
    private SendFCMtokenPresenter fcMtokenPresenter;
    /**
     * Rebuilt on every refresh that finds stored passes; stays null until then.
     */
    private List<String> webServiceURL;
    private int passTokenCount = -1;
    private String androidId = "";
    private String registerId = "";

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        passTokenCount = -1;
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        registerId = refreshedToken;
        // Stored before any network call, so the new token is kept even when no pass exists or the
        // send fails.
        AppPreference.getInstance(this).setValueString(AppPreference.REGISTER_ID, registerId);
        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        fcMtokenPresenter = new SendFCMtokenPresenter(this);
        DatabasePassHelper db = new DatabasePassHelper(this);
        // When the database returns null or no passes, nothing is sent and webServiceURL keeps its
        // old value.
        List<PassModel> mStackPass = db.SelecAlltPass("");
        if (mStackPass != null && mStackPass.size() > 0) {
            // collect the distinct web service URLs of all stored passes
            webServiceURL = new ArrayList<>();
            // Seeding with the first URL lets the loop compare against a non-empty list. The first
            // pass is then found again and skipped, so URLs a, b, a give [a, b].
            webServiceURL.add(mStackPass.get(0).getWebServiceURL());
            for (int i = 0; i < mStackPass.size(); i++) {
                boolean check = false;
                for (int j = 0; j < webServiceURL.size(); j++) {
                    if (webServiceURL.get(j).equals(mStackPass.get(i).getWebServiceURL())) {
                        check = true;
                    }
                }
                if (!check) {
                    webServiceURL.add(mStackPass.get(i).getWebServiceURL());
                }
            }
            sendRequest();
        }
    }


    private void sendRequest() {
        String url;
        List<String> mNewWebUrl = new ArrayList<>();
        for (String webUrl : webServiceURL) {
            // a pass without a web service has none to send to
            if (TextUtils.isEmpty(webUrl))
                continue;
            // The last character decides whether to insert a slash, so "base/" and "base" both
            // become "base/v1/updateToken".
            String strlast = webUrl.substring(webUrl.length() - 1, webUrl.length());
            if (strlast.equals("/")) {
                url = webUrl + "v1/updateToken";
            } else {
                url = webUrl + "/v1/updateToken";
            }
            mNewWebUrl.add(url);
        }
        // The list can be empty when every stored URL was empty; the presenter is still called
        // with it.
        fcMtokenPresenter.onFCMtokenKey(this, mNewWebUrl, registerId, 2125);
    }

    @Override
    public void SendTokenSuccess(List<String> response) {
        MyLog.w(TAG, "Response : " + response);
        // Saves the token again once the presenter reports success.
        AppPreference.getInstance(this).setValueString(AppPreference.REGISTER_ID, registerId);
    }

    @Override
    public void SendTokenFail(List<String> error) {
        MyLog.w(TAG, "Error : " + error);
    }

}
