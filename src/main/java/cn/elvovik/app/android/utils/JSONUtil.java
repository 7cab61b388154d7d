/*
 * Wraps JSONObject.put so callers need no try/catch, and a JSONException is only printed.
 */
package cn.elvovik.app.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    public static void put(JSONObject jsonObj, String key, Object value) {
        try {
            jsonObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
