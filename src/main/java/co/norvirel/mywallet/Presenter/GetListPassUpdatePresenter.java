/*
 * Builds the list of pass type identifiers to check for updates and delivers it through
 * CallbackListPassUpdateId. The identifiers come either from a server list fetched asynchronously
 * with Retrofit or from passes stored locally, read synchronously on the calling thread. Both
 * methods replace the shared passUpdateId field with a new list and hand that same list object to
 * onCallbackSuccess.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetListPassUpdatePresenter {
    private final static String TAG = GetListPassUpdatePresenter.class.getName();
    private CallbackListPassUpdateId callbackListPassUpdateId;
    /**
     * Reassigned by each call, so a list handed out earlier is not changed by a later request.
     */
    private List<String> passUpdateId;
    /**
     * Passed to SelecAlltPass as its sort clause, so device passes are read oldest-created first.
     */
    private String stateSort = "" + " ORDER BY createddate ASC";

    public interface CallbackListPassUpdateId {
        void onCallbackSuccess(List<String> passId);
        void onCallbackFail();
    }

    public GetListPassUpdatePresenter(CallbackListPassUpdateId callbackListPassUpdateId) {
        this.callbackListPassUpdateId = callbackListPassUpdateId;
    }

    public void getListPassUpdateIdFromServer(Context context)
    {
        String url = "https://www.passhub.example/crm/get_pass_update_list/cFRMoFk";

        ApiService service = ApiClient.getClient(context).create(ApiService.class);
        retrofit2.Call<ResponseBody> call = service.getListUpdatePassId(url);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-success response, a JSON or IO error (a missing pass_list included) or a
                // network failure calls onCallbackFail.
                if(response.isSuccessful()) {
                    try {
                        passUpdateId = new ArrayList<>();
                        // string() reads the whole body at once; it can be consumed only once, so
                        // it is kept in responseresult for both logging and parsing.
                        String responseresult = response.body().string();

                        MyLog.e(TAG, "response: " + responseresult);

                        JSONObject jsonObject = new JSONObject(responseresult);
                        JSONArray jsonArray = jsonObject.getJSONArray("pass_list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws when an entry has no passTypeId, so one such entry
                            // fails the whole response, even though the add below uses optString.
                            MyLog.e(TAG, "jsonArray.get(i) : " + jsonArray.getJSONObject(i).getString("passTypeId"));

                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                            passUpdateId.add(jsonObject2.optString("passTypeId"));
                        }

                        callbackListPassUpdateId.onCallbackSuccess(passUpdateId);

                    } catch (JSONException e) {
                        MyLog.e(TAG, "Exception: " + e.getMessage());
                        callbackListPassUpdateId.onCallbackFail();
                    } catch (IOException e) {
                        MyLog.e(TAG, "IOException: " + e.getMessage());
                        callbackListPassUpdateId.onCallbackFail();
                    }
                } else {
                    callbackListPassUpdateId.onCallbackFail();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                callbackListPassUpdateId.onCallbackFail();
            }
        });
    }

    /**
     * Collects each distinct pass type identifier in first-seen order. For stored identifiers A,
     * B, A the result is [A, B]. With no stored passes or a null query result, onCallbackSuccess
     * still fires, with an empty list.
     */
    public void getListPassUpdateIdFromDevice(Context context)
    {
        DatabasePassHelper databasePassHelper = new DatabasePassHelper(context);
        List<PassModel> listPassModels = new ArrayList<>();
        listPassModels = databasePassHelper.SelecAlltPass(stateSort);
        passUpdateId = new ArrayList<>();

        if (listPassModels != null && listPassModels.size() > 0) {
            Boolean isExist;

            for (PassModel passModel : listPassModels) {
                // The first pass is added without a scan. Each later one is compared against every
                // collected id, so the work grows with the square of the number of passes.
                if (passUpdateId.size() > 0) {
                    isExist = false;

                    for (int i = 0; i < passUpdateId.size(); i++) {
                        if (passUpdateId.get(i).equals(passModel.getPasstypeidentifier())) {
                            isExist = true;
                        }
                    }

                    if(!isExist) {
                        passUpdateId.add(passModel.getPasstypeidentifier());
                    }
                }
                else {
                    passUpdateId.add(passModel.getPasstypeidentifier());
                }


            }

        }

        callbackListPassUpdateId.onCallbackSuccess(passUpdateId);
    }
}
