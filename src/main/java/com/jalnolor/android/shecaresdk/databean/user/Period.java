/*
 * Holds one period record (period value, deleted flag, time string), which
 * HttpClients.uploadPeriods copies field by field into an UploadData.PeriodsBean for upload.
 */
package com.jalnolor.android.shecaresdk.databean.user;

public class Period {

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
