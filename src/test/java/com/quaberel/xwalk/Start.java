package com.quaberel.xwalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

/**
 * Starts the app under Robolectric from the manifest's launcher intent and prints its log, the
 * URL its web view loaded and the JS objects it registered: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        XWalkView view = AppTest.start().get().getWebView();
        System.out.println("Loaded: " + view.getUrl());
        System.out.println("JS objects: " + view.javascriptInterfaces.keySet());
    }
}
