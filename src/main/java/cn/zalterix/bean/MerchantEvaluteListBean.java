/*
 * Holds one response that lists evaluations for a merchant. At the top level it keeps a status
 * code, a message and a total count. Its result block pairs one summary of counts with a list of
 * individual evaluation records. Every class here is a mutable holder with a default no-argument
 * constructor and one getter and setter per field, so it can be filled field by field and then
 * read, and nothing validates or derives a value. The nested types are static, so a ResultEntity
 * or its children can be built without an outer instance.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 商户评价列表Bean
 */
public class MerchantEvaluteListBean {

    /**
     * totalcount is stored on its own and is not tied to the size of the ebs list inside result; a
     * page of records can be shorter than this count, and nothing here checks either against the
     * other.
     */
    private int totalcount;

    /**
     * result stays null until setResult is called, so calling getResult().getEbs() on an unfilled
     * object throws a NullPointerException.
     */
    private ResultEntity result;
    /**
     * code and msg default to 0 and null until set; this class does not interpret code, so any
     * test for a success value happens in the caller.
     */
    private int code;
    private String msg;

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTotalcount() {
        return totalcount;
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
     * ResultEntity groups one summary object and one list; either reads as null if never set, and
     * an empty list is kept exactly as given rather than replaced.
     */
    public static class ResultEntity {
        /**
         * hpNum : 27
         * zpNum : 3
         * cpNum : 11
         */

        private SbEntity sb;

        /**
         * setEbs stores the list reference itself, not a copy, so later changes to the caller's
         * list show through getEbs and the other way round.
         */
        private List<EbsEntity> ebs;

        public void setSb(SbEntity sb) {
            this.sb = sb;
        }

        public void setEbs(List<EbsEntity> ebs) {
            this.ebs = ebs;
        }

        public SbEntity getSb() {
            return sb;
        }

        public List<EbsEntity> getEbs() {
            return ebs;
        }

        /**
         * SbEntity holds its three counts as String even though the sample values in the comment
         * above are whole numbers; any sum or comparison needs Integer.parseInt first, which
         * throws NumberFormatException on null or an empty string.
         */
        public static class SbEntity {
            private String hpNum;
            private String zpNum;
            private String cpNum;

            public void setHpNum(String hpNum) {
                this.hpNum = hpNum;
            }

            public void setZpNum(String zpNum) {
                this.zpNum = zpNum;
            }

            public void setCpNum(String cpNum) {
                this.cpNum = cpNum;
            }

            public String getHpNum() {
                return hpNum;
            }

            public String getZpNum() {
                return zpNum;
            }

            public String getCpNum() {
                return cpNum;
            }
        }

        /**
         * EbsEntity is one evaluation record: two int identifiers, a String pid, groups of path,
         * date and content strings sharing the p_, zp_, zh_ and h_ prefixes, and five p_ score
         * fields.
         */
        public static class EbsEntity {
            private int id;
            private int uid;
            /**
             * pid is a String while id and uid are int, so comparing pid with either of them needs
             * a conversion first.
             */
            private String pid;
            private String car_num;
            private String p_path;
            /**
             * Each of the zp_, zh_ and h_ prefix groups has the same trio of date, path and
             * content strings as the p_ group; any member of a group can be null while the others
             * are set, since each has its own setter.
             */
            private String zp_date;
            private String zp_path;
            private String zp_content;
            private String zh_date;
            private String zh_path;
            private String zh_content;
            private String p_date;
            private String brand;
            /**
             * p_grade and the five scores p_sfbz, p_wxzl, p_dnhj, p_fwtd and p_jssp are all String
             * here, whereas PingjiaDetailBean holds those scores as int, so code copying values
             * between the two types must convert them.
             */
            private String p_grade;
            private String imageUrl;
            private String p_sfbz;
            private String p_wxzl;
            private String p_dnhj;
            private String p_fwtd;
            private String p_jssp;
            private String p_content;
            private String h_path;
            private String h_date;
            private String h_content;

            public void setUid(int uid) {
                this.uid = uid;
            }

            public void setP_sfbz(String p_sfbz) {
                this.p_sfbz = p_sfbz;
            }

            public void setCar_num(String car_num) {
                this.car_num = car_num;
            }

            public void setH_content(String h_content) {
                this.h_content = h_content;
            }

            public void setP_fwtd(String p_fwtd) {
                this.p_fwtd = p_fwtd;
            }

            public void setP_content(String p_content) {
                this.p_content = p_content;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setZp_path(String zp_path) {
                this.zp_path = zp_path;
            }

            public void setP_jssp(String p_jssp) {
                this.p_jssp = p_jssp;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public void setZh_path(String zh_path) {
                this.zh_path = zh_path;
            }

            public void setP_date(String p_date) {
                this.p_date = p_date;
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

            public void setP_dnhj(String p_dnhj) {
                this.p_dnhj = p_dnhj;
            }

            public void setZp_date(String zp_date) {
                this.zp_date = zp_date;
            }

            public void setP_wxzl(String p_wxzl) {
                this.p_wxzl = p_wxzl;
            }

            public void setZp_content(String zp_content) {
                this.zp_content = zp_content;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setZh_content(String zh_content) {
                this.zh_content = zh_content;
            }

            public void setH_path(String h_path) {
                this.h_path = h_path;
            }

            public void setZh_date(String zh_date) {
                this.zh_date = zh_date;
            }

            public int getUid() {
                return uid;
            }

            public String getP_sfbz() {
                return p_sfbz;
            }

            public String getCar_num() {
                return car_num;
            }

            public String getH_content() {
                return h_content;
            }

            public String getP_fwtd() {
                return p_fwtd;
            }

            public String getP_content() {
                return p_content;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getZp_path() {
                return zp_path;
            }

            public String getP_jssp() {
                return p_jssp;
            }

            public String getPid() {
                return pid;
            }

            public String getZh_path() {
                return zh_path;
            }

            public String getP_date() {
                return p_date;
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

            public String getP_dnhj() {
                return p_dnhj;
            }

            public String getZp_date() {
                return zp_date;
            }

            public String getP_wxzl() {
                return p_wxzl;
            }

            public String getZp_content() {
                return zp_content;
            }

            public String getBrand() {
                return brand;
            }

            public String getZh_content() {
                return zh_content;
            }

            public String getH_path() {
                return h_path;
            }

            public String getZh_date() {
                return zh_date;
            }
        }
    }
}
