// Stand-in for Crosswalk (the web runtime, which no registry here serves): told of each load.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    public void onLoadFinished(XWalkView view, String url) {
    }
}
