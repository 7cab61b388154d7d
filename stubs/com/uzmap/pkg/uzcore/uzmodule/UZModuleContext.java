/*
 * success ignores delete, so the callback stays live, whereas the engine drops a callback after a
 * reply sent with delete set to true.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Stand-in for the app engine's context of one script call: it carries the call's params in and
 * hands each reply to the script's callback.
 */
public class UZModuleContext {
    private final JSONObject params;
    private final Context context;
    private final Consumer<JSONObject> callback;

    public UZModuleContext(JSONObject params, Context context, Consumer<JSONObject> callback) {
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String defaultValue) {
        return params.optString(name, defaultValue);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    public int optInt(String name, int defaultValue) {
        return params.optInt(name, defaultValue);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.accept(ret);
    }

    public Context getContext() {
        return context;
    }
}
