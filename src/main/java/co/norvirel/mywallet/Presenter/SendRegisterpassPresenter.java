/*
 * Registers the device with a pass's web service. The request is authenticated with the pass's own
 * token through getClientCustomHeader, and the outcome is reduced to success or failure on
 * OnResterCallback, without any response body.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.provider.Settings;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiConstance;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.model.Parameter1Model;
import co.norvirel.mywallet.model.PassModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendRegisterpassPresenter {
    private static final String TAG = SendRegisterpassPresenter.class.getName();
    private OnResterCallback onResterCallback;

    public SendRegisterpassPresenter(OnResterCallback onResterCallback) {
        this.onResterCallback = onResterCallback;
    }

    /**
     * Registers this device for the pass with a POST to
     * webServiceURL/v1/devices/{ANDROID_ID}/registrations/{passTypeIdentifier}/{serialNumber},
     * sending the stored push token as {"pushToken": ...}. The server answers 201 for a new
     * registration and 200 for one it already has; anything else is a failure.
     */
    public void setRegisterpass(Context mContext, PassModel passModel) {
        String deviceLibraryIdentifier = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // With webServiceURL W, ANDROID_ID D, type T and serial S, this gives
        // W/v1/devices/D/registrations/T/S; W is used as stored, so a trailing slash in it yields
        // a double slash.
        String url = passModel.getWebServiceURL() + "/v1/devices/" + deviceLibraryIdentifier + "/registrations/" + passModel.getPasstypeidentifier() + "/" + passModel.getSerialnumber();
        String pushToken = AppPreference.getInstance(mContext).getValueString(AppPreference.REGISTER_ID);
        // Uses this pass's own authentication token, so each pass registers with its own
        // credentials.
        ApiService apiService = ApiClient.getClientCustomHeader(mContext, passModel.getAuthenticationtoken(), ApiConstance.HEADER_WALLET).create(ApiService.class);
        Call<ResponseBody> req = apiService.getStringResponse(url, new Parameter1Model(pushToken));
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only these two codes count; any other status, including another 2xx such as 204,
                // goes to onRegisterFail.
                if (response.code() == 200 || response.code() == 201) {
                    onResterCallback.onRegisterSuccess();
                } else {
                    MyLog.w(TAG, "POST onRegisterFail : " + response.code());
                    onResterCallback.onRegisterFail();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors and HTTP errors end in the same onRegisterFail, so the caller
                // cannot tell them apart; only the log keeps the reason.
                MyLog.w(TAG, "POST onRegisterFail : " + t.getMessage());
                onResterCallback.onRegisterFail();
            }
        });
    }

    public interface OnResterCallback {
        void onRegisterSuccess();
        void onRegisterFail();
    }
}
