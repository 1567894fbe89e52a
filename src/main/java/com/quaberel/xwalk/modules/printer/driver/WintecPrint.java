/*
 * Prints receipts from a web page on a serial receipt printer and opens the cash drawer on the
 * same port. The entry point `print` turns the page's data string into before-text, an optional
 * Base64 image and after-text. It checks for paper and, only when paper is present, prints in
 * order: drawer open and printer setup, before-text, image, after-text, then feed and cut. Either
 * way it calls the page's JavaScript callback with a JSON status. The printer and drawer handles
 * are static and shared by every call.
 */
package com.quaberel.xwalk.modules.printer.driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import cn.wintec.wtandroidjar.ComIO;
import cn.wintec.wtandroidjar.Drw;
import cn.wintec.wtandroidjar.Printer;

import com.quaberel.xwalk.BaseWebViewActivity;
import com.quaberel.xwalk.modules.Utils;
import com.quaberel.xwalk.modules.utils.PrintQRCode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

public class WintecPrint {
    /**
     * Both the printer and the drawer handle below are opened on this one serial device path.
     */
    private static final String drawerPath = "/dev/ttySAC1";
    private static final ComIO.Baudrate baudrate = ComIO.Baudrate.BAUD_38400;
    private static final String charset = "Cp1250";
    private static final int blockSize = 70;
    private static final int codePage = 72;

    /**
     * Printable dot width; `prepareBitmap` widens or crops every image to exactly this many
     * pixels.
     */
    static final int fullWidth = 384;

    private static final Printer printer = new Printer(drawerPath, baudrate);
    private static final Drw drawer = new Drw(drawerPath);

    /**
     * Runs before each print, so the cash drawer opens on every successful print. It also resets
     * the font and code page so that `splitAndPrintText` output is encoded to match `charset`.
     */
    private static void beforePrint() {
        openDrawer();

        printer.PRN_DisableChinese();

        printer.PRN_SetCodePage(codePage);
    }

    /**
     * Feeds three lines so the last printed line clears the cutter before the half cut.
     */
    private static void afterPrint() {
        printer.PRN_PrintAndFeedLine(3);
        printer.PRN_HalfCutPaper();
    }

    /**
     * Only the paper sensor is checked; a null result means printing may go ahead.
     */
    private static String getHardwareErrors() {
        if (!printer.PRN_GetPaperStatus()) {
            return "PRINTER_STATUS_NO_PAPER";
        } else {
            return null;
        }
    }

    public static void printText(String string) {
        splitAndPrintText(string);
    }

    /**
     * Splits on newlines, then wraps each bold tag in `|` and splits on `|`, so "a<b>b</b>"
     * becomes "a", "<b>", "b", "</b>". Tags switch bold on or off, and every other piece is sent
     * in `charset`.
     */
    public static void splitAndPrintText(String string) {
        String[] lines = string.split("\n");

        List<String> result = new ArrayList<String>();
        for(String line : lines) {
            String line1 = line.replace("<b>", "|<b>|");
            line1 = line1.replace("</b>", "|</b>|");

            String [] splitText = line1.split("\\|");
            for (String item : splitText) {
                result.add(item);
            }
        }

        for (String textOrBold : result) {
            if (textOrBold.equals("<b>")) {
                printer.PRN_EnableBoldFont(1);
            } else if (textOrBold.equals("</b>")) {
                printer.PRN_EnableBoldFont(0);
            } else {
                printer.PRN_Print(textOrBold, charset);
            }
        }
    }

    /**
     * If `parsedData` is not a JSON object, the raw data with carriage returns removed is printed
     * as plain before-text. Keys that are missing or null give empty text and no image. `ctx` must
     * be a `BaseWebViewActivity`, because the result is returned through its web view.
     */
    public static void print(String callback, String data, String qrCodeOptionsJSON, Context ctx) {
        Map<Object,String> qrCodeOptions = null;
        if (qrCodeOptionsJSON != null) {
            qrCodeOptions = (Map<Object,String>)JSONValue.parse(qrCodeOptionsJSON);
        }
        String parsedData = PrintQRCode.parse(data, qrCodeOptions);

        Map<String,String> dataMap = (Map<String, String>) JSONValue.parse(parsedData);

        if (dataMap == null) {
            dataMap = new HashMap<String, String>();
            dataMap.put("textbefore", data.replace("\r", ""));
        }

        String txt_before = dataMap.containsKey("textbefore") && dataMap.get("textbefore") != null ? dataMap.get("textbefore") : "";
        String txt_after = dataMap.containsKey("textafter") && dataMap.get("textafter") != null ? dataMap.get("textafter") : "";
        String image = dataMap.containsKey("image") && dataMap.get("image") != null ? dataMap.get("image") : null;

        Bitmap bitmap = null;
        if (image != null && image.length() > 0) {
            bitmap = decodeBase64(image);
            if (bitmap != null) {
                bitmap = prepareBitmap(bitmap);
            }
        }

        // Paper is checked before `beforePrint`, so when paper is out nothing is printed and the
        // drawer stays shut.
        String hardware_errors = getHardwareErrors();

        String responseString;

        if (hardware_errors != null) {
            responseString = "{\"_status\":\"fail\",\"_error\":\"" + hardware_errors + "\"}";
        } else {
            // print
            beforePrint();

            splitAndPrintText(txt_before);

            if (bitmap != null) {
                printer.PRN_PrintDotBitmap(bitmap, 0);
            }

            splitAndPrintText(txt_after);

            afterPrint();

            responseString="{\"_status\":\"success\"}";
        }

        BaseWebViewActivity activity = (BaseWebViewActivity)ctx;
        Utils.executeJavascript(activity, activity.getWebView(), callback + "(" + responseString + ")");
    }

    /**
     * Centres the image on a white canvas 384 wide. A 200-wide image is drawn at x = (384-200)/2 =
     * 92; a 500-wide one at -58, so 58 columns are cropped from each side. Only pixels whose green
     * channel is exactly 0 become opaque black; all others stay 0 (transparent) in the returned
     * bitmap.
     */
    private static Bitmap prepareBitmap(Bitmap bmpin) {
        int imageHeight = bmpin.getHeight();
        int imageWidth = bmpin.getWidth();

        Bitmap centredBitmap = Bitmap.createBitmap(fullWidth, imageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(centredBitmap);
        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(bmpin, (fullWidth-imageWidth)/2, 0, null);

        int[] pixels = new int[imageHeight*fullWidth];
        // pixels is filled row-major as y * width + x.
        for(int x = 0; x < fullWidth; x++) {
            for(int y = 0; y < imageHeight; y++) {
                if(Color.green(centredBitmap.getPixel(x, y)) == 0) {
                    pixels[y * fullWidth + x] = 0xff000000;
                }
            }
        }

        Bitmap bmp = Bitmap.createBitmap(fullWidth, imageHeight, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, fullWidth, 0, 0, fullWidth, imageHeight);
        return bmp;
    }

    public static Bitmap decodeBase64(String string) {
        byte[] bytes = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
    }

    public static void openDrawer() {
        drawer.DRW_Open();
    }

}
