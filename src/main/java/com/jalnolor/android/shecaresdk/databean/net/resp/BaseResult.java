/*
 * Generic wrapper pairing an int code and a message with a payload of type T; fields stay 0 and
 * null until the setters run.
 */
package com.jalnolor.android.shecaresdk.databean.net.resp;

public class BaseResult<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
