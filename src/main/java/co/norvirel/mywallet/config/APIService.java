/*
 * Declares one Retrofit GET call whose response body is converted to CustomerDetail and emitted
 * through an RxJava Observable.
 */
package co.norvirel.mywallet.config;

import co.norvirel.mywallet.model.CustomerDetail;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface APIService {

    @GET("get_customer_list/cFRMoFk")
    Observable<CustomerDetail> data();
}
