// Stand-in for the ALK linkerlib's device info: the kind of device a scan result belongs to
// (1 glucose meter, 2 thermometer).
package com.dravovel.linkerlib.info;

public class BleDeviceInfo {
    private final int type;

    public BleDeviceInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
