/*
 * Robolectric tests that start the launcher activity and check what it does: the page and JS
 * objects it loads, the preferences it rewrites and the shortcut it broadcasts. They also cover
 * the key events it turns into JS events, Sunmi printing and screen orientation. Finally they
 * check how pause, exit and resume reach the web view and the databases. The web view used under
 * test logs each call under the tag XWalkView. webViewLog reads those lines back, so most checks
 * compare them.
 */
package com.quaberel.xwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.quaberel.xwalk.modules.JsInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkPreferences;

import woyou.aidlservice.jiuiv5.StandInWoyouService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs work it posted, so tests see a finished start.
     */
    static ActivityController<BaseWebViewActivity> start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quaberel.xwalk");
        ActivityController<BaseWebViewActivity> controller =
                Robolectric.buildActivity(BaseWebViewActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** What the web views were told, in order: loads, scripts and lifecycle calls. */
    static List<String> webViewLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XWalkView")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Counts INSTALL_SHORTCUT broadcasts so a repeated start can be shown to add none.
     */
    static int shortcutBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startLoadsBootstrapPageWithJsObjectsAndSetsUpConfig() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Stale server URLs from a previous run, which the start is expected to replace and
        // remove.
        prefs.edit().putString("BOOT_SERVER_URL", "https://old-boot.example")
                .putString("SERVER_URL", "https://old-server.example").commit();

        // Turned on beforehand so the assertion below proves the start switches remote debugging
        // off.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
        BaseWebViewActivity activity = start().get();

        assertFalse(XWalkPreferences.getValue(XWalkPreferences.REMOTE_DEBUGGING));
        assertEquals(BuildConfig.bootstrapUri, activity.getWebView().getUrl());
        // The insertion order of the registered JS objects is part of the check.
        assertEquals(Arrays.asList("System", "Handpoint", "Sunmi"),
                new ArrayList<String>(activity.getWebView().javascriptInterfaces.keySet()));
        assertEquals(BuildConfig.serverUrl, prefs.getString("BOOT_SERVER_URL", null));
        assertNull(prefs.getString("SERVER_URL", null));

        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("POS", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.quaberel.xwalk:drawable/ic_launcher", icon.resourceName);
        assertEquals(1, shortcutBroadcasts());

        // A second start in the same app keeps the broadcast count at 1.
        start();
        assertEquals(1, shortcutBroadcasts());
    }

    @Test
    public void keysBecomeJsEvents() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // before the web runtime is ready there is no view to send the key to
        assertTrue(Robolectric.buildActivity(BaseWebViewActivity.class).create().get().dispatchKeyEvent(back));
        assertTrue(Robolectric.buildActivity(SecondActivity.class).create().get().dispatchKeyEvent(back));

        BaseWebViewActivity activity = start().get();

        // Back, Delete, Escape and numpad Enter become a backbutton event and hardKeyPress events
        // DELETE, ESCAPE and ENTER, triggered with $(document).trigger.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_ENTER));
        List<String> log = webViewLog();
        assertTrue(log.contains("evaluateJavascript $(document).trigger(\"backbutton\")"));
        assertTrue(log.contains("evaluateJavascript $(document).trigger(\"hardKeyPress\", \"DELETE\")"));
        assertTrue(log.contains("evaluateJavascript $(document).trigger(\"hardKeyPress\", \"ESCAPE\")"));
        assertTrue(log.contains("evaluateJavascript $(document).trigger(\"hardKeyPress\", \"ENTER\")"));

        // With this URL loaded, back reloads the bootstrap page instead of sending the backbutton
        // event.
        activity.getWebView().load("https://pos-server.example/mo/login.html", null);
        ShadowLog.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(BuildConfig.bootstrapUri, activity.getWebView().getUrl());
        assertFalse(webViewLog().contains("evaluateJavascript $(document).trigger(\"backbutton\")"));
    }

    @Test
    public void sunmiPrintsThroughTheBoundService() throws Exception {
        BaseWebViewActivity.SunmiJSObject unbound = (BaseWebViewActivity.SunmiJSObject)
                start().get().getWebView().javascriptInterfaces.get("Sunmi");
        // No service is registered for binding yet, so print fails and reports the exception
        // message to cb.
        assertFalse(unbound.isSunmi());
        unbound.print("x", "{}", "cb");
        assertTrue(webViewLog().contains(
                "evaluateJavascript cb({\"_status\":\"fail\",\"_error\":\"No Sunmi printer service\"})"));

        StandInWoyouService service = new StandInWoyouService();
        // Registering this object for the bind intent makes the next start bind it, and it records
        // each call in printed.
        Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("woyou.aidlservice.jiuiv5", "StandInWoyouService"), service);
        BaseWebViewActivity.SunmiJSObject sunmi = (BaseWebViewActivity.SunmiJSObject)
                start().get().getWebView().javascriptInterfaces.get("Sunmi");

        assertTrue(sunmi.isSunmi());
        // {{missing}} has no value in the data, so it prints as nothing: Total: 12.50 EUR!
        sunmi.print("Total: {{total}} {{currency}}{{missing}}!", "{\"total\":\"12.50\",\"currency\":\"EUR\"}", "cb");
        assertEquals(Arrays.asList("printerInit", "Total: 12.50 EUR!", "lineWrap 3"), service.printed);
        assertTrue(webViewLog().contains("evaluateJavascript cb({\"_status\":\"success\"})"));
    }

    @Test
    public void smallScreenLocksPortrait() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start().get().getRequestedOrientation());
    }

    /**
     * A screen 1280dp wide leaves the orientation free, while the default test screen locks
     * portrait.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void largeScreenKeepsOrientation() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start().get().getRequestedOrientation());
    }

    @Test
    public void lifecycleReachesWebViewAndDatabasesAndExitCloses() {
        ActivityController<BaseWebViewActivity> controller = start();
        JsInterface system = BridgeTest.system(controller.get());
        // Clears the start's log so only lifecycle calls are compared below.
        ShadowLog.clear();

        controller.pause();
        assertEquals(Arrays.asList("pauseTimers", "onHide"), webViewLog());

        system.exit();
        assertTrue(controller.get().isFinishing());
        assertThrows(IllegalStateException.class, () -> system.getItem("k"));
        // Exit closes both databases, so reads throw until the activity is resumed.
        assertThrows(IllegalStateException.class, () -> system.safeGetItem("k"));

        controller.resume();
        // The log was not cleared after pause, so resume's two calls follow pause's.
        assertEquals(Arrays.asList("pauseTimers", "onHide", "resumeTimers", "onShow"), webViewLog());
        system.setItem("k", "v");
        system.safeSetItem("k", "v");
        assertEquals("v", system.getItem("k"));
    }
}
