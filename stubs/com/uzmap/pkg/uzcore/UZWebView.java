/*
 * Only holds a Context; it renders no page.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the app engine's web view (the engine is the host program that loads the module;
 * no registry serves its SDK). It only holds the Context that the modules on it run in.
 */
public class UZWebView {
    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
