/*
 * Top-level Gson target whose customer_list JSON array becomes a list of
 * ProductionCustomerListModel entries.
 */
package co.norvirel.mywallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductionCustomerModel {

    /**
     * Stays null when the JSON has no customer_list key, so check for null before iterating.
     */
    @SerializedName("customer_list")
    @Expose
    private List<ProductionCustomerListModel> customerList = null;

    public List<ProductionCustomerListModel> getCustomerList() {
        return customerList;
    }

    public void setCustomerList(List<ProductionCustomerListModel> customerList) {
        this.customerList = customerList;
    }

}
