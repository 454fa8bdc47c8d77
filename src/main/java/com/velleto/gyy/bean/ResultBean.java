/*
 * Holds a flat response: three status strings, an announce_num string and a data field that is a
 * single string, unlike the list-holding envelopes. Setters and getters pass values through
 * unchanged, and toString quotes every field, so nulls appear as 'null'.
 */
package com.velleto.gyy.bean;

public class ResultBean {

    private String result_code;
    private String err_code_desc;
    private String err_code;
    /**
     * Kept as text; any numeric use needs parsing by the caller.
     */
    private String announce_num;
    /**
     * A single string, so any structured payload has to be decoded separately.
     */
    private String data;

    public String getAnnounce_num() {
        return announce_num;
    }

    public String getData() {
        return data;
    }

    public String getErr_code() {
        return err_code;
    }

    public String getErr_code_desc() {
        return err_code_desc;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setAnnounce_num(String announce_num) {
        this.announce_num = announce_num;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErr_code(String err_code) {
        this.err_code = err_code;
    }

    public void setErr_code_desc(String err_code_desc) {
        this.err_code_desc = err_code_desc;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    @Override
    public String toString() {
        return "ResultBean{" +
                "result_code='" + result_code + '\'' +
                ", err_code_desc='" + err_code_desc + '\'' +
                ", err_code='" + err_code + '\'' +
                ", announce_num='" + announce_num + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
