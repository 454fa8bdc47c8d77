/*
 * Holds one temperature reading, which HttpClients.uploadTemps copies into an
 * UploadData.TempsBean, sending temp as its string form.
 */
package com.jalnolor.android.shecaresdk.databean.user;

public class Temperature {

    private String date;
    private int deleted;
    private double temp;

    public Temperature(){

    }

    /**
     * Leaves deleted at its default of 0; call setDeleted to give it another value.
     */
    public Temperature(String date, double temp) {
        this.date = date;
        this.temp = temp;
    }

    public String getDate() {
        return date;
    }

    public int getDeleted() {
        return deleted;
    }

    public double getTemp() {
        return temp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

}
