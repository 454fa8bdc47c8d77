/*
 * Request body for binding a device to the SDK user. The full constructor copies the user id from
 * ShecareSdk.sdkUserId and stamps the current local time. The empty constructor leaves every field
 * at null or 0 for the setters to fill.
 */
package com.jalnolor.android.shecaresdk.databean.net.req;

import com.jalnolor.android.shecaresdk.ShecareSdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindDevice {

    private String bondingTime;//yyyy-MM-dd HH:mm:ss格式
    private int bonded;
    private String macAddress;
    private String userId;

    private String hardwareVersion;

    public BindDevice(String hardwareVersion,String macAddress,int bonded){

        // Read once here, so changing ShecareSdk.sdkUserId later does not change this object.
        this.userId = ShecareSdk.sdkUserId;
        this.hardwareVersion = hardwareVersion;
        this.macAddress = macAddress;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Local time in the default time zone, for example "2024-03-05 07:09:41".
        this.bondingTime = simpleDateFormat.format(new Date());

        this.bonded = bonded;
    }

    public BindDevice() {

    }


    public int getBonded() {
        return bonded;
    }

    public String getBondingTime() {
        return bondingTime;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setBonded(int bonded) {
        this.bonded = bonded;
    }

    public void setBondingTime(String bondingTime) {
        this.bondingTime = bondingTime;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
