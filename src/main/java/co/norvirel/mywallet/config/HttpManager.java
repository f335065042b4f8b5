/*
 * Builds a Retrofit client for a fixed base URL, using Gson with a set date pattern and RxJava2
 * call adapters, and hands out APIService implementations from it. getInstance lazily creates the
 * shared instance. Each getService call creates a new proxy and also stores it in service.
 */
package co.norvirel.mywallet.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    private static HttpManager instance;
    /**
     * Field initializers run in order, so retrofit is built before client. Retrofit gets its own
     * OkHttpClient from getOkHttpClient, not this field.
     */
    private final Retrofit retrofit = getRetrofitClient();
    private final OkHttpClient client =
            new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
    private APIService service;
    /**
     * Relative endpoint paths such as the one in APIService are resolved against this URL;
     * Retrofit requires it to end in a slash.
     */
    static final String baseUrl = "https://api.cardapp.example/crm/";


    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    private static Retrofit getRetrofitClient() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

    }

    /**
     * Connections give up after 1 second, while reads and writes each allow 60 seconds. Any
     * builder exception is rethrown unchecked.
     */
    public static OkHttpClient getOkHttpClient() {
        final OkHttpClient client;
        try {
            client =
                    new OkHttpClient.Builder()
                            .connectTimeout(1, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return client;
    }

    public APIService getService() {
        return service = retrofit.create(APIService.class);
    }

}
