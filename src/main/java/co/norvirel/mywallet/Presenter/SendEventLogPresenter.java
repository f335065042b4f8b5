/*
 * Fills in the device id, sends the event through a plain ApiClient, and turns the HTTP outcome
 * into one of the two callback methods.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.provider.Settings;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.config.WebAPI;
import co.norvirel.mywallet.model.EventModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts one EventModel as JSON to WebAPI.URL + "event_log". The result only goes to the callback.
 */
public class SendEventLogPresenter {

    private SendEventLogCallback sendEventLogCallback;

    public SendEventLogPresenter(SendEventLogCallback sendEventLogCallback) {
        this.sendEventLogCallback = sendEventLogCallback;
    }

    public interface SendEventLogCallback {
        void SendEventLogSuccess(String response);
        void SendEventLogFail(String response);
    }

    /**
     * The device id is written into the caller's EventModel itself, so the object keeps it after
     * the call.
     */
    public void sendEventLog(Context context, EventModel eventModel) {
        // The ANDROID_ID identifies the device, as in the other requests.
        eventModel.setDevice_id(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Each call builds a new Retrofit through ApiClient, which also routes the absolute URL
        // through WebAPI.resolve.
        ApiService apiService = ApiClient.getClient(context).create(ApiService.class);
        // No Authorization value exists in the app; null leaves the header out.
        Call<ResponseBody> call = apiService.saveEventLog(WebAPI.URL + "event_log", eventModel, null);
        // enqueue returns at once; on Android, Retrofit runs these callbacks on the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string reads the whole body into memory and closes it; a read error is
                        // reported as a failure with its message.
                        sendEventLogCallback.SendEventLogSuccess(response.body().string());
                    } catch (IOException e) {
                        sendEventLogCallback.SendEventLogFail(e.getMessage());
                    }
                } else {
                    // Non-2xx replies pass only the status code, for example "404", not the error
                    // body.
                    sendEventLogCallback.SendEventLogFail("" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendEventLogCallback.SendEventLogFail(t.getMessage());
            }
        });
    }
}
