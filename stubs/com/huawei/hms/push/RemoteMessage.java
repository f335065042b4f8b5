/*
 * Stand-in for Huawei HMS Push's RemoteMessage, which no registry here serves: a received push
 * message made from a Bundle of its data fields.
 */
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /** The data fields as a JSON object string, e.g. {"message":"...","pass_type_identify":"..."}. */
    public String getData() {
        Map<String, Object> fields = new HashMap<>();
        for (String key : data.keySet()) {
            fields.put(key, data.get(key));
        }
        return new JSONObject(fields).toString();
    }
}
