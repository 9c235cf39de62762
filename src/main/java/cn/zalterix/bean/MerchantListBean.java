/*
 * Holds one response that lists merchants: a status code, a message and a total count, plus a list
 * of ResultEntity records, each a flat set of merchant attributes. Both classes are plain mutable
 * holders with one getter and setter per field and no logic. Values come back exactly as last set,
 * and unset fields read as null or 0.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * @类描述：商户列表Bean
 */
public class MerchantListBean {

    /**
     * totalcount is independent of result.size(); nothing here keeps the two equal, so paging code
     * has to read this count rather than derive it from the list.
     */
    private int totalcount;
    private int code;
    private String msg;

    /**
     * setResult keeps the caller's list reference without copying it, and the list stays null
     * until set, so iterating it needs a null check first.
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
     * Each ResultEntity describes one merchant; only areaid and cityid are int, and every other
     * field, including id, is a String.
     */
    public static class ResultEntity {
        private String address;
        private int areaid;
        private String bestreputation;
        private String brade;
        /**
         * distance and rate are Strings, so sorting merchants by them with a plain string
         * comparison gives text order, in which "10" comes before "9"; parse them to numbers
         * before ordering.
         */
        private String distance;
        private String rate;
        private String region;
        private String title;
        private String num;
        private String quality;
        private String grade;
        /**
         * longitude and latitude are Strings, so map or distance code must parse them;
         * Double.parseDouble throws NullPointerException on null and NumberFormatException on an
         * empty string.
         */
        private String longitude;
        private int cityid;
        /**
         * id is a String, unlike the int areaid and cityid, so equality tests on it need equals
         * rather than ==.
         */
        private String id;
        private String bradereputation;
        private String type;
        private String enthusiasticenterprise;
        private String latitude;
        private String maintenancebrade;
        private String recommendation;
        private String merchant_photo;
        /**
         * count and num are Strings as well, and neither is tied to totalcount or to any list size
         * in this class.
         */
        private String count;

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
