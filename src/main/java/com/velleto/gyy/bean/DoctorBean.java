/*
 * Holds a response envelope of three status strings plus a list of doctor entries. Each entry is a
 * nested DBean with seven string fields such as doctor_id, doctor_truename and doctor_hospital.
 * All values, the id included, are kept as strings, so any numeric use needs parsing by the
 * caller. Getters and setters move values in and out with no checks, defaults or copying, and a
 * list given to setData is stored by reference. The outer toString prints the status fields and
 * then the list, whose output calls each DBean's toString in order.
 */
package com.velleto.gyy.bean;

import java.util.List;

public class DoctorBean {

    private String result_code;
    private String err_code_desc;
    private String err_code;
    /**
     * Stays null until setData is called, so code reading getData must handle null as well as an
     * empty list.
     */
    private List<DBean> data;

    public List<DBean> getData() {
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

    public void setData(List<DBean> data) {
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
        return "DoctorBean{" +
                "result_code='" + result_code + '\'' +
                ", err_code_desc='" + err_code_desc + '\'' +
                ", err_code='" + err_code + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class, so entries can be created without an outer DoctorBean instance.
     */
    public static class DBean {

        private String doctor_id;
        private String doctor_truename;
        private String doctor_department;
        private String doctor_technical;
        private String doctor_hospital;
        private String doctor_avatar;
        private String doctor_speciality;

        public String getDoctor_avatar() {
            return doctor_avatar;
        }

        public String getDoctor_department() {
            return doctor_department;
        }

        public String getDoctor_hospital() {
            return doctor_hospital;
        }

        /**
         * Returns the id as text exactly as set; no trimming or parsing happens here.
         */
        public String getDoctor_id() {
            return doctor_id;
        }

        public String getDoctor_speciality() {
            return doctor_speciality;
        }

        public String getDoctor_technical() {
            return doctor_technical;
        }

        public String getDoctor_truename() {
            return doctor_truename;
        }

        public void setDoctor_avatar(String doctor_avatar) {
            this.doctor_avatar = doctor_avatar;
        }

        public void setDoctor_department(String doctor_department) {
            this.doctor_department = doctor_department;
        }

        public void setDoctor_hospital(String doctor_hospital) {
            this.doctor_hospital = doctor_hospital;
        }

        public void setDoctor_id(String doctor_id) {
            this.doctor_id = doctor_id;
        }

        public void setDoctor_speciality(String doctor_speciality) {
            this.doctor_speciality = doctor_speciality;
        }

        public void setDoctor_technical(String doctor_technical) {
            this.doctor_technical = doctor_technical;
        }

        public void setDoctor_truename(String doctor_truename) {
            this.doctor_truename = doctor_truename;
        }

        @Override
        public String toString() {
            // Fields appear in declaration order, each wrapped in single quotes; a null field
            // shows as 'null', the same as the four-letter string.
            return "DBean{" +
                    "doctor_id='" + doctor_id + '\'' +
                    ", doctor_truename='" + doctor_truename + '\'' +
                    ", doctor_department='" + doctor_department + '\'' +
                    ", doctor_technical='" + doctor_technical + '\'' +
                    ", doctor_hospital='" + doctor_hospital + '\'' +
                    ", doctor_avatar='" + doctor_avatar + '\'' +
                    ", doctor_speciality='" + doctor_speciality + '\'' +
                    '}';
        }
    }
}
