/*
 * Shows a secondary XWalkView page that BaseWebViewActivity starts with intent extras: a URL, HTML
 * content, and whether the back key should return to the main activity. It builds its own
 * JsInterface over a separate pair of databases and exposes it to the page as "System2". It
 * forwards keyboard visibility and the back, delete, escape and numpad-enter keys to the page as
 * jQuery events, in the same way as the main activity.
 */
package com.quaberel.xwalk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.quaberel.xwalk.modules.DeviceStorage;
import com.quaberel.xwalk.modules.JsInterface;
import com.quaberel.xwalk.modules.SQLDatabase;
import com.quaberel.xwalk.modules.Utils;
import com.quaberel.xwalk.modules.utils.Languager;

import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class SecondActivity extends XWalkActivity implements Languager {

    private XWalkView mXwalkView;
    private JsInterface jsi;
    private SQLDatabase db;
    private SQLDatabase dbSafe;
    private DeviceStorage deviceStorage;
    private Boolean backOnBackButton;

    /**
     * Fixed here rather than read from the build configuration used by the main activity.
     */
    private String lang = "si";

    @Override
    public String getLang() {
        return lang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The database names differ from the main activity's, so this page works on separate data.
        db = new SQLDatabase(this, "SuperiusLocalDB2");
        dbSafe = new SQLDatabase(this, "SuperiusSafeDB2");
        deviceStorage = new DeviceStorage(this);

        jsi = new JsInterface(this,db,dbSafe,deviceStorage);
    }

    @Override
    protected void onXWalkReady() {
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, BuildConfig.DEBUG || BuildConfig.forceDebug);
        setContentView(R.layout.second);

        XWalkPreferences.setValue("allow-universal-access-from-file", true);

        mXwalkView = findViewById(R.id.activity_second);

        if (mXwalkView == null)
            Log.e("MO", "mXwalkView IS NULL!!!!!");

        //listen on keyboard changes
        final View activityRootView = mXwalkView;
        activityRootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // A height gap over 100 sends "open", exactly 0 sends "closed",
                                // and any gap in between sends nothing.
                                int heightDiff = activityRootView.getRootView()
                                        .getHeight() - activityRootView.getHeight();
                                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                                    dispatchKeyboardPosition(true);
                                } else if (heightDiff == 0) {
                                    dispatchKeyboardPosition(false);
                                }
                            }
                        });

        mXwalkView.addJavascriptInterface(jsi, "System2");

        String uri = getIntent().getStringExtra("URL_TO_LOAD");

        String htmlToLoad = getIntent().getStringExtra("HTML_TO_LOAD");

        backOnBackButton = getIntent().getBooleanExtra("BACK_ON_BACKBUTTON", false);

        // Both extras go to load, so the page comes from the URL or from the supplied HTML; if
        // neither extra was set, both values are null.
        mXwalkView.load(uri, htmlToLoad);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Boolean.TRUE.equals keeps a null flag, before onXWalkReady has run, on the
            // page-event path.
            if(Boolean.TRUE.equals(backOnBackButton))
            {
                backOnMainActivity();
            }
            else
            {
                Utils.executeJavascript(this, mXwalkView, "$(document).trigger(\"backbutton\")");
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
        Utils.executeJavascript(this, mXwalkView, "$(window).trigger(\"androidKeyboardOn\", " + open + ")");
    }

    public void backOnMainActivity()
    {
        // Starts the main activity with a plain intent. This activity is not finished here.
        Intent i = new Intent(this, BaseWebViewActivity.class);
        this.startActivity(i);
    }

}
