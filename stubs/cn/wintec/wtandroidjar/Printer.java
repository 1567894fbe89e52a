// Stand-in for the Wintec device SDK (a device, not rebuilt here): the receipt printer records
// each call in calls, a bitmap as itself, and has paper unless a test sets paper to false.
package cn.wintec.wtandroidjar;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    public static final List<Object> calls = new ArrayList<Object>();
    public static boolean paper = true;

    public Printer(String path, ComIO.Baudrate baudrate) {
    }

    public boolean PRN_GetPaperStatus() {
        return paper;
    }

    public void PRN_DisableChinese() {
        calls.add("PRN_DisableChinese");
    }

    public void PRN_SetCodePage(int codePage) {
        calls.add("PRN_SetCodePage " + codePage);
    }

    public void PRN_EnableBoldFont(int enable) {
        calls.add("PRN_EnableBoldFont " + enable);
    }

    public void PRN_Print(String text, String charset) {
        calls.add("PRN_Print " + text);
    }

    public void PRN_PrintDotBitmap(Bitmap bitmap, int mode) {
        calls.add(bitmap);
    }

    public void PRN_PrintAndFeedLine(int lines) {
        calls.add("PRN_PrintAndFeedLine " + lines);
    }

    public void PRN_HalfCutPaper() {
        calls.add("PRN_HalfCutPaper");
    }
}
