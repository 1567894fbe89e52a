/*
 * Exposes the app's services to the web app's JavaScript. Each @JavascriptInterface method does
 * one of three things: it forwards to the hosting activity, reads or writes one of the item
 * stores, or drives the barcode scanner and WintecPrint. The activity, the two SQLDatabase
 * instances and the DeviceStorage are handed in once and shared by every call. The same key can
 * therefore hold a different value in each store, as BridgeTest checks.
 */
package com.quaberel.xwalk.modules;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.quaberel.xwalk.BaseWebViewActivity;
import com.quaberel.xwalk.BuildConfig;
import com.quaberel.xwalk.modules.printer.driver.WintecPrint;
import com.quaberel.xwalk.modules.utils.Languager;

import java.io.IOException;

import org.xwalk.core.JavascriptInterface;

/**
 * The app's services for the web app: System in BaseWebViewActivity, System2 in SecondActivity.
 */
public class JsInterface {
    /**
     * Must be a BaseWebViewActivity for every call that goes through base(), and a Languager for
     * getLang; otherwise those calls throw ClassCastException.
     */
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

    @JavascriptInterface
    public String getLang() {
        return ((Languager) activity).getLang();
    }

    private BaseWebViewActivity base() {
        return (BaseWebViewActivity) activity;
    }

    @JavascriptInterface
    public String getServerUrl() {
        return base().getServerUrl();
    }

    @JavascriptInterface
    public void setServerUrl(String url) {
        base().setServerUrl(url);
    }

    @JavascriptInterface
    public String getOriginalServerUrl() {
        return base().getOriginalServerUrl();
    }

    @JavascriptInterface
    public String getServerDefaultUrl() {
        return base().getServerDefaultUrl();
    }

    @JavascriptInterface
    public void setServerDefaultUrl(String path) {
        base().setServerDefaultUrl(path);
    }

    @JavascriptInterface
    public String getLoginUrl() {
        return base().getLoginUrl();
    }

    @JavascriptInterface
    public String getApplicationName() {
        return base().getApplicationName();
    }

    @JavascriptInterface
    public boolean isLoginAppDifferent() {
        return base().isLoginAppDifferent();
    }

    @JavascriptInterface
    public boolean getSelfHostedApk() {
        return base().getSelfHostedApk();
    }

    @JavascriptInterface
    public String getBootstrapUri() {
        return base().getBootstrapUri();
    }

    @JavascriptInterface
    public void storageSet(String key, String value) {
        base().storageSet(key, value);
    }

    @JavascriptInterface
    public String storageGet(String key) {
        return base().storageGet(key);
    }

    /**
     * Plain items; returns null for a key never set or already deleted.
     */
    @JavascriptInterface
    public String getItem(String key) {
        return db.getItem(key);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        db.setItem(key, value);
    }

    @JavascriptInterface
    public void deleteItem(String key) {
        db.deleteItem(key);
    }

    /**
     * The same item calls on the second database, so deleting a key here leaves the plain store's
     * value for that key in place.
     */
    @JavascriptInterface
    public String safeGetItem(String key) {
        return dbSafe.getItem(key);
    }

    @JavascriptInterface
    public void safeSetItem(String key, String value) {
        dbSafe.setItem(key, value);
    }

    @JavascriptInterface
    public void safeDeleteItem(String key) {
        dbSafe.deleteItem(key);
    }

    /**
     * Reads the key's file in the shared-storage folder; null when no such file exists, and a read
     * failure surfaces as IOException.
     */
    @JavascriptInterface
    public String deviceGetItem(String key) throws IOException {
        return deviceStorage.getItem(key);
    }

    @JavascriptInterface
    public void deviceSetItem(String key, String value) throws IOException {
        deviceStorage.setItem(key, value);
    }

    @JavascriptInterface
    public void loadUrlInSecondView(String url) {
        base().loadUrlInSecondView(url);
    }

    @JavascriptInterface
    public void loadContentInSecondView(String content, boolean backOnBackButton) {
        base().loadContentInSecondView(content, backOnBackButton);
    }

    /**
     * The callback name is stored before the scanner starts so it is in place when the result
     * reaches the activity; BridgeTest shows a cancelled scan calls nothing and a finished one
     * calls the name with the text as a quoted, escaped string.
     */
    @JavascriptInterface
    public void scanBarcode(String callback) {
        base().setBarcodeCallback(callback);
        new IntentIntegrator(activity).initiateScan();
    }

    /**
     * Callback is the name of a JS function that receives a status object such as
     * {"_status":"success"}, as BridgeTest checks; the tests pass null for qrCodeOptions when no
     * QR code is wanted.
     */
    @JavascriptInterface
    public void print(String callback, String data, String qrCodeOptions) {
        WintecPrint.print(callback, data, qrCodeOptions, activity);
    }

    @JavascriptInterface
    public void openDrawer() {
        WintecPrint.openDrawer();
    }

    /**
     * AppTest shows that afterwards the activity is finishing and both databases throw
     * IllegalStateException until the activity resumes.
     */
    @JavascriptInterface
    public void exit() {
        base().destroy(true);
    }
}
