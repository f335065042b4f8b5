/*
 * Wraps a string list that Gson maps to the JSON key "age"; Expose matters only to a Gson built to
 * require it.
 */
package co.norvirel.mywallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepreCatedSerialModel {
    @SerializedName("age")
    @Expose
    private List<String> serial_list;

    public DepreCatedSerialModel(List<String> serial_list) {
        this.serial_list = serial_list;
    }
}
