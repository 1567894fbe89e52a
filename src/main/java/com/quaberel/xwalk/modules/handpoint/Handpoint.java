/*
 * Keeps the BaseWebViewActivity handed to its constructor.
 */
package com.quaberel.xwalk.modules.handpoint;

import com.quaberel.xwalk.BaseWebViewActivity;

public class Handpoint {
    private BaseWebViewActivity activity;

    public Handpoint(BaseWebViewActivity activity) {
        this.activity = activity;
    }
}
