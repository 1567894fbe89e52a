// Stand-in for the Wintec device SDK (a device, not rebuilt here): the cash drawer counts how
// often it was opened.
package cn.wintec.wtandroidjar;

public class Drw {
    public static int opened;

    public Drw(String path) {
    }

    public void DRW_Open() {
        opened++;
    }
}
