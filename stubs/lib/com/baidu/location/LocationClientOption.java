// Stand-in for the Baidu location SDK's client options: setOpenGps use GPS, setCoorType coordinate
// type, setProdName product name, setLocationNotify report every new fix.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType;
    String prodName;
    boolean notifyEachFix;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setLocationNotify(boolean notifyEachFix) {
        this.notifyEachFix = notifyEachFix;
    }
}
