/*
 * Robolectric tests that call the System object the way the web app does and check its effects.
 * They cover server settings that survive a restart, item stores that keep equal keys apart, the
 * second view, barcode results and WintecPrint. The Printer and Drw classes used here keep every
 * call, the paper state and the drawer count in static fields. Each test resets those fields
 * first.
 */
package com.quaberel.xwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.KeyEvent;

import cn.wintec.wtandroidjar.Drw;
import cn.wintec.wtandroidjar.Printer;

import com.google.zxing.integration.android.IntentIntegrator;
import com.quaberel.xwalk.modules.JsInterface;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

/** The JS object System (System2 in the second view), called as the web app calls it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The object registered under the JS name System is the JsInterface every test here drives.
     */
    static JsInterface system(BaseWebViewActivity activity) {
        return (JsInterface) activity.getWebView().javascriptInterfaces.get("System");
    }

    @Before
    public void loadPaper() {
        // Static state would otherwise carry calls, a missing-paper flag or drawer counts from one
        // test into the next.
        Printer.calls.clear();
        Printer.paper = true;
        Drw.opened = 0;
    }

    @Test
    public void serverSettingsAreKeptAcrossStarts() {
        BaseWebViewActivity activity = AppTest.start().get();
        JsInterface system = system(activity);
        // Forces the flag on so the test can see setServerUrl clear it.
        ReflectionHelpers.setField(activity, "loginAppIsDifferent", true);
        assertEquals(BuildConfig.serverUrl, system.getServerUrl());
        assertTrue(system.isLoginAppDifferent());
        assertEquals("/domain", system.getServerDefaultUrl());

        system.setServerUrl("https://shop.example");
        system.setServerDefaultUrl("/shop");
        assertEquals("https://shop.example", system.getServerUrl());
        assertFalse(system.isLoginAppDifferent());

        // A fresh start reads the saved URL and path back, so they were persisted rather than held
        // only in the old activity.
        JsInterface restarted = system(AppTest.start().get());
        assertEquals("https://shop.example", restarted.getServerUrl());
        assertEquals("/shop", restarted.getServerDefaultUrl());
    }

    @Test
    public void storesKeepTheirItemsApart() throws Exception {
        JsInterface system = system(AppTest.start().get());
        system.setItem("k", "local");
        // The second set overwrites the first, so getItem returns local2.
        system.setItem("k", "local2");
        system.safeSetItem("k", "safe");
        system.deviceSetItem("k", "device");
        system.storageSet("k", "pref");

        assertEquals("local2", system.getItem("k"));
        assertEquals("safe", system.safeGetItem("k"));
        assertEquals("device", system.deviceGetItem("k"));
        assertEquals("pref", system.storageGet("k"));

        // Deleting from the plain store leaves the safe store's value for the same key.
        system.deleteItem("k");
        assertNull(system.getItem("k"));
        assertEquals("safe", system.safeGetItem("k"));
        system.safeDeleteItem("k");
        assertNull(system.safeGetItem("k"));
        assertNull(system.deviceGetItem("missing"));
        assertNull(system.storageGet("missing"));
    }

    static SecondActivity startSecond(Activity from) {
        // getNextStartedActivity consumes the intent, so each call picks up the activity started
        // since the previous call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
    }

    @Test
    public void secondViewLoadsUrlOrContentAndHandlesBack() {
        BaseWebViewActivity activity = AppTest.start().get();
        JsInterface system = system(activity);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        system.loadUrlInSecondView("https://pos-server.example/report");
        // Turned on between the two starts to show the second activity switches it off itself.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
        XWalkView view = startSecond(activity).findViewById(R.id.activity_second);
        assertEquals("https://pos-server.example/report", view.getUrl());
        assertTrue(view.javascriptInterfaces.get("System2") instanceof JsInterface);
        assertFalse(XWalkPreferences.getValue(XWalkPreferences.REMOTE_DEBUGGING));

        system.loadContentInSecondView("<p>receipt</p>", true);
        SecondActivity second = startSecond(activity);
        // Opened with true, back leaves the second view by starting the main activity.
        second.dispatchKeyEvent(back);
        assertEquals(BaseWebViewActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        system.loadContentInSecondView("<p>receipt</p>", false);
        second = startSecond(activity);
        // Opened with false, back starts nothing, and the log shows a backbutton event instead.
        second.dispatchKeyEvent(back);
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(AppTest.webViewLog().contains("evaluateJavascript $(document).trigger(\"backbutton\")"));
    }

    @Test
    public void scannedBarcodeComesBackEscaped() {
        BaseWebViewActivity activity = AppTest.start().get();
        // zxing's scanner is another app: a stand-in activity of its package answers SCAN
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "Scanner");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The scanner activity and its SCAN filter give initiateScan an app to start for a result.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        system(activity).scanBarcode("onScan");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // A cancelled scan is expected to call nothing.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertFalse(AppTest.webViewLog().toString().contains("onScan("));
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "12\"3\n4").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // The scanned text 12, quote, 3, newline, 4 comes back as the JS string literal
        // "12\"3\n4", with quote and newline escaped.
        assertTrue(AppTest.webViewLog().contains("evaluateJavascript onScan(\"12\\\"3\\n4\")"));
    }

    /**
     * A 10 by 10 black PNG in base64 without line breaks, the form the image entry takes.
     */
    static String blackSquarePng() {
        Bitmap square = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void wintecPrintsBoldTextCentredImageAndCuts() {
        JsInterface system = system(AppTest.start().get());
        system.print("cb", "{\"textbefore\":\"A <b>B</b>\",\"textafter\":\"C\",\"image\":\"" + blackSquarePng() + "\"}", null);

        assertEquals(1, Drw.opened);
        // After the code page is set, the text before the tag prints plain, and the part inside
        // <b> prints between bold on and bold off.
        assertEquals(Arrays.asList("PRN_DisableChinese", "PRN_SetCodePage 72", "PRN_Print A ",
                "PRN_EnableBoldFont 1", "PRN_Print B", "PRN_EnableBoldFont 0"), Printer.calls.subList(0, 6));
        Bitmap image = (Bitmap) Printer.calls.get(6);
        assertEquals(384, image.getWidth());
        // The 10-dot image sits centred on the 384-dot line: (384 - 10) / 2 = 187, so columns 187
        // to 196 are black while 186 and 197 stay transparent.
        assertEquals(Color.BLACK, image.getPixel(187, 5));
        assertEquals(Color.BLACK, image.getPixel(196, 5));
        assertEquals(0, image.getPixel(186, 5));
        assertEquals(0, image.getPixel(197, 5));
        // Text after the image, three fed lines and a half cut end the job; the drawer was opened
        // once during print.
        assertEquals(Arrays.asList("PRN_Print C", "PRN_PrintAndFeedLine 3", "PRN_HalfCutPaper"),
                Printer.calls.subList(7, 10));
        assertTrue(AppTest.webViewLog().contains("evaluateJavascript cb({\"_status\":\"success\"})"));

        system.openDrawer();
        // openDrawer opens it once more, independent of printing.
        assertEquals(2, Drw.opened);
    }

    @Test
    public void wintecWithoutPaperPrintsNothing() {
        Printer.paper = false;
        system(AppTest.start().get()).print("cb", "{\"textbefore\":\"A\"}", null);
        // Without paper no printer call is made, the drawer stays shut and cb gets the status name
        // as the error.
        assertTrue(Printer.calls.isEmpty());
        assertEquals(0, Drw.opened);
        assertTrue(AppTest.webViewLog().contains(
                "evaluateJavascript cb({\"_status\":\"fail\",\"_error\":\"PRINTER_STATUS_NO_PAPER\"})"));
    }

    @Test
    public void wintecPrintsPlainTextWithoutCarriageReturns() {
        system(AppTest.start().get()).print("cb", "line 1\r\nline 2", null);
        // Data that is not JSON prints line by line with carriage returns removed, after the two
        // calls that start every job.
        assertEquals(Arrays.asList("PRN_Print line 1", "PRN_Print line 2"), Printer.calls.subList(2, 4));
    }

    @Test
    public void wintecPrintsQrCodeOfTheGivenSize() {
        system(AppTest.start().get()).print("cb", "{\"qrcode\":\"https://pos-server.example/r/1\"}", "{\"size\":\"120\"}");
        // The QR code bitmap is the fourth call; its height is the requested 120 dots, and the
        // line stays 384 wide.
        Bitmap image = (Bitmap) Printer.calls.get(3);
        assertEquals(120, image.getHeight());
        int[] pixels = new int[384 * 120];
        image.getPixels(pixels, 0, 384, 0, 0, 384, 120);
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.BLACK));
    }
}
