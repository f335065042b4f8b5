/*
 * Unregisters a stored pass from its web service for this device by sending a DELETE through
 * Retrofit and reporting the outcome to an OnDeletepassCallback. deletePass builds the
 * registration URL from the pass fields and the device's ANDROID_ID, then enqueues the call
 * asynchronously. An HTTP success maps to onDeletepassSuccess, while a non-2xx reply or a
 * transport failure maps to onDeletepassFail.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.provider.Settings;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.PassModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeletepassPresenter {
    private static final String TAG = DeletepassPresenter.class.getName();
    private OnDeletepassCallback onDeletepassCallback;

    public DeletepassPresenter(OnDeletepassCallback onDeletepassCallback) {
        this.onDeletepassCallback = onDeletepassCallback;
    }

    public void deletePass(Context mContext, PassModel passModel) {
        // ANDROID_ID serves as the device library identifier, so the same device yields the same
        // path segment for every pass.
        String deviceLibraryIdentifier = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: base "B", device "d1", type "T" and serial "S" give
        // "B/v1/devices/d1/registrations/T/S".
        String url = passModel.getWebServiceURL() + "/v1/devices/" + deviceLibraryIdentifier + "/registrations/" + passModel.getPasstypeidentifier() + "/" + passModel.getSerialnumber();
        ApiService apiService = ApiClient.getClient(mContext).create(ApiService.class);
        // The pass's authentication token goes with the request, prefixed with "ApplePass ".
        Call<ResponseBody> req = apiService.DeleteFromURL(url, "ApplePass " + passModel.getAuthenticationtoken());
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful is true only for codes 200 to 299, so any other status, such as 401
                // or 404, counts as a failed delete.
                if (response.isSuccessful()) {
                    onDeletepassCallback.onDeletepassSuccess();
                }  else {
                    onDeletepassCallback.onDeletepassFail();
                }
            }

            // A network or conversion failure ends here; it is logged and then reported through
            // the same fail callback as an HTTP error.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.w(TAG, "DELETE onDeletepassFail : " + t.getMessage());
                onDeletepassCallback.onDeletepassFail();
            }
        });
    }

    public interface OnDeletepassCallback {
        void onDeletepassSuccess();
        void onDeletepassFail();
    }
}
