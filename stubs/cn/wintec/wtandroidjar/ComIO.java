// Stand-in for the Wintec device SDK (a device, not rebuilt here): the serial port's speeds.
package cn.wintec.wtandroidjar;

public class ComIO {
    public enum Baudrate {
        BAUD_38400
    }
}
