/*
 * Response holder for an analysis result: a list of groups, each with a nowdate string and its own
 * list of entries of four strings. Nothing is parsed or checked, and any list or string stays null
 * until its setter is called.
 */
package com.jalnolor.android.shecaresdk.databean.net.resp;

import java.util.List;

public class AnalysisResp {

    private List<ListAllBean> listAll;

    public List<ListAllBean> getListAll() {
        return listAll;
    }

    public void setListAll(List<ListAllBean> listAll) {
        this.listAll = listAll;
    }

    /**
     * Groups entries under one nowdate string.
     */
    public static class ListAllBean {

        private String nowdate;
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public String getNowdate() {
            return nowdate;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setNowdate(String nowdate) {
            this.nowdate = nowdate;
        }

        /**
         * One entry of four strings; state is text, not a number, so compare it as a string.
         */
        public static class ListBean {

            private String guanjian;
            private String msg;
            private String state;
            private String url;

            public String getGuanjian() {
                return guanjian;
            }

            public String getMsg() {
                return msg;
            }

            public String getState() {
                return state;
            }

            public String getUrl() {
                return url;
            }

            public void setGuanjian(String guanjian) {
                this.guanjian = guanjian;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
