/*
 * Holds a total count, an int code, a message and a list of ResultEntity records through setters
 * that store values as given and getters that return them. ResultEntity implements Serializable
 * while the outer class does not, so single entries can be written with Java serialization but the
 * holder itself cannot.
 */
package cn.zalterix.bean;

import java.io.Serializable;
import java.util.List;

public class ZixunZhuanjiaList {
    private int totalcount;
    private int code;
    private String msg;

    /**
     * Null until set; the getter returns the same list object rather than a copy.
     */
    private List<ResultEntity> result;

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * Its fields match the entry types of the home result holder, but it is a separate class and
     * adds Serializable. It declares no serialVersionUID, so Java derives one from the field
     * layout, and any field change breaks loading of older serialized entries.
     */
    public static class ResultEntity implements Serializable{
        private String cnl;
        private String dtNum;
        private int type;
        private int jid;
        private String scly;
        /**
         * iscoll, type and jid are ints and read 0 when never set; the other fields read null.
         */
        private int iscoll;
        private String offhours;
        private String scpp;
        private String name;
        private String zwmc;
        private String yhhd;
        private String headpic;
        private String summary;
        private String qyjjurl;

        public void setYhhd(String yhhd) {
            this.yhhd = yhhd;
        }

        public void setHeadpic(String headpic) {
            this.headpic = headpic;
        }

        public void setCnl(String cnl) {
            this.cnl = cnl;
        }

        public void setDtNum(String dtNum) {
            this.dtNum = dtNum;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * setQuelist appears before its field's declaration, which Java allows for instance fields
         * used inside methods.
         */
        public void setQuelist(List<?> quelist) {
            this.quelist = quelist;
        }

        public void setJid(int jid) {
            this.jid = jid;
        }

        public void setScly(String scly) {
            this.scly = scly;
        }

        public void setIscoll(int iscoll) {
            this.iscoll = iscoll;
        }

        public void setOffhours(String offhours) {
            this.offhours = offhours;
        }

        public void setScpp(String scpp) {
            this.scpp = scpp;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setZwmc(String zwmc) {
            this.zwmc = zwmc;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setQyjjurl(String qyjjurl) {
            this.qyjjurl = qyjjurl;
        }

        /**
         * Serializing an entry also serializes this list, so the list object and every element in
         * it must be serializable at run time, or writing throws NotSerializableException.
         */
        private List<?> quelist;

        public String getYhhd() {
            return yhhd;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getCnl() {
            return cnl;
        }

        public String getDtNum() {
            return dtNum;
        }

        public int getType() {
            return type;
        }

        public int getJid() {
            return jid;
        }

        public String getScly() {
            return scly;
        }

        public int getIscoll() {
            return iscoll;
        }

        public String getOffhours() {
            return offhours;
        }

        public String getScpp() {
            return scpp;
        }

        public String getName() {
            return name;
        }

        public String getZwmc() {
            return zwmc;
        }

        public String getSummary() {
            return summary;
        }

        public String getQyjjurl() {
            return qyjjurl;
        }

        public List<?> getQuelist() {
            return quelist;
        }
    }
}
