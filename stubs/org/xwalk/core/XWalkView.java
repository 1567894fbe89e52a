// Stand-in for Crosswalk's web view (the web runtime, which no registry here serves). It renders
// and runs nothing: what it loads, runs and is told is logged under the tag XWalkView, and the JS
// objects it is given are kept in javascriptInterfaces.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class XWalkView extends View {
    private static final String TAG = "XWalkView";

    public final Map<String, Object> javascriptInterfaces = new LinkedHashMap<String, Object>();
    private XWalkResourceClient resourceClient;
    private String url;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url, String content) {
        this.url = url;
        Log.i(TAG, "load " + url + (content == null ? "" : " content " + content));
        if (resourceClient != null) {
            resourceClient.shouldInterceptLoadRequest(this, url);
            resourceClient.onLoadFinished(this, url);
        }
    }

    public String getUrl() {
        return url;
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        Log.i(TAG, "evaluateJavascript " + script);
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
        Log.i(TAG, "addJavascriptInterface " + name);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void pauseTimers() {
        Log.i(TAG, "pauseTimers");
    }

    public void resumeTimers() {
        Log.i(TAG, "resumeTimers");
    }

    public void onHide() {
        Log.i(TAG, "onHide");
    }

    public void onShow() {
        Log.i(TAG, "onShow");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}
