/*
 * Looks up the latest published version name of the app and hands it to a callback. It either
 * scrapes the public store listing page or fetches a plain-text answer from the app's own
 * endpoint. Both paths use an asynchronous Retrofit call through ApiClient, and HTTP errors,
 * network failures and body read errors all end in the fail callback. isGoogleAvilible picks the
 * endpoint variant by whether Google Play services are available.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LastVersionAppPresenter {

    private LastVersionAppPresenterCallback lastVersionAppPresenterCallback;

    public LastVersionAppPresenter(LastVersionAppPresenterCallback lastVersionAppPresenterCallback) {
        this.lastVersionAppPresenterCallback = lastVersionAppPresenterCallback;
    }

    public interface LastVersionAppPresenterCallback {
        void onLastVersionAppPresenterSuccess(String versionName);
        void onLastVersionAppPresenterFail(String error);
    }

    /**
     * Scrapes the store listing page and reads the version from the seventh element with class
     * "htlgb", so the result depends on that page layout. An IOException while reading the body
     * or a page with fewer such elements is reported as a failure.
     */
    public void onLastVersionApp(Context context) {
        ApiClient.getClient(context).create(ApiService.class)
                .getPlayStoreDetailApp("https://play.google.com/store/apps/details?id=co.norvirel.mywallet")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                Document doc = Jsoup.parse(response.body().string());
                                String verifyString = doc.getElementsByClass("htlgb").get(6).text();
                                lastVersionAppPresenterCallback.onLastVersionAppPresenterSuccess(verifyString);
                            } catch (IOException | IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                lastVersionAppPresenterCallback.onLastVersionAppPresenterFail(e.getMessage());
                            }
                        } else {
                            // A non-2xx status is reported with the HTTP status message, and the
                            // page is not parsed.
                            lastVersionAppPresenterCallback.onLastVersionAppPresenterFail(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network errors and request setup failures arrive here with the
                        // throwable's message.
                        lastVersionAppPresenterCallback.onLastVersionAppPresenterFail(t.getMessage());
                    }
                });
    }

    /**
     * Fetches the version as the whole response body from an endpoint whose last path segment
     * names the store: "Google" when Play services are available, otherwise "Huawei". The body is
     * passed on unparsed, so any whitespace or markup in it reaches the callback unchanged.
     */
    public void onLastVersionAppByApi(Context context) {

        String url = "https://app.example/mobile/";
        if(isGoogleAvilible(context)){
            url += "Google";
        }else{
            url += "Huawei";
        }
        ApiClient.getClient(context).create(ApiService.class)
                .getPlayStoreDetailApp(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                // Only an IOException while reading the body becomes a failure;
                                // unlike the scraping variant, there is no element index that can
                                // go out of range.
                                String verifyString = response.body().string();
                                lastVersionAppPresenterCallback.onLastVersionAppPresenterSuccess(verifyString);
                            } catch (IOException e) {
                                e.printStackTrace();
                                lastVersionAppPresenterCallback.onLastVersionAppPresenterFail(e.getMessage());
                            }
                        } else {
                            lastVersionAppPresenterCallback.onLastVersionAppPresenterFail(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        lastVersionAppPresenterCallback.onLastVersionAppPresenterFail(t.getMessage());
                    }
                });
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; a missing, disabled or outdated Play
     * services install counts as unavailable.
     */
    public static boolean isGoogleAvilible(Context context){

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
            return true;
        }else {
            return false;
        }
    }
}
