/*
 * Builds Retrofit instances for ApiService on top of HttpManager's OkHttp client.
 * getOkHttpClientBuilder adds an interceptor that sends every request URL through WebAPI.resolve;
 * getClientCustomHeader adds a second interceptor after it for the pass headers, and getRetrofit
 * then wraps the built client. ApiClient keeps nothing between calls, so each call builds a new
 * client and a new Retrofit.
 */
package co.norvirel.mywallet.Network;

import android.content.Context;

import co.norvirel.mywallet.config.HttpManager;
import co.norvirel.mywallet.config.WebAPI;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit for ApiService. Most calls pass an absolute @Url; only goutte/index.php is
 * relative to WebAPI.URL. Every request goes through WebAPI.resolve.
 */
public class ApiClient {

    public static Retrofit getClient(Context context) {
        return getRetrofit(getOkHttpClientBuilder().build());
    }

    /**
     * Also sends the pass's token as "Authorization: ApplePass <token>" and the client name
     * (ApiConstance.HEADER_WALLET or HEADER_HUAWEI) as User-Agent.
     */
    public static Retrofit getClientCustomHeader(Context context, final String authenticationToken, final String client) {
        OkHttpClient okHttpClient = getOkHttpClientBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header replaces any value already set for the same name rather than
                        // adding a second one.
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "ApplePass " + authenticationToken)
                                .header("User-Agent", client)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        return getRetrofit(okHttpClient);
    }

    private static Retrofit getRetrofit(OkHttpClient okHttpClient) {
        // Retrofit requires a base URL even when every call passes an absolute @Url; the RxJava2
        // adapter serves methods that return Rx types, and Gson turns request and response bodies
        // to and from JSON.
        return new Retrofit.Builder()
                .baseUrl(WebAPI.URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * The timeouts of HttpManager, plus the host mapping of WebAPI.resolve.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        // newBuilder starts from a copy of HttpManager's settings, so the added interceptors do
        // not change HttpManager's own client.
        return HttpManager.getOkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // HttpUrl.get throws IllegalArgumentException when the resolved string is
                        // not a valid http or https URL.
                        HttpUrl url = HttpUrl.get(WebAPI.resolve(request.url().toString()));
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                });
    }
}
