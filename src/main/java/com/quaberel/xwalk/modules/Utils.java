/*
 * Hands the script to the UI thread with runOnUiThread; a null view drops it and the script's
 * result is discarded.
 */
package com.quaberel.xwalk.modules;

import android.app.Activity;

import org.xwalk.core.XWalkView;

public class Utils {
    public static void executeJavascript(Activity activity, final XWalkView view, final String script) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.evaluateJavascript(script, null);
                }
            }
        });
    }
}
