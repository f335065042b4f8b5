/*
 * Turns a JSON array of pass fields into PassFieldsModel lists. Malformed JSON gives null, while
 * null input or an empty array gives an empty list. One overload passes label and value through a
 * lookup table, and getPassHeaderFields returns the same fields in reverse order.
 */
package co.norvirel.mywallet.Util;

import co.norvirel.mywallet.model.PassFieldsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsePassFields {
    /**
     * Each element's label, value, key, textAlignment and changeMessage are copied through
     * optString, so a missing key becomes an empty string instead of raising an error.
     */
    public  ArrayList<PassFieldsModel> getPassFields(String passFields){
        try{
            ArrayList <PassFieldsModel> listFieldsModel = new ArrayList<>();
            JSONArray array = null;
            if (passFields != null) {
                array = new JSONArray(passFields);

            }
            if(array!= null && array.length()>0){
                for(int i = 0 ;i< array.length();i++){
                    JSONObject  jsonOb =  array.optJSONObject(i);
                    PassFieldsModel fieldsModel = new PassFieldsModel();
                    fieldsModel.setLabel(jsonOb.optString("label"));
                    fieldsModel.setValue(jsonOb.optString("value"));
                    fieldsModel.setKey(jsonOb.optString("key"));
                    fieldsModel.setTextAlignment(jsonOb.optString("textAlignment"));
                    fieldsModel.setChangeMessage(jsonOb.optString("changeMessage"));
                    listFieldsModel.add(fieldsModel);
                }
                return listFieldsModel;
            }else return listFieldsModel;

        }catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Works like the one-argument version, except that only label and value go through macthValue.
     * Key, alignment and change message are copied as they are.
     */
    public  ArrayList<PassFieldsModel> getPassFields(String passFields, JSONObject jsonLocal){
        try{
            ArrayList <PassFieldsModel> listFieldsModel = new ArrayList<>();
            JSONArray array = null;
            if (passFields != null) {
                array = new JSONArray(passFields);

            }
            if(array!= null && array.length()>0){
                for(int i = 0 ;i< array.length();i++){
                    JSONObject  jsonOb =  array.optJSONObject(i);
                    PassFieldsModel fieldsModel = new PassFieldsModel();
                    // With jsonLocal {"GATE":"Gate"}, a label of "GATE" is stored as "Gate". A
                    // label that is not in the table stays unchanged.
                    fieldsModel.setLabel(macthValue(jsonOb.optString("label"),jsonLocal));
                    fieldsModel.setValue(macthValue(jsonOb.optString("value"),jsonLocal));
                    fieldsModel.setKey(jsonOb.optString("key"));
                    fieldsModel.setTextAlignment(jsonOb.optString("textAlignment"));
                    fieldsModel.setChangeMessage(jsonOb.optString("changeMessage"));
                    listFieldsModel.add(fieldsModel);
                }
                return listFieldsModel;
            }else return listFieldsModel;

        }catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * The order is reversed, so fields [A,B,C] come back as [C,B,A]. A null from getPassFields,
     * caused by malformed JSON, is passed on as null.
     */
    public ArrayList<PassFieldsModel> getPassHeaderFields(String passFields){
        ArrayList<PassFieldsModel> headerList = getPassFields(passFields);
        if ( headerList == null){
            return null;
        }else{
            ArrayList<PassFieldsModel> headerNewList = new ArrayList<>();

            for(int x = headerList.size() -1;x >=0;x--){
                headerNewList.add(headerList.get(x));
            }
            return headerNewList ;
        }
    }

    /**
     * Uses value as a key into json. optString returns "" for a missing key, so an absent entry,
     * an entry mapped to "", and a null table all return the original value.
     */
    public String macthValue(String value, JSONObject json){
        if (json == null){
            return value;
        }else {
            String returnValue = json.optString(value);
            if (returnValue.equals("")){
                return value;
            }else {
                return returnValue;
            }
        }
    }
}
