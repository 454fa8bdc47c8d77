/*
 * Holds a response with the same result code, error code and description fields as BGMResult. Its
 * nested Data carries an addtime string and an integer tmp_id instead of a list. The setters and
 * getters pass values through unchanged, and toString renders every field on one line, including
 * the nested Data.
 */
package com.velleto.gyy.bean;

public class Result {

    /**
     * Null until setData is called, so callers must check it before reading addtime or tmp_id.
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
        // The nested Data is rendered through its own toString, giving for example
        // data=Data{addtime='x', tmp_id=3}.
        return "Result{" +
                "result_code='" + result_code + '\'' +
                ", err_code_desc='" + err_code_desc + '\'' +
                ", err_code='" + err_code + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data {

        /**
         * Stored exactly as given, with no parsing or format check.
         */
        private String addtime;
        /**
         * A primitive int defaults to 0 when it is never set, so a real 0 cannot be told apart
         * from a missing value.
         */
        private int tmp_id;

        public String getAddtime() {
            return addtime;
        }

        public int getTmp_id() {
            return tmp_id;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setTmp_id(int tmp_id) {
            this.tmp_id = tmp_id;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "addtime='" + addtime + '\'' +
                    ", tmp_id=" + tmp_id +
                    '}';
        }
    }
}
