/*
 * Models a nested payload as plain mutable objects: an outer holder with an int, a String message
 * and one ResultEntity, whose scalar fields sit beside two lists of nested entities. All values
 * enter through setters and leave through getters without validation or copying, so null lists and
 * zero ints pass straight through. ResultEntity and both nested entity classes implement
 * Serializable while the outer holder does not, so only the ResultEntity subtree can go through
 * Java serialization. EntlistEntity repeats the fields of HomeBean's EnterprisesEntity.
 */
package cn.zalterix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Does not implement Serializable, unlike its ResultEntity; writing an instance of this class with
 * ObjectOutputStream throws NotSerializableException, so serialization has to start from
 * getResult() instead.
 */
public class MerchantDetialBean {

    /**
     * Null until setResult is called; getResult then returns that same instance, not a copy.
     */
    private ResultEntity result;
    private int code;
    private String msg;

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
     * Serializable, so every non-transient field value must also be serializable when written: the
     * Strings, ints and nested entity elements are, but each List object must itself be a
     * serializable implementation such as ArrayList, or writing fails with
     * NotSerializableException. No serialVersionUID is declared, so Java derives one from the
     * class structure, and adding, removing or retyping a field makes data written before that
     * change fail to read back.
     */
    public static class ResultEntity  implements Serializable{
        private String fwxmurl;
        private int jssp;
        /**
         * The int fields in this class default to 0 when never set, so 0 cannot tell a missing
         * value from a real zero.
         */
        private int hpnum;
        private int wxlnum;
        private int pjnum;
        /**
         * rating_level and level are separate Strings; nothing links them or checks one against
         * the other.
         */
        private String rating_level;
        private String qyjjurl;
        /**
         * fwtd, wxzl, dnhj, jssp and sfbz each have a same-named p_ int in EvaListyEntity; this
         * class never computes its values from the evaluation list, so whatever the setters
         * receive is what the getters return.
         */
        private int fwtd;
        private int wxzl;
        private String zxcx;
        private String tsfw;
        private String yhhd;
        private String level;
        private String name;
        /**
         * Coordinates are Strings; Double.parseDouble on them throws NullPointerException when
         * unset and NumberFormatException on non-numeric text.
         */
        private String longitude;
        private int dnhj;
        /**
         * Kept as text, so leading zeros and separators survive exactly as they were set.
         */
        private String tel3;
        private int issc;
        private int cpnum;
        private String qcpp;
        private int zpnum;
        private String sjlx;
        private String address;
        private int sfbz;
        private String latitude;
        private int scnum;
        /**
         * Either list may be null if its setter was never called, so iterate only after a null
         * check; an empty list and a null list are distinct states.
         */
        private List<EvaListyEntity> evaListy;
        private List<EntlistEntity> entlist;

        public void setFwxmurl(String fwxmurl) {
            this.fwxmurl = fwxmurl;
        }

        public void setJssp(int jssp) {
            this.jssp = jssp;
        }

        public void setHpnum(int hpnum) {
            this.hpnum = hpnum;
        }

        public void setWxlnum(int wxlnum) {
            this.wxlnum = wxlnum;
        }

        public void setPjnum(int pjnum) {
            this.pjnum = pjnum;
        }

        public void setRating_level(String rating_level) {
            this.rating_level = rating_level;
        }

        public void setQyjjurl(String qyjjurl) {
            this.qyjjurl = qyjjurl;
        }

        public void setFwtd(int fwtd) {
            this.fwtd = fwtd;
        }

        public void setWxzl(int wxzl) {
            this.wxzl = wxzl;
        }

        public void setZxcx(String zxcx) {
            this.zxcx = zxcx;
        }

        public void setTsfw(String tsfw) {
            this.tsfw = tsfw;
        }

        public void setYhhd(String yhhd) {
            this.yhhd = yhhd;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setDnhj(int dnhj) {
            this.dnhj = dnhj;
        }

        public void setTel3(String tel3) {
            this.tel3 = tel3;
        }

        public void setIssc(int issc) {
            this.issc = issc;
        }

        public void setCpnum(int cpnum) {
            this.cpnum = cpnum;
        }

        public void setQcpp(String qcpp) {
            this.qcpp = qcpp;
        }

        public void setZpnum(int zpnum) {
            this.zpnum = zpnum;
        }

        public void setSjlx(String sjlx) {
            this.sjlx = sjlx;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setSfbz(int sfbz) {
            this.sfbz = sfbz;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setScnum(int scnum) {
            this.scnum = scnum;
        }

        /**
         * Keeps the caller's list instance; adding to that list afterwards also changes what
         * getEvaListy returns.
         */
        public void setEvaListy(List<EvaListyEntity> evaListy) {
            this.evaListy = evaListy;
        }

        public void setEntlist(List<EntlistEntity> entlist) {
            this.entlist = entlist;
        }

        public String getFwxmurl() {
            return fwxmurl;
        }

        public int getJssp() {
            return jssp;
        }

        public int getHpnum() {
            return hpnum;
        }

        public int getWxlnum() {
            return wxlnum;
        }

        public int getPjnum() {
            return pjnum;
        }

        public String getRating_level() {
            return rating_level;
        }

        public String getQyjjurl() {
            return qyjjurl;
        }

        public int getFwtd() {
            return fwtd;
        }

        public int getWxzl() {
            return wxzl;
        }

        public String getZxcx() {
            return zxcx;
        }

        public String getTsfw() {
            return tsfw;
        }

        public String getYhhd() {
            return yhhd;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getLongitude() {
            return longitude;
        }

        public int getDnhj() {
            return dnhj;
        }

        public String getTel3() {
            return tel3;
        }

        public int getIssc() {
            return issc;
        }

        public int getCpnum() {
            return cpnum;
        }

        public String getQcpp() {
            return qcpp;
        }

        public int getZpnum() {
            return zpnum;
        }

        public String getSjlx() {
            return sjlx;
        }

        public String getAddress() {
            return address;
        }

        public int getSfbz() {
            return sfbz;
        }

        public String getLatitude() {
            return latitude;
        }

        public int getScnum() {
            return scnum;
        }

        public List<EvaListyEntity> getEvaListy() {
            return evaListy;
        }

        public List<EntlistEntity> getEntlist() {
            return entlist;
        }

        /**
         * Fields fall into prefixed groups: p_, h_, zh_ and zp_ each hold a content, a date and a
         * path String, and the p_ group also carries five ints matching ResultEntity's fwtd, wxzl,
         * dnhj, jssp and sfbz. Like its parent it is Serializable with no declared
         * serialVersionUID, so its computed UID changes whenever its fields do.
         */
        public static class EvaListyEntity implements Serializable{
            /**
             * The p_ ints default to 0 when unset, and any int is stored without a range check.
             */
            private int p_sfbz;
            /**
             * uid, eid and mid are ints while pid is a String, so the identifiers in one record do
             * not share a type.
             */
            private int uid;
            private String car_num;
            private int p_jssp;
            private String zh_path;
            /**
             * Dates are stored as text with no parsing; comparing two of them as Strings orders
             * them correctly only when both use the same fixed-width format.
             */
            private String h_date;
            private int eid;
            private int p_dnhj;
            private String wxqyname;
            private String hradurl;
            private int p_wxzl;
            private String name;
            private String zh_content;
            private String zh_date;
            private String h_content;
            private int p_fwtd;
            private String p_content;
            private String zp_path;
            private String wxcname;
            private String pid;
            private String p_date;
            private String p_grade;
            /**
             * Reads 0 when never set; the setter stores any int, not only 0 or 1.
             */
            private int iszp;
            private String p_path;
            private String zp_date;
            private String zp_content;
            private String brand;
            private String h_path;
            private int mid;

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

            public void setEid(int eid) {
                this.eid = eid;
            }

            public void setP_dnhj(int p_dnhj) {
                this.p_dnhj = p_dnhj;
            }

            public void setWxqyname(String wxqyname) {
                this.wxqyname = wxqyname;
            }

            public void setHradurl(String hradurl) {
                this.hradurl = hradurl;
            }

            public void setP_wxzl(int p_wxzl) {
                this.p_wxzl = p_wxzl;
            }

            public void setName(String name) {
                this.name = name;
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

            public void setWxcname(String wxcname) {
                this.wxcname = wxcname;
            }

            /**
             * Accepts any String, null included, whereas the int identifiers in this class can
             * never be null and fall back to 0 instead.
             */
            public void setPid(String pid) {
                this.pid = pid;
            }

            public void setP_date(String p_date) {
                this.p_date = p_date;
            }

            public void setP_grade(String p_grade) {
                this.p_grade = p_grade;
            }

            public void setIszp(int iszp) {
                this.iszp = iszp;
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

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setH_path(String h_path) {
                this.h_path = h_path;
            }

            public void setMid(int mid) {
                this.mid = mid;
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

            public int getEid() {
                return eid;
            }

            public int getP_dnhj() {
                return p_dnhj;
            }

            public String getWxqyname() {
                return wxqyname;
            }

            public String getHradurl() {
                return hradurl;
            }

            public int getP_wxzl() {
                return p_wxzl;
            }

            public String getName() {
                return name;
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

            public String getWxcname() {
                return wxcname;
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

            public int getIszp() {
                return iszp;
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

            public String getBrand() {
                return brand;
            }

            public String getH_path() {
                return h_path;
            }

            public int getMid() {
                return mid;
            }
        }

        /**
         * Same field names and types as HomeBean.ResultEntity.EnterprisesEntity, but a distinct
         * class that also implements Serializable; values must be copied field by field to move
         * between the two, and with no declared serialVersionUID any field change alters its
         * computed UID.
         */
        public static class EntlistEntity  implements Serializable{
            /**
             * latitude and longitude, like distance, are Strings; numeric use needs parsing and a
             * null check first.
             */
            private String latitude;
            private String num;
            private String brade;
            private String longitude;
            private String distance;
            private String bestreputation;
            private String rate;
            private String address;
            private String quality;
            private String title;
            private String grade;
            /**
             * id is a String, so equality is by text: "7" and "07" differ under equals.
             */
            private String id;
            /**
             * juli, areaid and cityid are ints that read 0 when never set.
             */
            private int juli;
            private String type;
            private String recommendation;
            private String enthusiasticenterprise;
            private int areaid;
            private String bradereputation;
            /**
             * count is a String, so summing or sorting by it needs parsing first.
             */
            private String count;
            private int cityid;
            private String merchant_photo;
            private String region;
            private String maintenancebrade;

            public void setRegion(String region) {
                this.region = region;
            }

            public void setCount(String count) {
                this.count = count;
            }

            public void setMerchant_photo(String merchant_photo) {
                this.merchant_photo = merchant_photo;
            }

            public void setRecommendation(String recommendation) {
                this.recommendation = recommendation;
            }

            public void setAreaid(int areaid) {
                this.areaid = areaid;
            }

            public void setBradereputation(String bradereputation) {
                this.bradereputation = bradereputation;
            }

            public void setJuli(int juli) {
                this.juli = juli;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setMaintenancebrade(String maintenancebrade) {
                this.maintenancebrade = maintenancebrade;
            }

            public void setCityid(int cityid) {
                this.cityid = cityid;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setEnthusiasticenterprise(String enthusiasticenterprise) {
                this.enthusiasticenterprise = enthusiasticenterprise;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public void setBrade(String brade) {
                this.brade = brade;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public void setRate(String rate) {
                this.rate = rate;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setQuality(String quality) {
                this.quality = quality;
            }

            public void setGrade(String grade) {
                this.grade = grade;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public void setBestreputation(String bestreputation) {
                this.bestreputation = bestreputation;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getRegion() {
                return region;
            }

            public String getCount() {
                return count;
            }

            public String getMerchant_photo() {
                return merchant_photo;
            }

            public String getRecommendation() {
                return recommendation;
            }

            public int getAreaid() {
                return areaid;
            }

            public String getBradereputation() {
                return bradereputation;
            }

            public int getJuli() {
                return juli;
            }

            public String getType() {
                return type;
            }

            public String getMaintenancebrade() {
                return maintenancebrade;
            }

            public int getCityid() {
                return cityid;
            }

            public String getId() {
                return id;
            }

            public String getEnthusiasticenterprise() {
                return enthusiasticenterprise;
            }

            public String getTitle() {
                return title;
            }

            public String getNum() {
                return num;
            }

            public String getBrade() {
                return brade;
            }

            public String getDistance() {
                return distance;
            }

            public String getRate() {
                return rate;
            }

            public String getAddress() {
                return address;
            }

            public String getQuality() {
                return quality;
            }

            public String getGrade() {
                return grade;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getBestreputation() {
                return bestreputation;
            }

            public String getLatitude() {
                return latitude;
            }
        }
    }
}
