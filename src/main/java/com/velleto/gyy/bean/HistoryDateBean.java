/*
 * Groups one history record: a PhyBean with cycleLength and mensLength, a list of TempBean
 * readings (tmp, datetime, deleted) and a list of PeriodBean entries (date, period, deleted). All
 * leaf values are strings, so whoever reads them must parse numbers and dates, and the deleted
 * markers are stored without interpretation. The outer object only holds references: setters store
 * the given object or list as is and getters return it, so all three stay null until set. Each
 * toString nests the inner objects' output.
 */
package com.velleto.gyy.bean;

import java.util.List;

public class HistoryDateBean {

    private PhyBean physiologicInfo;
    /**
     * Kept by reference from setTemperature; entries stay in whatever order the list had when it
     * was stored.
     */
    private List<TempBean> temperature;
    private List<PeriodBean> periodList;

    public List<PeriodBean> getPeriodList() {
        return periodList;
    }

    public PhyBean getPhysiologicInfo() {
        return physiologicInfo;
    }

    public List<TempBean> getTemperature() {
        return temperature;
    }

    public void setPeriodList(List<PeriodBean> periodList) {
        this.periodList = periodList;
    }

    public void setPhysiologicInfo(PhyBean physiologicInfo) {
        this.physiologicInfo = physiologicInfo;
    }

    public void setTemperature(List<TempBean> temperature) {
        this.temperature = temperature;
    }

    /**
     * Prints temperature and periodList before physiologicInfo, the reverse of the field order; a
     * null list or info prints as null.
     */
    @Override
    public String toString() {
        return "Bean{" +
                "temperature=" + temperature +
                ", periodList=" + periodList +
                ", physiologicInfo=" + physiologicInfo +
                '}';
    }

    /**
     * Static nested classes, so PhyBean, PeriodBean and TempBean can each be built on their own.
     */
    public static class PhyBean {

        private String cycleLength;
        private String mensLength;

        public String getCycleLength() {
            return cycleLength;
        }

        public String getMensLength() {
            return mensLength;
        }

        public void setCycleLength(String cycleLength) {
            this.cycleLength = cycleLength;
        }

        public void setMensLength(String mensLength) {
            this.mensLength = mensLength;
        }

        @Override
        public String toString() {
            return "PhyBean{" +
                    "cycleLength='" + cycleLength + '\'' +
                    ", mensLength='" + mensLength + '\'' +
                    '}';
        }
    }

    public static class PeriodBean {

        /**
         * Free text; this class enforces no date format.
         */
        private String date;
        private String period;
        private String deleted;

        public String getDate() {
            return date;
        }

        public String getDeleted() {
            return deleted;
        }

        public String getPeriod() {
            return period;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        @Override
        public String toString() {
            return "PeriodBean{" +
                    "date='" + date + '\'' +
                    ", period='" + period + '\'' +
                    ", deleted='" + deleted + '\'' +
                    '}';
        }
    }

    public static class TempBean {

        private String tmp;
        private String datetime;
        /**
         * Same kind of string marker as PeriodBean.deleted; nothing here filters entries by it.
         */
        private String deleted;

        public String getDatetime() {
            return datetime;
        }

        public String getDeleted() {
            return deleted;
        }

        public String getTmp() {
            return tmp;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public void setTmp(String tmp) {
            this.tmp = tmp;
        }

        @Override
        public String toString() {
            return "TempBean{" +
                    "tmp='" + tmp + '\'' +
                    ", datetime='" + datetime + '\'' +
                    ", deleted='" + deleted + '\'' +
                    '}';
        }
    }
}
