/*
 * Adds a QR code picture to print data: parse returns data unchanged unless options are given,
 * data is a JSON object with a non-null qrcode entry, and encoding succeeds.
 */
package com.quaberel.xwalk.modules.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class PrintQRCode {
    /**
     * With options given and a "qrcode" entry in data's JSON object, draws that text as a QR code
     * of options' "size" dots square and puts it into the "image" entry as a base64 PNG.
     */
    public static String parse(String data, Map<Object, String> qrCodeOptions) {
        if (qrCodeOptions == null) {
            return data;
        }
        Object parsed = JSONValue.parse(data);
        if (!(parsed instanceof JSONObject) || ((JSONObject) parsed).get("qrcode") == null) {
            return data;
        }
        JSONObject json = (JSONObject) parsed;
        // A missing or non-numeric size makes parseInt throw NumberFormatException, which parse
        // does not catch.
        int size = Integer.parseInt(qrCodeOptions.get("size"));

        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(json.get("qrcode").toString(), BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            return data;
        }
        // Row-major array with one colour per dot: for size 120 that is 14400 entries, and dot (x,
        // y) sits at y*120+x.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 free of line breaks; an existing image entry is replaced.
        json.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // The object is serialised anew, so the returned text is not the input text with an entry
        // appended.
        return json.toJSONString();
    }
}
