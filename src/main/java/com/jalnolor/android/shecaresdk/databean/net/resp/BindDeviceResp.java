/*
 * Response holder with one int, businessInfo, which stays 0 until its setter is called.
 */
package com.jalnolor.android.shecaresdk.databean.net.resp;

public class BindDeviceResp {

    private int businessInfo;

    public int getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(int businessInfo) {
        this.businessInfo = businessInfo;
    }
}
