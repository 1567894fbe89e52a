// Stand-in for the Sunmi printer service (a device's service, not rebuilt here): the binder a test
// binds for the service's intent. It records what it is asked to print, one entry a call.
package woyou.aidlservice.jiuiv5;

import java.util.ArrayList;
import java.util.List;

public class StandInWoyouService extends IWoyouService.Stub {
    public final List<String> printed = new ArrayList<String>();

    @Override
    public String getPrinterModal() {
        return "stand-in";
    }

    @Override
    public void printerInit(ICallback callback) {
        printed.add("printerInit");
    }

    @Override
    public void printText(String text, ICallback callback) {
        printed.add(text);
    }

    @Override
    public void lineWrap(int lines, ICallback callback) {
        printed.add("lineWrap " + lines);
    }
}
