/*
 * Request body that gathers a device address, a user id, period entries, temperature readings and
 * cycle settings, all filled through setters. The three nested classes are plain holders for list
 * items and settings. The outer class keeps the very lists it is given, so later changes to those
 * lists show through its getters.
 */
package com.jalnolor.android.shecaresdk.databean.net.req;

import java.util.List;

public class UploadData {

    private String macAddress;
    private List<PeriodsBean> periods;
    private List<TempsBean> temps;
    private String userId;
    private UserInfoBean userInfo;

    public String getMacAddress() {
        return macAddress;
    }

    public List<PeriodsBean> getPeriods() {
        return periods;
    }

    public List<TempsBean> getTemps() {
        return temps;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPeriods(List<PeriodsBean> periods) {
        this.periods = periods;
    }

    public void setTemps(List<TempsBean> temps) {
        this.temps = temps;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * One period entry: a time string, an int period and an int deleted flag; none of them is
     * checked.
     */
    public static class PeriodsBean {

        private int deleted;
        private int period;
        private String time;

        public int getDeleted() {
            return deleted;
        }

        public int getPeriod() {
            return period;
        }

        public String getTime() {
            return time;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * One temperature entry. Both time and value are kept as strings, so the caller decides their
     * format before setting them.
     */
    public static class TempsBean {

        private int deleted;
        private String tempTime;
        private String tempValue;

        public int getDeleted() {
            return deleted;
        }

        public String getTempTime() {
            return tempTime;
        }

        public String getTempValue() {
            return tempValue;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setTempTime(String tempTime) {
            this.tempTime = tempTime;
        }

        public void setTempValue(String tempValue) {
            this.tempValue = tempValue;
        }
    }

    /**
     * cycleLength and mensLength as plain ints with no range check; each stays 0 until set.
     */
    public static class UserInfoBean {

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
}
