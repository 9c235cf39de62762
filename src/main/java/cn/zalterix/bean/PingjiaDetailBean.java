/*
 * Holds one response carrying a single evaluation in detail: a status code, a message and one
 * ResultEntity holding that record's fields, with no total count field. Both classes only store
 * values through getters and setters and compute nothing.
 */
package cn.zalterix.bean;

/**
 * @类描述：评价详情Bean
 */
public class PingjiaDetailBean {

    /**
     * result stays null until set; getResult() on an unfilled object returns null, so chained
     * calls on it throw NullPointerException.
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

    /**
     * ResultEntity carries the same path, date and content groups as EbsEntity in
     * MerchantEvaluteListBean and adds mid and wxqyname, but it types the five p_ score fields as
     * int instead of String.
     */
    public static class ResultEntity {
        private int id;
        /**
         * mid, like id and uid, is an int that defaults to 0 when unset, so a 0 cannot be told
         * apart from a missing value.
         */
        private int mid;
        private int uid;
        private String pid;
        private String car_num;
        private String p_date;
        private String brand;
        /**
         * The five scores p_sfbz, p_wxzl, p_dnhj, p_fwtd and p_jssp are int, so they can be summed
         * directly. For example 5, 4, 5, 3 and 5 total 22, and the integer average 22 / 5 gives 4,
         * so use a double if the fraction matters.
         */
        private int p_sfbz;
        private int p_wxzl;
        private int p_dnhj;
        private int p_fwtd;
        private int p_jssp;
        /**
         * p_grade stays a String even though the scores beside it are int; it is stored as given
         * and is not computed from them.
         */
        private String p_grade;
        private String p_path;
        private String p_content;
        private String zp_content;
        private String zp_date;
        private String h_path;
        private String h_date;
        private String h_content;
        private String zp_path;
        private String zh_content;
        private String zh_date;
        private String zh_path;
        private String wxqyname;

        /**
         * The wxqyname getter and setter sit apart from the other accessors but behave the same
         * way, writing and reading the field directly.
         */
        public void setWxqyname(String wxqyname) {
            this.wxqyname = wxqyname;
        }
        public String getWxqyname() {
            return wxqyname;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }


        /**
         * setP_sfbz and the other score setters take int, so a caller holding a String score from
         * another bean must parse it first: Integer.parseInt("4") gives 4, while an empty string
         * throws NumberFormatException.
         */
        public void setP_sfbz(int p_sfbz) {
            this.p_sfbz = p_sfbz;
        }

        public void setCar_num(String car_num) {
            this.car_num = car_num;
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

        public void setP_jssp(int p_jssp) {
            this.p_jssp = p_jssp;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setP_date(String p_date) {
            this.p_date = p_date;
        }

        public void setZh_path(String zh_path) {
            this.zh_path = zh_path;
        }
        public void setH_date(String h_date) {
            this.h_date = h_date;
        }

        public void setP_grade(String p_grade) {
            this.p_grade = p_grade;
        }

        public void setP_path(String p_path) {
            this.p_path = p_path;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setP_dnhj(int p_dnhj) {
            this.p_dnhj = p_dnhj;
        }

        public void setZp_date(String zp_date) {
            this.zp_date = zp_date;
        }

        public void setP_wxzl(int p_wxzl) {
            this.p_wxzl = p_wxzl;
        }

        public void setZp_content(String zp_content) {
            this.zp_content = zp_content;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setH_path(String h_path) {
            this.h_path = h_path;
        }

        public void setZh_content(String zh_content) {
            this.zh_content = zh_content;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        public void setZh_date(String zh_date) {
            this.zh_date = zh_date;
        }

        public int getP_sfbz() {
            return p_sfbz;
        }

        public int getUid() {
            return uid;
        }

        public String getH_content() {
            return h_content;
        }

        public String getCar_num() {
            return car_num;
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

        public int getP_jssp() {
            return p_jssp;
        }

        public String getPid() {
            return pid;
        }

        public String getP_date() {
            return p_date;
        }

        public String getZh_path() {
            return zh_path;
        }

        public String getH_date() {
            return h_date;
        }

        public String getP_grade() {
            return p_grade;
        }

        public String getP_path() {
            return p_path;
        }

        public int getId() {
            return id;
        }

        public int getP_dnhj() {
            return p_dnhj;
        }

        public String getZp_date() {
            return zp_date;
        }

        public int getP_wxzl() {
            return p_wxzl;
        }

        public String getZp_content() {
            return zp_content;
        }

        public String getBrand() {
            return brand;
        }

        public String getH_path() {
            return h_path;
        }

        public String getZh_content() {
            return zh_content;
        }

        public int getMid() {
            return mid;
        }

        public String getZh_date() {
            return zh_date;
        }
    }
}
