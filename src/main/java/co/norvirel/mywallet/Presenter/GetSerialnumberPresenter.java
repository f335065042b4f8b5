/*
 * Fetches, from each pass web service, the serial numbers this device has registered for a pass
 * type, and reconciles them with the local pass database. getSerialNumByAllPasstype keeps one pass
 * per web service URL. startDownload and getSerial then call each other, issuing one request at a
 * time and walking the group from its last index down to zero through the shared count field.
 * Passes found locally build up in passmodelListype and are delivered in one callback at the end.
 * Serials the server lists but the database lacks are posted back to that server.
 * getSerualnumBypastype is a separate single request that reports the raw serial list.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiConstance;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.model.SerialListModel;
import co.norvirel.mywallet.model.SerialNumberModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSerialnumberPresenter {

    private static final String TAG = GetSerialnumberPresenter.class.getName();
    private getSerialnumber callback;
    /**
     * Cursor into the grouped pass list. It is set to the group size and decremented before each
     * request, so it reaches -1 once every entry has been handled. getSerial and its callbacks
     * read the current index from it, which allows only one run per instance at a time.
     */
    private int count = -1;
    /**
     * Passes matched in the local database across all services in a run. It is replaced by a new
     * list at the start of getSerialNumByAllPasstype and delivered once the cursor passes zero.
     */
    private List<PassModel> passmodelListype;
    private List<String> deprecatedSerialList;
    private List<SerialListModel> serialList;
    private DatabasePassHelper passDB;

    /**
     * Receives the results of both flows; callbacks fired from request responses run on the main
     * thread because each request observes on AndroidSchedulers.mainThread().
     */
    public interface getSerialnumber
    {
        void getSerialNumberSuccess(List<String> serialNumbers, String passtypeidentifier);

        /**
         * Called once at the end of a multi-service run with every locally matched pass; the type
         * identifier comes from the first of them.
         */
        void getSerialNumberSuccessNew(List<PassModel> passModelList, String passtypeidentifier);

        /**
         * Used by the single request on an error or a null serial list, and by the multi-service
         * run with the fixed values "Error" and "Type" when no pass matched.
         */
        void getSerialNumberFail(String error, String passtypeidentifier);
    }

    public GetSerialnumberPresenter(getSerialnumber callback)
    {
        this.callback = callback;
    }

    /**
     * Requests the serial list from a caller-built URL, sending the token in a custom wallet
     * header. The call runs on the io scheduler, and passtypeidentifier is echoed back in every
     * callback.
     */
    public void getSerualnumBypastype(Context context, String url_serialnum, String authenticationtoken, final String passtypeidentifier)
    {
        ApiClient.getClientCustomHeader(context, authenticationtoken, ApiConstance.HEADER_WALLET).create(ApiService.class).getSerialNumber(url_serialnum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<SerialNumberModel>()
                {
                    @Override
                    public void onSuccess(SerialNumberModel serialNumberModel)
                    {
                        MyLog.w(TAG, "onSuccess");
                        // A response that parses but carries no serial list is reported as a
                        // failure, not as an empty success.
                        if (serialNumberModel.getSerialNumbers() != null)
                        {
                            MyLog.w(TAG, "serialNumberModel.getSerialNumbers() != null");
                            callback.getSerialNumberSuccess(serialNumberModel.getSerialNumbers(), passtypeidentifier);
                        } else {
                            MyLog.w(TAG, "serialNumberModel.getSerialNumbers() == null");
                            callback.getSerialNumberFail("Null pointer exception.", passtypeidentifier);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        MyLog.w(TAG, "onError : " + e.getMessage());
                        // Network, HTTP and parse errors all arrive here with the throwable's
                        // message, which may be null.
                        callback.getSerialNumberFail(e.getMessage(), passtypeidentifier);
                    }
                });
    }

    /**
     * Deduplicates passes by web service URL and starts the download for each distinct service,
     * keeping only the first pass seen for each URL. For example, passes with URLs A, B, A, C give
     * the group A, B, C and a count of 3.
     */
    public void getSerialNumByAllPasstype(Context context, List<PassModel> passModelList, DatabasePassHelper passDB)
    {
        passmodelListype = new ArrayList<>();
        // Kept in a field because the response callbacks in getSerial use it after this method has
        // returned.
        this.passDB = passDB;
        List<PassModel> passmodelListype_Group = new ArrayList<>();
        for (PassModel passModel : passModelList)
        {
            boolean Checkpass = true;
            String url = passModel.getWebServiceURL();

            if (passmodelListype_Group.size() > 0)
            {
                for (PassModel passModelgroup : passmodelListype_Group)
                {
                    // Checkpass turns false on any match, so the pass is added only when no
                    // earlier group entry has the same URL.
                    if (url.equals(passModelgroup.getWebServiceURL()))
                    {
                        Checkpass = false;
                    }
                }

                if(Checkpass)
                    passmodelListype_Group.add(passModel);
            }else {
                passmodelListype_Group.add(passModel);
            }

        }

        // Starting the cursor at the group size lets the first startDownload decrement it to the
        // last index. An empty group gives 0, which drops to -1 and fails at once on the caller's
        // thread.
        count = passmodelListype_Group.size();
        startDownload(context, passmodelListype_Group);
    }

    /**
     * Advances the cursor, then either fetches the next service or, once the cursor reaches -1,
     * reports the run's result. Every response path in getSerial calls back here, and that is what
     * serialises the requests. With 2 services: count goes 2 to 1 and fetches index 1, then 0 and
     * fetches index 0, then -1 and reports.
     */
    public void startDownload(Context context, List<PassModel> passModelList)
    {
        --count;
        if (count > -1)
        {
            getSerial(context, passModelList);
        } else {

            Log.w(TAG, "-----------");

            // passmodelListype is null only when this is called before any
            // getSerialNumByAllPasstype.
            if(passmodelListype != null)
            {
                if (passmodelListype.size() != 0) {
                    Log.w(TAG, "getSerialNumberSuccessNew");
                    callback.getSerialNumberSuccessNew(passmodelListype, passmodelListype.get(0).getPasstypeidentifier());
                } else {
                    Log.w(TAG, "getSerialNumberFail");
                    callback.getSerialNumberFail("Error", "Type");
                }
            } else {
                Log.w(TAG, "getSerialNumberFail passmodelListype null");
                callback.getSerialNumberFail("Error", "Type");
            }
        }
    }

    /**
     * For the pass at the current cursor, requests the serials registered under
     * <webServiceURL>/v1/devices/<ANDROID_ID>/registrations/<passtypeidentifier>/, sending that
     * pass's token as the header. The bare base URL is kept as URL_SAVE for the deprecated-serial
     * post.
     */
    public void getSerial(final Context context, final List<PassModel> passModelList)
    {
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String url = passModelList.get(count).getWebServiceURL();
        final String URL_SAVE = url;
        String URL_GET = passModelList.get(count).getWebServiceURL() + "/v1/devices/" + deviceId + "/registrations/" + passModelList.get(count).getPasstypeidentifier() + "/";
        MyLog.e(TAG, "getSerial url : " + URL_GET);
        ApiClient.getClientCustomHeader(context, passModelList.get(count).getAuthenticationtoken(), ApiConstance.HEADER_WALLET).create(ApiService.class).getSerialNumber(URL_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<SerialNumberModel>()
                {
                    @Override
                    public void onSuccess(SerialNumberModel serialNumberModel)
                    {
                        if (serialNumberModel.getSerialNumbers() != null)
                        {
                            List<String> serialNum = serialNumberModel.getSerialNumbers();
                                // Builds an SQL IN list from the serials; for example, A1 and B2
                                // become ('A1','B2') once the trailing comma is trimmed below.
                                String passType_Serial = "(";
                                for (int ii = 0; (ii < serialNumberModel.getSerialNumbers().size()); ii++)
                                {
                                    // quotes are doubled so a serial number cannot break out of the SQL literal
                                    passType_Serial += "'" + String.valueOf(serialNumberModel.getSerialNumbers().get(ii)).replace("'", "''") + "',";
                                }

                                passType_Serial = passType_Serial.substring(0, passType_Serial.length() - 1); /////////// ตัด , ออก
                                passType_Serial += ")";
                            // Looks up stored passes of this pass type whose serial appears in the
                            // list.
                            List<PassModel> passModels = passDB.SelectPassTypeIdentifierANDSerialNumber(passType_Serial, passModelList.get(count).getPasstypeidentifier());

                            if (passModels != null) {
                                // Each stored match is collected for the final callback and its
                                // serial removed from serialNum. What remains are serials the
                                // server has registered but this device does not hold.
                                for (PassModel passModel_database : passModels) {
                                    passmodelListype.add(passModel_database);
                                    serialNum.remove(passModel_database.getSerialnumber());
                                }
                            }

                            // Leftover serials are posted without waiting, and the outcome of that
                            // post never reaches the callback.
                            if (serialNum.size() > 0)
                            {
                                // count still holds the current index here because startDownload,
                                // which decrements it, runs only after this line.
                                SaveDepercatedSerial(context, serialNum, URL_SAVE, passModelList.get(count).getAuthenticationtoken());
                            }
                            startDownload(context, passModelList);

                        } else {
                            // A response with no serial list skips this service and moves on.
                            startDownload(context, passModelList);
                        }

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed request also moves on, so one unreachable service does not stop
                        // the run and adds nothing to the result.
                        startDownload(context, passModelList);
                    }
                });
    }

    /**
     * Posts the leftover serial numbers to the deprecatedserial endpoint under the service's base
     * URL, with the pass token as the header. enqueue runs the post asynchronously, and its
     * response or failure is only logged.
     */
    private void SaveDepercatedSerial(Context context, List<String> serialNumbers, String URL, String authenticationToken)
    {
        String URL_POST = URL + "/index2.php?v1=deprecatedserial";
        MyLog.w(TAG, "UEL : " + URL_POST);
        ApiClient.getClientCustomHeader(context, authenticationToken, ApiConstance.HEADER_WALLET).create(ApiService.class).saveDelecateSerial(URL_POST, serialNumbers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it; an exception while reading
                        // is caught and logged.
                        String respone = response.body().string();
                        MyLog.e(TAG, "SaveDepercatedSerial response: " + respone);
                    } catch (Exception e) {
                        MyLog.e(TAG, "SaveDepercatedSerial Exception: " + e.getMessage());
                    }
                } else {
                    MyLog.e(TAG, "SaveDepercatedSerial Exception !isSuccessful : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                MyLog.e(TAG, "SaveDepercatedSerial onFailure: " + t.getMessage());
            }
        });
    }
}
