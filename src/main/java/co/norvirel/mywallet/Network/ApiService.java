/*
 * Declares the Retrofit HTTP calls the app makes. Most methods take the full request URL through
 * @Url, which replaces the base URL, while getDetailApp uses a relative path resolved against it.
 * The caller executes or enqueues each Call, and each Single emits once through RxJava.
 */
package co.norvirel.mywallet.Network;

import co.norvirel.mywallet.model.EventModel;
import co.norvirel.mywallet.model.Parameter1Model;
import co.norvirel.mywallet.model.ProductionCustomerModel;
import co.norvirel.mywallet.model.SerialNumberModel;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    @FormUrlEncoded
    @Headers({
            "HTTP_X_PASS_CLIENT: mywallet",
            "Content-Type: application/x-www-form-urlencoded",
            "User-Agent: Wallet",
    })
    @POST
    Call<ResponseBody> sentTonken( @Url String url,@Field("Device_id") String Device_id,@Field("push_token") String push_token,@Field("isnew") int  isnew);
    @POST
    @FormUrlEncoded
    Call<ResponseBody> checkIn( @Url String url, @Field("value") String value, @Field("serial") String serial,@Field("latitude") float latitude,@Field("longitude") float longitude);


    @POST
    Call<ResponseBody> getStringResponse(@Url String url, @Body Parameter1Model parameter1Model);
    @Headers({
            "HTTP_X_PASS_CLIENT: mywallet",
            "Content-Type: application/json",
            "User-Agent: Wallet",
    })
    @POST
    @Streaming
    Call<ResponseBody> getStringResponse2( @Url String url);
    @FormUrlEncoded
    @POST("goutte/index.php")
    Call<ResponseBody> getDetailApp(@Field("package_name") String package_name);
    @GET
    Call<ResponseBody> getPlayStoreDetailApp(@Url String url);
    @GET
    Single<SerialNumberModel> getSerialNumber( @Url String url);
    @GET
    @Headers({
            "HTTP_X_PASS_CLIENT: mywallet",
            "Content-Type: application/json",
            "User-Agent: Wallet",
    })
    Single<ProductionCustomerModel> getListProduction(@Url String url);
    @GET
    @Streaming
    @Headers({
            "HTTP_X_PASS_CLIENT: mywallet",
            "Content-Type: application/json",
            "User-Agent: Wallet",
    })
    Call<ResponseBody> downloadFileByUrl( @Url String url);
    /**
     * The Authorization header value is supplied on each call rather than fixed in annotations.
     */
    @POST
    Call<ResponseBody> saveEventLog( @Url String url, @Body EventModel eventModel,@Header("Authorization") String Authorization);
    @GET
    @Headers({
            "HTTP_X_PASS_CLIENT: mywallet",
            "Content-Type: application/json",
            "User-Agent: Wallet",
    })
    @Streaming
    Call<ResponseBody> downloadFileByUrlandAuthorization(@Url String url,@Header("Authorization") String Authorization);
    @GET
    Call<ResponseBody> getListUpdatePassId( @Url String url);
    /**
     * Retrofit repeats the serial_list[] field once per list element, so two serials become two
     * form pairs with that name.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> saveDelecateSerial( @Url String url,@Field("serial_list[]") List<String> serial_list);
    /**
     * Authorization is passed on each call, as in saveEventLog, and the request has no body.
     */
    @DELETE
    @Headers({
            "HTTP_X_PASS_CLIENT: mywallet",
            "Content-Type: application/json",
            "User-Agent: Wallet",
    })
    Call<ResponseBody> DeleteFromURL(@Url String url, @Header("Authorization") String Authorization);

}
