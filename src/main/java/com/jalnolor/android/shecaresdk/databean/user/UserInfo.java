/*
 * Carries cycleLength and mensLength, which HttpClients.uploadUserInfo copies into an
 * UploadData.UserInfoBean for upload; both default to 0 until set.
 */
package com.jalnolor.android.shecaresdk.databean.user;

public class UserInfo {

    private int cycleLength;
    private int mensLength;

    public int getCycleLength() {
        return cycleLength;
    }

    public int getMensLength() {
        return mensLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public void setMensLength(int mensLength) {
        this.mensLength = mensLength;
    }
}
