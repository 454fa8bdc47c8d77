/*
 * Holds a response envelope made of three string status fields and a list of banner entries. Each
 * entry is a nested Bean with a picture, a picture URL and a title. Every field is read and
 * written only through plain getters and setters, which do no checks, conversion or copying, so a
 * list passed to setData is kept by reference. Both toString methods join the fields into one
 * line, and the outer one embeds each entry's own toString through the list.
 */
package com.velleto.gyy.bean;

import java.util.List;

public class BannerBean {

    private String result_code;
    private String err_code_desc;
    private String err_code;
    /**
     * Null until setData runs; getData then returns that same list object, so a change made
     * through either holder is seen by both.
     */
    private List<Bean> data;

    public List<Bean> getData() {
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

    public void setData(List<Bean> data) {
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
        return "BannerBean{" +
                "result_code='" + result_code + '\'' +
                ", err_code_desc='" + err_code_desc + '\'' +
                ", err_code='" + err_code + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Bean {

        private String adv_pic;
        private String adv_pic_url;
        private String adv_title;

        public String getAdv_pic() {
            return adv_pic;
        }

        public String getAdv_pic_url() {
            return adv_pic_url;
        }

        public String getAdv_title() {
            return adv_title;
        }

        public void setAdv_pic(String adv_pic) {
            this.adv_pic = adv_pic;
        }

        public void setAdv_pic_url(String adv_pic_url) {
            this.adv_pic_url = adv_pic_url;
        }

        public void setAdv_title(String adv_title) {
            this.adv_title = adv_title;
        }

        @Override
        public String toString() {
            return "Bean{" +
                    "adv_pic='" + adv_pic + '\'' +
                    ", adv_pic_url='" + adv_pic_url + '\'' +
                    ", adv_title='" + adv_title + '\'' +
                    '}';
        }
    }
}
