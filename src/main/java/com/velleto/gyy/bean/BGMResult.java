/*
 * Holds a response made of a result code, an error code and its description, plus a nested Data
 * object that carries a list of integer glu_id values. Its getters and setters move values in and
 * out unchanged, and toString renders every field on one line.
 */
package com.velleto.gyy.bean;

import java.util.List;

public class BGMResult {

    /**
     * Null until setData is called, and toString then prints data=null instead of failing.
     */
    private Data data;
    private String result_code;
    private String err_code_desc;
    private String err_code;

    public Data getData() {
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

    public void setData(Data data) {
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
        return "Result{" +
                "result_code='" + result_code + '\'' +
                ", err_code_desc='" + err_code_desc + '\'' +
                ", err_code='" + err_code + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data {
        /**
         * Both the setter and the getter pass the list reference through without copying it, so a
         * caller's later changes to that list show up here.
         */
        private List<Integer> glu_id;

        public List<Integer> getGlu_id() {
            return glu_id;
        }

        public void setGlu_id(List<Integer> glu_id) {
            this.glu_id = glu_id;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "glu_id=" + glu_id +
                    '}';
        }
    }
}
