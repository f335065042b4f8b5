/*
 * Fetches the customer list from a fixed CRM endpoint and passes it to a callback; the request
 * runs on the io scheduler and the result is observed on the main thread.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.Network.ApiClient;
import co.norvirel.mywallet.Network.ApiService;
import co.norvirel.mywallet.model.ProductionCustomerListModel;
import co.norvirel.mywallet.model.ProductionCustomerModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ListProductionPresenter {

    private static final String TAG = ListProductionPresenter.class.getName();

    private CallbackListProduction callbackListProduction;

    public ListProductionPresenter(CallbackListProduction callbackListProduction) {
        this.callbackListProduction = callbackListProduction;
    }

    /**
     * Success carries the parsed customer list. Failure carries no detail, so callers cannot tell
     * network, HTTP and parse errors apart.
     */
    public interface CallbackListProduction {
        void onCallbackSuccess(List<ProductionCustomerListModel> productionCustomerListModels);
        void onCallbackFail();
    }

    /**
     * Each call starts a new request, and the list is handed on exactly as getCustomerList returns
     * it, with no filtering here.
     */
    public void getListProduction(Context context) {
        ApiClient.getClient(context).create(ApiService.class)
                .getListProduction("https://app.example/crm/get_customer_list/API_KEY_PLACEHOLDER")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ProductionCustomerModel>() {
                    @Override
                    public void onSuccess(ProductionCustomerModel productionCustomerModel) {
                        callbackListProduction.onCallbackSuccess(productionCustomerModel.getCustomerList());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error in the Single ends here, including the HttpException that
                        // the RxJava call adapter raises for non-2xx responses.
                        callbackListProduction.onCallbackFail();
                    }
                });
    }
}
