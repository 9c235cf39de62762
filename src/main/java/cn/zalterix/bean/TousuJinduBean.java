/*
 * Holds a progress reply shaped like the sample in the class comment: a status code, a message and
 * one ResultEntity with several date strings, a day count and a status number. The classes only
 * store and return values through getters and setters and derive nothing.
 */
package cn.zalterix.bean;

/**
 * @类描述：我的评价投诉的进度查询
 */
public class TousuJinduBean {


    /**
     * result : {"zzdate":"","days":0,"jjdate":"","tsdate":"2016-11-07 12:52:12","sldate":"","cxdate":"","stat":1}
     * msg : OK
     * code : 200
     */

    private ResultEntity result;
    private String msg;
    private int code;

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class ResultEntity {
        /**
         * zzdate :
         * days : 0
         * jjdate :
         * tsdate : 2016-11-07 12:52:12
         * sldate :
         * cxdate :
         * stat : 1
         */

        private String zzdate;
        /**
         * days and stat are int, so an unset value reads 0, the same as the sample's days value;
         * nothing here tells the two cases apart.
         */
        private int days;
        /**
         * The sample shows unfilled date fields as empty strings, while a freshly built object
         * holds null in them, so checks should treat both null and "" as no value.
         */
        private String jjdate;
        private String tsdate;
        private String sldate;
        private String cxdate;
        private int stat;

        public void setZzdate(String zzdate) {
            this.zzdate = zzdate;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setJjdate(String jjdate) {
            this.jjdate = jjdate;
        }

        public void setTsdate(String tsdate) {
            this.tsdate = tsdate;
        }

        public void setSldate(String sldate) {
            this.sldate = sldate;
        }

        public void setCxdate(String cxdate) {
            this.cxdate = cxdate;
        }

        public void setStat(int stat) {
            this.stat = stat;
        }

        public String getZzdate() {
            return zzdate;
        }

        public int getDays() {
            return days;
        }

        public String getJjdate() {
            return jjdate;
        }

        public String getTsdate() {
            return tsdate;
        }

        public String getSldate() {
            return sldate;
        }

        public String getCxdate() {
            return cxdate;
        }

        public int getStat() {
            return stat;
        }
    }
}
