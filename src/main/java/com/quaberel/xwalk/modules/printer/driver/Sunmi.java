/*
 * Fills a template from a JSON object, prints the result through the bound printer service and
 * reports the outcome to a named JS callback. The callback reports success only after printerInit,
 * printText and lineWrap have all returned. Any exception is caught and becomes a fail status
 * carrying its message instead of escaping. That covers a missing service and data that is not a
 * JSON object.
 */
package com.quaberel.xwalk.modules.printer.driver;

import android.content.Context;
import android.os.RemoteException;

import com.quaberel.xwalk.BaseWebViewActivity;
import com.quaberel.xwalk.modules.Utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONValue;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class Sunmi {
    /**
     * Reluctant match: in {{a}}{{b}} group 1 is a, then b, never a}}{{b.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(.+?)\\}\\}");

    /**
     * Fills each {{name}} in the template with the value of name in data's JSON object ("" for a
     * name it lacks) and prints the text through the Sunmi printer service.
     */
    public static void print(String template, String data, String callbackId, Context ctx,
                             IWoyouService service, ICallback callback) {
        String responseString;
        try {
            if (service == null) {
                throw new RemoteException("No Sunmi printer service");
            }
            Map<String, Object> values = (Map<String, Object>) JSONValue.parse(data);
            Matcher matcher = PLACEHOLDER.matcher(template);
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                Object value = values == null ? null : values.get(matcher.group(1));
                // quoteReplacement keeps a $ or \ in a value from being read as a group reference.
                matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value.toString()));
            }
            matcher.appendTail(text);

            service.printerInit(callback);
            service.printText(text.toString(), callback);
            service.lineWrap(3, callback);
            // Success only means the three service calls returned without throwing.
            responseString = "{\"_status\":\"success\"}";
        } catch (Exception e) {
            // A null message becomes the text null; escape keeps quotes in it from breaking the
            // JSON.
            responseString = "{\"_status\":\"fail\",\"_error\":\"" + JSONValue.escape(String.valueOf(e.getMessage())) + "\"}";
        }

        if (callbackId != null) {
            BaseWebViewActivity activity = (BaseWebViewActivity) ctx;
            Utils.executeJavascript(activity, activity.getWebView(), callbackId + "(" + responseString + ")");
        }
    }
}
