/*
 * Holds one page of evaluations: a status code, a message, a total count and a list of
 * ResultEntity records, each a flat evaluation record. The types hold values only, and each getter
 * returns whatever the matching setter last stored. Ints default to 0, references default to null,
 * and the list is kept by reference.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * @类描述：评价列表Bean
 */
public class PingjiaListBean {

    /**
     * totalcount is set separately from result, and nothing here ties it to result.size(), so a
     * page shorter than the count is not an error by this class's rules.
     */
    private int totalcount;
    private int code;
    private String msg;

    /**
     * The list stays null until setResult is called; an empty list and a null list are different
     * states here, and code that loops over getResult() has to handle both.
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
     * ResultEntity combines the fields of PingjiaDetailBean's record with three extra hp_ fields
     * and a type string; its scores are int as in that bean, not String as in
     * MerchantEvaluteListBean.
     */
    public static class ResultEntity {
        private int uid;
        private int mid;
        private String zh_date;
        /**
         * hp_date, hp_path and hp_content sit beside separate h_date, h_path and h_content fields;
         * the two groups have their own accessors, so setting one never fills the other.
         */
        private String hp_date;
        private String wxqyname;
        private int p_dnhj;
        private String zh_path;
        private String hp_path;
        /**
         * The int scores read 0 when unset, and that 0 counts in any average: four scores of 5
         * with an unset fifth sum to 20, and 20 / 5 gives 4 instead of 5.
         */
        private int p_sfbz;
        private String p_date;
        private String car_num;
        private String zh_content;
        private String p_grade;
        private String p_path;
        private String zp_path;
        private String hp_content;
        private int p_fwtd;
        private String zp_date;
        private String p_content;
        private int id;
        private String h_content;
        private int p_jssp;
        private String h_date;
        private int p_wxzl;
        private String zp_content;
        private String brand;
        private String h_path;
        /**
         * type is a String here while MyCarListBean's record uses an int type, so the two cannot
         * be assigned to each other without conversion.
         */
        private String type;
        /**
         * pid is a String while id, uid and mid are int; matching a record by pid needs equals,
         * not ==.
         */
        private String pid;

        public void setP_sfbz(int p_sfbz) {
            this.p_sfbz = p_sfbz;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setCar_num(String car_num) {
            this.car_num = car_num;
        }

        public void setP_jssp(int p_jssp) {
            this.p_jssp = p_jssp;
        }

        public void setZh_path(String zh_path) {
            this.zh_path = zh_path;
        }

        public void setH_date(String h_date) {
            this.h_date = h_date;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setHp_content(String hp_content) {
            this.hp_content = hp_content;
        }

        public void setP_dnhj(int p_dnhj) {
            this.p_dnhj = p_dnhj;
        }

        public void setWxqyname(String wxqyname) {
            this.wxqyname = wxqyname;
        }

        public void setP_wxzl(int p_wxzl) {
            this.p_wxzl = p_wxzl;
        }

        public void setZh_content(String zh_content) {
            this.zh_content = zh_content;
        }

        public void setZh_date(String zh_date) {
            this.zh_date = zh_date;
        }

        public void setH_content(String h_content) {
            this.h_content = h_content;
        }

        public void setP_fwtd(int p_fwtd) {
            this.p_fwtd = p_fwtd;
        }

        public void setP_content(String p_content) {
            this.p_content = p_content;
        }

        public void setZp_path(String zp_path) {
            this.zp_path = zp_path;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setP_date(String p_date) {
            this.p_date = p_date;
        }

        public void setP_grade(String p_grade) {
            this.p_grade = p_grade;
        }

        public void setP_path(String p_path) {
            this.p_path = p_path;
        }

        public void setZp_date(String zp_date) {
            this.zp_date = zp_date;
        }

        public void setZp_content(String zp_content) {
            this.zp_content = zp_content;
        }

        public void setHp_path(String hp_path) {
            this.hp_path = hp_path;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setH_path(String h_path) {
            this.h_path = h_path;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        public void setHp_date(String hp_date) {
            this.hp_date = hp_date;
        }

        public int getP_sfbz() {
            return p_sfbz;
        }

        public int getUid() {
            return uid;
        }

        public String getCar_num() {
            return car_num;
        }

        public int getP_jssp() {
            return p_jssp;
        }

        public String getZh_path() {
            return zh_path;
        }

        public String getH_date() {
            return h_date;
        }

        public int getId() {
            return id;
        }

        public String getHp_content() {
            return hp_content;
        }

        public int getP_dnhj() {
            return p_dnhj;
        }

        public String getWxqyname() {
            return wxqyname;
        }

        public int getP_wxzl() {
            return p_wxzl;
        }

        public String getZh_content() {
            return zh_content;
        }

        public String getZh_date() {
            return zh_date;
        }

        public String getH_content() {
            return h_content;
        }

        public int getP_fwtd() {
            return p_fwtd;
        }

        public String getP_content() {
            return p_content;
        }

        public String getZp_path() {
            return zp_path;
        }

        public String getPid() {
            return pid;
        }

        public String getP_date() {
            return p_date;
        }

        public String getP_grade() {
            return p_grade;
        }

        public String getP_path() {
            return p_path;
        }

        public String getZp_date() {
            return zp_date;
        }

        public String getZp_content() {
            return zp_content;
        }

        public String getHp_path() {
            return hp_path;
        }

        public String getBrand() {
            return brand;
        }

        public String getH_path() {
            return h_path;
        }

        public int getMid() {
            return mid;
        }

        public String getHp_date() {
            return hp_date;
        }

        /**
         * getType and setType come last, apart from the other accessors, but work the same way,
         * reading and writing the type field directly.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
