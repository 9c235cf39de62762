/*
 * Models a nested payload as plain mutable objects: an outer holder with an int, a String message
 * and one ResultEntity, which groups six lists of nested entity records. Every type is filled only
 * through its setters and read through its getters, with no constructor logic, validation or
 * copying, so a reader sees exactly what the last setter stored, including null. Object fields
 * stay null and int fields stay 0 until set, so an unset number reads the same as a real zero.
 * CdfsEntity and MechanicsEntity declare the same fields but share no supertype, and
 * EnterprisesEntity has the same shape as an entity class in MerchantDetialBean.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * Declares no constructor, so only the implicit no-argument one exists: callers build an empty
 * instance and then populate it through the setters.
 */
public class HomeBean {

    /**
     * Null until setResult is called; every list below it is reached through this reference, so a
     * chain such as getResult().getNews() throws NullPointerException on an instance whose result
     * was never set.
     */
    private ResultEntity result;
    /**
     * Stays 0 when never set, so a missing value and an explicit 0 cannot be told apart here.
     */
    private int code;
    private String msg;

    /**
     * Stores the given reference as is, so later changes made to that ResultEntity through any
     * other reference show up through getResult too.
     */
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
     * Each setter keeps the caller's list object itself, so each getter hands back that same
     * instance; a caller that adds to or clears a returned list changes this object's contents and
     * anything else sharing that list.
     */
    public static class ResultEntity {
        /**
         * Plain strings rather than an entity type; nothing here limits their number, length or
         * content.
         */
        private List<String> menus;
        private List<NewsEntity> news;
        private List<CdfsEntity> cdfs;
        private List<EnterprisesEntity> enterprises;
        private List<MechanicsEntity> mechanics;
        private List<AdsEntity> ads;

        /**
         * Accepts null and an empty list alike; a for-each over getEnterprises throws
         * NullPointerException on null but simply runs zero times on an empty list, so readers
         * must tell the two apart themselves.
         */
        public void setEnterprises(List<EnterprisesEntity> enterprises) {
            this.enterprises = enterprises;
        }

        public void setMenus(List<String> menus) {
            this.menus = menus;
        }

        public void setNews(List<NewsEntity> news) {
            this.news = news;
        }

        public void setCdfs(List<CdfsEntity> cdfs) {
            this.cdfs = cdfs;
        }

        public void setMechanics(List<MechanicsEntity> mechanics) {
            this.mechanics = mechanics;
        }

        public void setAds(List<AdsEntity> ads) {
            this.ads = ads;
        }

        public List<EnterprisesEntity> getEnterprises() {
            return enterprises;
        }

        public List<String> getMenus() {
            return menus;
        }

        public List<NewsEntity> getNews() {
            return news;
        }

        public List<CdfsEntity> getCdfs() {
            return cdfs;
        }

        public List<MechanicsEntity> getMechanics() {
            return mechanics;
        }

        public List<AdsEntity> getAds() {
            return ads;
        }

        /**
         * News item with an int id, unlike EnterprisesEntity whose id is a String, so ids from the
         * two types cannot be compared without converting one of them.
         */
        public static class NewsEntity {
            private int id;
            private String title;
            /**
             * Stored as a raw String; nothing checks that it is well formed before it is handed
             * back by getUrl.
             */
            private String url;

            public void setId(int id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Declares the same fifteen fields, with the same names and types, as MechanicsEntity, but
         * the two classes are unrelated: an instance of one cannot be assigned to a variable of
         * the other, and a field added here does not appear there.
         */
        public static class CdfsEntity {
            private String cnl;
            private String dtNum;
            private String headpic;
            /**
             * Int fields in this class read 0 when never set; any int, negative included, is
             * stored unchanged because the setters check nothing.
             */
            private int iscoll;
            private int jid;
            private String name;
            private String offhours;
            private String qyjjurl;
            private String scly;
            private String scpp;
            private String summary;
            private int type;
            private String yhhd;
            private String zwmc;
            /**
             * Wildcard element type: entries can be read only as Object and nothing but null can
             * be added through this reference, so callers must cast each element to use it.
             */
            private List<?> quelist;

            public void setZwmc(String zwmc) {
                this.zwmc = zwmc;
            }

            public void setOffhours(String offhours) {
                this.offhours = offhours;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setScly(String scly) {
                this.scly = scly;
            }

            public void setScpp(String scpp) {
                this.scpp = scpp;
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

            public void setQyjjurl(String qyjjurl) {
                this.qyjjurl = qyjjurl;
            }

            public void setHeadpic(String headpic) {
                this.headpic = headpic;
            }

            public void setYhhd(String yhhd) {
                this.yhhd = yhhd;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setIscoll(int iscoll) {
                this.iscoll = iscoll;
            }

            public void setJid(int jid) {
                this.jid = jid;
            }

            /**
             * Takes a List of any element type, since List<?> accepts a List<String>,
             * List<Integer> or any other list equally.
             */
            public void setQuelist(List<?> quelist) {
                this.quelist = quelist;
            }

            public String getZwmc() {
                return zwmc;
            }

            public String getOffhours() {
                return offhours;
            }

            public String getSummary() {
                return summary;
            }

            public String getScly() {
                return scly;
            }

            public String getScpp() {
                return scpp;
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

            public String getQyjjurl() {
                return qyjjurl;
            }

            public String getHeadpic() {
                return headpic;
            }

            public String getYhhd() {
                return yhhd;
            }

            public String getName() {
                return name;
            }

            public int getIscoll() {
                return iscoll;
            }

            public int getJid() {
                return jid;
            }

            public List<?> getQuelist() {
                return quelist;
            }
        }

        /**
         * Has the same field names and types as MerchantDetialBean.ResultEntity.EntlistEntity, but
         * does not implement Serializable, so an instance of this class cannot be written with
         * Java serialization and values must be copied field by field to move between the two.
         */
        public static class EnterprisesEntity {
            /**
             * Coordinates are Strings; arithmetic needs Double.parseDouble, which throws
             * NumberFormatException on non-numeric text and NullPointerException on null, so unset
             * coordinates must be checked before parsing.
             */
            private String latitude;
            private String num;
            private String brade;
            private String longitude;
            /**
             * distance is a String while juli is an int; each is stored independently and nothing
             * in this class derives one from the other.
             */
            private String distance;
            private String bestreputation;
            private String rate;
            private String address;
            private String quality;
            private String title;
            private String grade;
            /**
             * A String id, so equality is by text: "7" and "07" are different values under equals.
             */
            private String id;
            private int juli;
            private String type;
            private String recommendation;
            private String enthusiasticenterprise;
            /**
             * areaid and cityid read 0 when unset, so a stored 0 and a field never set look the
             * same to a caller.
             */
            private int areaid;
            private String bradereputation;
            /**
             * count is a String rather than a number, so summing or sorting records by it needs
             * parsing first.
             */
            private String count;
            private int cityid;
            /**
             * The underscore carries into the accessor names getMerchant_photo and
             * setMerchant_photo.
             */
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

        /**
         * Field-for-field twin of CdfsEntity, with the same unset-int and wildcard-list rules;
         * changing either class leaves the other as it was.
         */
        public static class MechanicsEntity {
            private String cnl;
            private String dtNum;
            private String headpic;
            private int iscoll;
            private int jid;
            private String name;
            private String offhours;
            private String qyjjurl;
            private String scly;
            private String scpp;
            private String summary;
            private int type;
            private String yhhd;
            private String zwmc;
            private List<?> quelist;

            public void setZwmc(String zwmc) {
                this.zwmc = zwmc;
            }

            public void setOffhours(String offhours) {
                this.offhours = offhours;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setScly(String scly) {
                this.scly = scly;
            }

            public void setScpp(String scpp) {
                this.scpp = scpp;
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

            public void setQyjjurl(String qyjjurl) {
                this.qyjjurl = qyjjurl;
            }

            public void setHeadpic(String headpic) {
                this.headpic = headpic;
            }

            public void setYhhd(String yhhd) {
                this.yhhd = yhhd;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setIscoll(int iscoll) {
                this.iscoll = iscoll;
            }

            public void setJid(int jid) {
                this.jid = jid;
            }

            public void setQuelist(List<?> quelist) {
                this.quelist = quelist;
            }

            public String getZwmc() {
                return zwmc;
            }

            public String getOffhours() {
                return offhours;
            }

            public String getSummary() {
                return summary;
            }

            public String getScly() {
                return scly;
            }

            public String getScpp() {
                return scpp;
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

            public String getQyjjurl() {
                return qyjjurl;
            }

            public String getHeadpic() {
                return headpic;
            }

            public String getYhhd() {
                return yhhd;
            }

            public String getName() {
                return name;
            }

            public int getIscoll() {
                return iscoll;
            }

            public int getJid() {
                return jid;
            }

            /**
             * Returns the stored list itself, or null when setQuelist was never called.
             */
            public List<?> getQuelist() {
                return quelist;
            }
        }

        /**
         * Ad item holding two raw String links; both are null when their setters were never
         * called, and neither is checked for form.
         */
        public static class AdsEntity {
            private String url;
            private String imageurl;

            public void setUrl(String url) {
                this.url = url;
            }

            public void setImageurl(String imageurl) {
                this.imageurl = imageurl;
            }

            public String getUrl() {
                return url;
            }

            public String getImageurl() {
                return imageurl;
            }
        }
    }
}
