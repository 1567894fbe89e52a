package com.quaberel.xwalk.modules;

import android.app.Activity;

import com.quaberel.xwalk.BuildConfig;

import org.xwalk.core.JavascriptInterface;

/**
 * The app's services for the web app: System in BaseWebViewActivity, System2 in SecondActivity.
 */
public class JsInterface {
    private final Activity activity;
    private final SQLDatabase db;
    private final SQLDatabase dbSafe;
    private final DeviceStorage deviceStorage;

    public JsInterface(Activity activity, SQLDatabase db, SQLDatabase dbSafe, DeviceStorage deviceStorage) {
        this.activity = activity;
        this.db = db;
        this.dbSafe = dbSafe;
        this.deviceStorage = deviceStorage;
    }

    @JavascriptInterface
    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
