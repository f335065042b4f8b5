package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.provider.Settings;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the push token to every given updateToken URL. The callback fires once, after the last
 * reply: success with all response bodies when every server accepted the token, otherwise fail
 * with the errors, so the caller keeps the old token and sends again later.
 */
public class SendFCMtokenPresenter {

    private static final String TAG = SendFCMtokenPresenter.class.getName();
    private SendToken sendToken;

    public SendFCMtokenPresenter(SendToken sendToken) {
        this.sendToken = sendToken;
    }

    public interface SendToken {
        void SendTokenSuccess(List<String> response);
        void SendTokenFail(List<String> error);
    }

    public void onFCMtokenKey(Context context, final List<String> urls, String pushToken, int isNew) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiService apiService = ApiClient.getClient(context).create(ApiService.class);
        final List<String> responses = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        for (final String url : urls) {
            apiService.sentTonken(url, deviceId, pushToken, isNew).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            responses.add(response.body().string());
                        } catch (IOException e) {
                            errors.add(url + " : " + e.getMessage());
                        }
                    } else {
                        errors.add(url + " : " + response.code());
                    }
                    onReply(urls, responses, errors);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    MyLog.w(TAG, "sentTonken onFailure : " + url + " " + t.getMessage());
                    errors.add(url + " : " + t.getMessage());
                    onReply(urls, responses, errors);
                }
            });
        }
    }

    private void onReply(List<String> urls, List<String> responses, List<String> errors) {
        // Replies come one at a time on the main thread; only the last one reports.
        if (responses.size() + errors.size() < urls.size()) {
            return;
        }
        if (errors.isEmpty()) {
            sendToken.SendTokenSuccess(responses);
        } else {
            sendToken.SendTokenFail(errors);
        }
    }
}
