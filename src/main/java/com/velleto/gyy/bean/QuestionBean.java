/*
 * Holds a response envelope of three status strings and a list of question entries. Each nested
 * QBean carries ten string fields. Four describe the asking member (member_nickname, member_age,
 * member_sex, member_avator) and four the question itself (question_id, question_title,
 * question_desc, question_submit_time); the other two are answer_count and doctor_id. Getters and
 * setters only pass references in and out, with no checks, parsing or defaults, so every field is
 * null until set and numeric-looking values such as member_age stay text. Both toString methods
 * build single-line dumps, and the outer one nests each QBean's output in list order.
 */
package com.velleto.gyy.bean;

import java.util.List;

public class QuestionBean {

    private String result_code;
    private String err_code_desc;
    private String err_code;
    /**
     * Stored by reference through setData; getData returns that same list, so a caller that
     * modifies it changes this bean too.
     */
    private List<QBean> data;

    public List<QBean> getData() {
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

    public void setData(List<QBean> data) {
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
        return "QuestionBean{" +
                "result_code='" + result_code + '\'' +
                ", err_code_desc='" + err_code_desc + '\'' +
                ", err_code='" + err_code + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class; instances hold no reference to a QuestionBean.
     */
    public static class QBean {

        private String member_nickname;
        /**
         * Kept as a string; turning it into a count, for example "3" into 3, is left to the
         * caller, and a non-numeric value would fail there, not here.
         */
        private String answer_count;
        private String question_id;
        private String member_age;
        private String member_sex;
        private String question_submit_time;
        private String member_avator;
        private String question_title;
        private String question_desc;
        /**
         * Stored exactly as set; this class does not check it against any DoctorBean entry.
         */
        private String doctor_id;

        public String getAnswer_count() {
            return answer_count;
        }

        public String getDoctor_id() {
            return doctor_id;
        }

        public String getMember_age() {
            return member_age;
        }

        public String getMember_avator() {
            return member_avator;
        }

        public String getMember_nickname() {
            return member_nickname;
        }

        public String getMember_sex() {
            return member_sex;
        }

        public String getQuestion_desc() {
            return question_desc;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public String getQuestion_submit_time() {
            return question_submit_time;
        }

        public String getQuestion_title() {
            return question_title;
        }

        public void setAnswer_count(String answer_count) {
            this.answer_count = answer_count;
        }

        public void setDoctor_id(String doctor_id) {
            this.doctor_id = doctor_id;
        }

        public void setMember_age(String member_age) {
            this.member_age = member_age;
        }

        public void setMember_avator(String member_avator) {
            this.member_avator = member_avator;
        }

        public void setMember_nickname(String member_nickname) {
            this.member_nickname = member_nickname;
        }

        public void setMember_sex(String member_sex) {
            this.member_sex = member_sex;
        }

        public void setQuestion_desc(String question_desc) {
            this.question_desc = question_desc;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public void setQuestion_submit_time(String question_submit_time) {
            this.question_submit_time = question_submit_time;
        }

        public void setQuestion_title(String question_title) {
            this.question_title = question_title;
        }

        @Override
        public String toString() {
            // Prints all ten fields in declaration order, each quoted, so a null shows as 'null';
            // question_desc is printed in full however long it is.
            return "QBean{" +
                    "member_nickname='" + member_nickname + '\'' +
                    ", answer_count='" + answer_count + '\'' +
                    ", question_id='" + question_id + '\'' +
                    ", member_age='" + member_age + '\'' +
                    ", member_sex='" + member_sex + '\'' +
                    ", question_submit_time='" + question_submit_time + '\'' +
                    ", member_avator='" + member_avator + '\'' +
                    ", question_title='" + question_title + '\'' +
                    ", question_desc='" + question_desc + '\'' +
                    ", doctor_id='" + doctor_id + '\'' +
                    '}';
        }
    }
}
