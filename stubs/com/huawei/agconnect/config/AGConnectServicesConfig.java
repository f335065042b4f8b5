/*
 * Stand-in for Huawei AGConnect's AGConnectServicesConfig, which no registry here serves: reads
 * values from the app's assets/agconnect-services.json by a slash-separated path such as
 * "client/app_id". Without that file every value is null.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private static final String CONFIG_FILE = "agconnect-services.json";
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    /** The value at path, or null when the file, the path or the value is missing. */
    public String getString(String path) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            Object node = new JSONObject(out.toString("UTF-8"));
            for (String key : path.split("/")) {
                if (!(node instanceof JSONObject)) {
                    return null;
                }
                node = ((JSONObject) node).opt(key);
            }
            return node != null ? node.toString() : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
