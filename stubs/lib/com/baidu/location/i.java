// Stand-in for the Baidu location SDK's client options (callers' scrambled name): a(boolean) use GPS,
// a(String) coordinate type, b(String) product name, c(boolean) report every new fix.
package com.baidu.location;

public class i {
    boolean openGps;
    String coorType;
    String prodName;
    boolean notifyEachFix;

    public void a(boolean openGps) {
        this.openGps = openGps;
    }

    public void a(String coorType) {
        this.coorType = coorType;
    }

    public void b(String prodName) {
        this.prodName = prodName;
    }

    public void c(boolean notifyEachFix) {
        this.notifyEachFix = notifyEachFix;
    }
}
