/*
 * Holds a response envelope of three status strings and a list of article entries. Each entry is a
 * nested KBean with article_id, article_title, article_publish_time, articlt_click and index_img,
 * all as strings. Values pass through plain getters and setters with no parsing or validation, so
 * the caller must convert a publish time or click count. setData stores the given list reference
 * rather than a copy. The outer toString prints the status fields, then the list, which renders
 * every KBean through its own toString.
 */
package com.velleto.gyy.bean;

import java.util.List;

public class KnowledgeBean {

    private String result_code;
    private String err_code_desc;
    private String err_code;
    /**
     * Null until setData runs, so callers should check it before iterating.
     */
    private List<KBean> data;

    public List<KBean> getData() {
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

    public void setData(List<KBean> data) {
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
        return "KnowledgeBean{" +
                "result_code='" + result_code + '\'' +
                ", err_code_desc='" + err_code_desc + '\'' +
                ", err_code='" + err_code + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class, so entries exist independently of any KnowledgeBean.
     */
    public static class KBean {

        private String article_id;
        private String article_title;
        private String article_publish_time;
        /**
         * Text as set; a non-numeric value is stored unchanged.
         */
        private String articlt_click;
        private String index_img;

        public String getArticle_id() {
            return article_id;
        }

        public String getArticle_publish_time() {
            return article_publish_time;
        }

        public String getArticle_title() {
            return article_title;
        }

        public String getArticlt_click() {
            return articlt_click;
        }

        public String getIndex_img() {
            return index_img;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public void setArticle_publish_time(String article_publish_time) {
            this.article_publish_time = article_publish_time;
        }

        public void setArticle_title(String article_title) {
            this.article_title = article_title;
        }

        public void setArticlt_click(String articlt_click) {
            this.articlt_click = articlt_click;
        }

        public void setIndex_img(String index_img) {
            this.index_img = index_img;
        }

        @Override
        public String toString() {
            // Each value is wrapped in single quotes, so a null field appears as 'null'.
            return "KBean{" +
                    "article_id='" + article_id + '\'' +
                    ", article_title='" + article_title + '\'' +
                    ", article_publish_time='" + article_publish_time + '\'' +
                    ", articlt_click='" + articlt_click + '\'' +
                    ", index_img='" + index_img + '\'' +
                    '}';
        }
    }
}
