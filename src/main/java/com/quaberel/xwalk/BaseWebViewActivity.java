/*
 * Hosts the app's main web UI in an XWalkView and connects it to native features. onCreate opens a
 * local and a safe database plus device storage, wraps them in the JsInterface bridge, migrates
 * the safe database and runs setUpConfig, which applies settings, may lock orientation, may add a
 * home-screen shortcut and binds the printer service. The web view only exists once onXWalkReady
 * runs, where the "System", "Handpoint" and "Sunmi" bridges are registered and the bootstrap page
 * is loaded. Hardware keys, soft-keyboard changes and barcode scan results reach the page as
 * jQuery events fired through injected JavaScript, and server URL settings are kept in default
 * shared preferences behind in-memory caches.
 */
package com.quaberel.xwalk;

import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebResourceResponse;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quaberel.xwalk.modules.DeviceStorage;
import com.quaberel.xwalk.modules.JsInterface;
import com.quaberel.xwalk.modules.SQLDatabase;
import com.quaberel.xwalk.modules.Utils;
import com.quaberel.xwalk.modules.handpoint.Handpoint;
import com.quaberel.xwalk.modules.printer.driver.Sunmi;
import com.quaberel.xwalk.modules.utils.Languager;
import com.quaberel.xwalk.modules.utils.UpgradeDb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class BaseWebViewActivity extends XWalkActivity implements Languager {

    private XWalkView mXwalkView;
    private JsInterface jsi;
    private SQLDatabase db;
    private SQLDatabase dbSafe;
    private DeviceStorage deviceStorage;
    private String barcodeCallback;
    public BluetoothSocket bs = null;

    public boolean firstBoot = true;

    private Context mContext;

    /**
     * Bound printer service; stays null until connService reports a connection and becomes null
     * again on disconnect, so every user must handle null.
     */
    private IWoyouService woyouService;

    /**
     * Built-in server URL, chosen once from the build's test flag; getServerUrl falls back to it
     * and setUpConfig compares against it.
     */
    private String serverUrl = (BuildConfig.isTest ? BuildConfig.serverTestUrl : BuildConfig.serverUrl);

    public boolean developerMode = BuildConfig.DEBUG;

    private String loginUrl = BuildConfig.loginUrl;

    private boolean forceDebug = BuildConfig.forceDebug;

    private String application = BuildConfig.quaberelAppName;

    private String appName = "POS";

    private boolean loginAppIsDifferent = BuildConfig.loginAppIsDifferent;

    private boolean useFastStorage = BuildConfig.useFastStorage;

    private String bootstrapUri = BuildConfig.bootstrapUri;

    private boolean lockOrientation = BuildConfig.lockOrientation;

    private String lang = BuildConfig.lang;

    private Boolean selfHostedApk = false;

    /**
     * Receives the binding started in initializeSunmi and released in onDestroy.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };

    /**
     * Callback handed to each print request; all three methods are empty, so results and errors
     * reported by the service are dropped.
     */
    ICallback icallback = new ICallback.Stub() {
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
        }

        @Override
        public void onReturnString(String result) throws RemoteException {
        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
        }
    };

    public String getBootstrapUri() {
        return bootstrapUri;
    }

    @Override
    public String getLang() {
        return lang;
    }

    /**
     * This method does some variable setting based on other variables.
     */
    private void setUpConfig() {
        Log.i("MO", "quaberel setUpConfig");

        Log.i("MO", "serverUrl: " + serverUrl);
        Log.i("MO", "developerMode: " + developerMode);
        Log.i("MO", "loginUrl: " + loginUrl);
        Log.i("MO", "application: " + application);

        appName = getString(R.string.app_name);
        Log.i("MO", "appName: " + appName);

        Log.i("MO", "loginAppIsDifferent: " + loginAppIsDifferent);

        Log.i("MO", "useFastStorage: " + useFastStorage);

        Log.i("MO", "bootstrap_uri: " + bootstrapUri);

        Log.i("MO", "lock_orientation: " + lockOrientation);

        Log.i("MO", "force_dubug" + forceDebug);

        Log.i("MO", "lang" + lang);

        // Check for specific devices
        // Huawei MediaPad 7 Lite
        if (Build.MANUFACTURER.equals("HUAWEI") &&
            Build.MODEL.equals("MediaPad 7 Lite")) {
            useFastStorage = false;
        // HTC Evo 3D
        } else if (Build.MODEL.contains("EVO 3D")) {
            useFastStorage = true;
        }
        Log.d("MO", "Device: '" + Build.MODEL+"'");
        Log.d("MO", "Use fast storage: " + useFastStorage);

        // If boot server url that is stored is different, then
        // remove the (possibly) old value of SERVER_URL.
        String boot_server_url = PreferenceManager.getDefaultSharedPreferences(this).getString("BOOT_SERVER_URL", null);
        // A missing or different stored boot URL means the built-in server changed, so any
        // user-chosen SERVER_URL is removed and getServerUrl falls back to the new built-in value.
        if (boot_server_url == null || ! boot_server_url.equals(serverUrl)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("SERVER_URL").commit();
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("BOOT_SERVER_URL", serverUrl).commit();

        // Lock to portrait on small screens
        // (only if lockOrientation is set to true).
        if (lockOrientation) {
            setDefaultScreenOrientation();
        }

        // getPreferences is private to this activity, so the marker is separate from the default
        // preferences used elsewhere. The shortcut is added on first run and again whenever the
        // version string changes.
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        String appRunBefore = sharedPref.getString("appRunBefore", null);
        String normalVersion = jsi.getVersion();
        Log.d("MO", "Has run before: " + appRunBefore);
        if (appRunBefore == null || ! appRunBefore.equals(normalVersion)) {
            SharedPreferences.Editor spe = sharedPref.edit();
            spe.putString("appRunBefore", normalVersion);
            spe.commit();

            addShortcut();
        }

        // Binding starts here, so the printer service may still be null when the page first asks
        // for it.
        initializeSunmi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate, since window features must be
        // set before content is added.
        super.onCreate(savedInstanceState);

        db = new SQLDatabase(this, "QuaberelLocalDB");
        dbSafe = new SQLDatabase(this, "QuaberelSafeDB");
        deviceStorage = new DeviceStorage(this);

        jsi = new JsInterface(this,db,dbSafe,deviceStorage);
        mContext = this;

        // Runs before setUpConfig, so the safe database is migrated before any other step that
        // follows.
        UpgradeDb.migrateSafeDB(dbSafe);

        setUpConfig();
    }

    private void initializeSunmi() {
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // The service is started and also bound, so it keeps running on its own and is not tied
        // only to this binding.
        startService(intent);
        bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    public XWalkView getWebView() {
        return mXwalkView;
    }

    public XWalkView getWebViewLayout() {
        // Returns null until setContentView has inflated the main layout in onXWalkReady.
        return findViewById(R.id.activity_main);
    }

    @Override
    protected void onXWalkReady() {
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, developerMode || forceDebug);
        setContentView(R.layout.main);

        XWalkPreferences.setValue("allow-universal-access-from-file", true);

        mXwalkView = getWebViewLayout();

        if (mXwalkView == null)
            Log.e("MO", "mXwalkView IS NULL!!!!!");

        //listen on keyboard changes
        final View activityRootView = mXwalkView;
        // Soft-keyboard detection: the gap between root height and view height is compared. For
        // example, root 1920 and view 1200 give 720, so "open" is sent. A gap of 0 sends "closed",
        // and gaps from 1 to 100 send nothing.
        activityRootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int heightDiff = activityRootView.getRootView()
                                        .getHeight() - activityRootView.getHeight();
                                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                                    dispatchKeyboardPosition(true);
                                } else if (heightDiff == 0) {
                                    dispatchKeyboardPosition(false);
                                }
                            }
                        });

        // The bridge names are the global objects the page uses, so renaming one breaks the
        // matching JavaScript.
        mXwalkView.setResourceClient(new MyResourceClient(mXwalkView));
        mXwalkView.addJavascriptInterface(jsi, "System");
        mXwalkView.addJavascriptInterface(new Handpoint(this), "Handpoint");
        mXwalkView.addJavascriptInterface(new SunmiJSObject(), "Sunmi");
        mXwalkView.load(bootstrapUri, null);
    }

    /**
     * The extra key must match what SecondActivity reads in onXWalkReady.
     */
    public void loadUrlInSecondView(String url) {
        Intent i = new Intent(this, SecondActivity.class);
        i.putExtra("URL_TO_LOAD", url);
        this.startActivity(i);
    }

    public void loadContentInSecondView(String content, boolean backOnBackButton) {
        Intent i = new Intent(this, SecondActivity.class);
        i.putExtra("HTML_TO_LOAD", content);
        i.putExtra("BACK_ON_BACKBUTTON", backOnBackButton);
        this.startActivity(i);
    }
    
    /**
     * Only logs requests and finished loads; returning null from the intercept lets each request
     * load normally.
     */
    class MyResourceClient extends XWalkResourceClient {
        MyResourceClient(XWalkView xwalkView) { super(xwalkView); }

        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            Log.d("MO"," >> " + url + " requested.");
            return null;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            Log.d("MO", " >> " + url + " finished loaded.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The view is null until onXWalkReady, so lifecycle calls that arrive earlier are skipped.
        if (mXwalkView != null) {
            mXwalkView.pauseTimers();
            mXwalkView.onHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mXwalkView != null) {
            mXwalkView.resumeTimers();
            mXwalkView.onShow();
        }

        // Both database wrappers are asked to reopen each time the activity returns to the
        // foreground.
        checkDatabases();
    }

    private void checkDatabases() {
        db.reopenDb();
        dbSafe.reopenDb();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mXwalkView != null) {
            mXwalkView.onDestroy();
        }
        // Releases the binding made in initializeSunmi during onCreate.
        unbindService(connService);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("MO", "onActivityResult.requestCode : " + requestCode);
        Log.d("MO", "onActivityResult.resultCode : " + resultCode);

        if (mXwalkView != null) {
            // The web view sees every result first; the barcode case below then handles only the
            // scanner's request code.
            mXwalkView.onActivityResult(requestCode, resultCode, intent);
        }

        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                // A cancelled scan gives a null result or empty contents, and then no callback is
                // fired.
                if (result != null && result.getContents() != null) {
                    Log.d("MO", "onActivityResult.result.getContents() : " + result.getContents());
                    replyBarcode(result.getContents());
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        if (mXwalkView != null) {
            mXwalkView.onNewIntent(intent);
        }
    }

    public String getOriginalServerUrl() {
        return serverUrl;
    }

    /**
     * Filled on the first getServerUrl call and replaced by setServerUrl; later changes to the
     * preference made elsewhere are not seen.
     */
    private String cachedServerUrl = null;
    /**
     * Get server url
     */
    public String getServerUrl() {
        if (cachedServerUrl != null) {
            return cachedServerUrl;
        }
        // With no stored SERVER_URL, for example after setUpConfig removed it, the built-in
        // serverUrl is returned and cached.
        cachedServerUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("SERVER_URL", serverUrl);
        Log.d("MO", "AJAX server URL: " + cachedServerUrl);

        return cachedServerUrl;
    }

    /**
     * Set server url
     */
    public void setServerUrl(String _serverUrl) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SERVER_URL", _serverUrl).commit();
        cachedServerUrl = _serverUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getApplicationName() {
        return application;
    }

    public boolean isLoginAppDifferent() {
        String server_url = getServerUrl();

        // True only when the flag is set and the current server is still the built-in one. Once
        // setServerUrl stores a different URL, this returns false.
        if (loginAppIsDifferent && server_url.equals(serverUrl)) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean getSelfHostedApk(){
        return this.selfHostedApk;
    }

    private String cachedServerDefaultUrl = null;

    /**
     * Get server default url
     */
    public String getServerDefaultUrl() {
        if (cachedServerDefaultUrl != null) {
            return cachedServerDefaultUrl;
        }
        // Defaults to the path "/domain" when none has been stored.
        cachedServerDefaultUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("SERVER_URL_PATH", "/domain");
        Log.d("MO", "JAVA server URL Path: " + cachedServerDefaultUrl);

        return cachedServerDefaultUrl;
    }

    /**
     * Set server default url
     */
    public void setServerDefaultUrl(String _serverDefaultUrl) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SERVER_URL_PATH", _serverDefaultUrl).commit();
        cachedServerDefaultUrl = _serverDefaultUrl;
    }

    public void storageSet(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).commit();
    }

    public String storageGet(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null);
    }

	/**
	 * Close the activity.
	 */
    public void destroy(boolean exit) {
        // Closes the safe database first, then the local one, then finishes. The exit argument is
        // not read.
        if (dbSafe != null) {
            dbSafe.close();
        }
        if (db != null) {
            db.close();
        }
    	
        this.finish();
    }

    /**
     * Try to add a shortcut to the home screen.
     */
    private void addShortcut() {
 
        Log.d("MO", "Adding shortcut to home screen.");

        //Adding shortcut for MainActivity
        //on Home screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                BaseWebViewActivity.class);
 
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
  
        addIntent.putExtra("duplicate", false);
        // The pattern only rewrites names that end in "/name.png" to the bare name. The value
        // below has no ".png", so thumb stays unchanged.
        Pattern pattern = Pattern.compile("\\/([\\w]+)\\.png$");
        String thumb = "@drawable/ic_launcher";
        Matcher matcher = pattern.matcher(thumb);
        if (matcher.find())
            thumb = matcher.group(1);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(),
                        getResources().getIdentifier(thumb, "drawable", getPackageName())));
        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);
        // Sent as the launcher's install-shortcut broadcast; "duplicate" false asks for no second
        // icon.
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Lock to portrait orientation on small screens
     */
    public void setDefaultScreenOrientation() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the longer side, so the result is the same in either orientation. For example, 1280
        // px at density 2.0 gives 640 dp, which is under 750, so the screen is locked to portrait.
        // 1920 px at 1.5 gives 1280 dp and stays unlocked.
        int screen_size = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        double screen_size_dp = (double) screen_size / dm.density;

        Log.d("MO", "SCREEN SIZE : " + screen_size_dp);

        if (screen_size_dp < 750) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are handled and consumed; key-down events of the same keys go to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            String url = mXwalkView == null ? null : mXwalkView.getUrl();
            // A null URL or a bundled file page gets the back press as a page event. A remote page
            // is replaced by the bootstrap page instead.
            if (url == null || url.startsWith("file")) {
                Utils.executeJavascript(this, mXwalkView, "$(document).trigger(\"backbutton\")");
            }
            else {
                mXwalkView.load(bootstrapUri, null);
            }

            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
            Utils.executeJavascript(this, mXwalkView, "$(document).trigger(\"hardKeyPress\", \"DELETE\")");
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE && event.getAction() == KeyEvent.ACTION_UP) {
            Utils.executeJavascript(this, mXwalkView, "$(document).trigger(\"hardKeyPress\", \"ESCAPE\")");
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            Utils.executeJavascript(this, mXwalkView, "$(document).trigger(\"hardKeyPress\", \"ENTER\")");
            return true;
        }

        Log.d("MO dispatchKeyEvent",event + " " + event.getKeyCode());

        return super.dispatchKeyEvent(event);
    }


    public void dispatchKeyboardPosition(boolean open) {
        // Sends true or false as the second argument of the window event.
        Utils.executeJavascript(this, mXwalkView, "$(window).trigger(\"androidKeyboardOn\", " + open + ")");
    }

    /**
     * Holds the JavaScript function name that replyBarcode calls with the scanned text.
     */
    public void setBarcodeCallback(String callback) {
        this.barcodeCallback = callback;
    }

    private void replyBarcode(String code) {
        // Escape the scanned text so it stays inside the JavaScript string literal
        String escaped = code.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        Utils.executeJavascript(this, mXwalkView, this.barcodeCallback + "(\"" + escaped + "\")");
        Utils.executeJavascript(this, mXwalkView, "");
    }

    /**
     * Exposed to the page as "Sunmi"; every call goes through the bound printer service held in
     * woyouService.
     */
    class SunmiJSObject {

        @JavascriptInterface
        public boolean isSunmi() {
            // Reports true whenever the model query does not throw. If the service is not bound
            // yet, the null reference throws, which is caught and gives false.
            try {
                String printerModal = woyouService.getPrinterModal();
                System.out.println(printerModal);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @JavascriptInterface
        public void print(String template, String data) {
            print(template, data, null);
        }

        @JavascriptInterface
        public void print(String template, String data, String callbackId) {
            // Passes the activity context, the current service reference (which may be null) and
            // the shared empty callback to the print driver.
            Sunmi.print(template, data, callbackId, mContext, woyouService, icallback);
        }

    }

}
