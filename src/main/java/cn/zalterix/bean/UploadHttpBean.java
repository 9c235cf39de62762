/*
 * Carries a count, an int code, a message and a list of ResultEntity records through plain setters
 * and getters that store and return values as given. Unlike the serializable beans beside it,
 * neither this class nor its nested entry type implements Serializable, so instances cannot be
 * passed where Java serialization is required. The nested type is static, so it can be built and
 * filled on its own, placed in a list and then handed to setResult.
 */
package cn.zalterix.bean;

import java.util.List;

public class UploadHttpBean {

    /**
     * totalcount is stored independently of result, and nothing here ties it to the list size; a
     * count of 20 can sit beside a list of 5 entries.
     */
    private int totalcount;
    private int code;
    private String msg;

    /**
     * Null until set; the getter returns the stored reference itself rather than a copy.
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

    public static class ResultEntity {
        private String acciTime;
        private String acciAddress;
        /**
         * acciStatus is the only int among the entry's fields, so an entry whose status was never
         * set reads 0, whereas every other unset field reads null.
         */
        private int acciStatus;
        private String custInsu;
        private String acciNumber;
        private String acciType;
        /**
         * The five stetsDate fields are separate Strings with no ordering enforced between them;
         * each setter writes only its own field.
         */
        private String stetsDate5;
        private String carNo;
        private String stetsDate3;
        private String stetsDate4;
        private String stetsDate1;
        private String stetsDate2;
        private String otherCarNum;
        private String acciStets;
        private String acciDecripse;
        private String acciResp;

        public void setAcciTime(String acciTime) {
            this.acciTime = acciTime;
        }

        public void setAcciAddress(String acciAddress) {
            this.acciAddress = acciAddress;
        }

        public void setAcciStatus(int acciStatus) {
            this.acciStatus = acciStatus;
        }

        public void setCustInsu(String custInsu) {
            this.custInsu = custInsu;
        }

        public void setAcciNumber(String acciNumber) {
            this.acciNumber = acciNumber;
        }

        public void setAcciType(String acciType) {
            this.acciType = acciType;
        }

        public void setStetsDate5(String stetsDate5) {
            this.stetsDate5 = stetsDate5;
        }

        public void setCarNo(String carNo) {
            this.carNo = carNo;
        }

        public void setStetsDate3(String stetsDate3) {
            this.stetsDate3 = stetsDate3;
        }

        public void setStetsDate4(String stetsDate4) {
            this.stetsDate4 = stetsDate4;
        }

        public void setStetsDate1(String stetsDate1) {
            this.stetsDate1 = stetsDate1;
        }

        public void setStetsDate2(String stetsDate2) {
            this.stetsDate2 = stetsDate2;
        }

        public void setOtherCarNum(String otherCarNum) {
            this.otherCarNum = otherCarNum;
        }

        public void setAcciStets(String acciStets) {
            this.acciStets = acciStets;
        }

        public void setAcciDecripse(String acciDecripse) {
            this.acciDecripse = acciDecripse;
        }

        public void setAcciResp(String acciResp) {
            this.acciResp = acciResp;
        }

        public String getAcciTime() {
            return acciTime;
        }

        public String getAcciAddress() {
            return acciAddress;
        }

        public int getAcciStatus() {
            return acciStatus;
        }

        public String getCustInsu() {
            return custInsu;
        }

        public String getAcciNumber() {
            return acciNumber;
        }

        public String getAcciType() {
            return acciType;
        }

        public String getStetsDate5() {
            return stetsDate5;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getStetsDate3() {
            return stetsDate3;
        }

        public String getStetsDate4() {
            return stetsDate4;
        }

        public String getStetsDate1() {
            return stetsDate1;
        }

        public String getStetsDate2() {
            return stetsDate2;
        }

        public String getOtherCarNum() {
            return otherCarNum;
        }

        public String getAcciStets() {
            return acciStets;
        }

        public String getAcciDecripse() {
            return acciDecripse;
        }

        public String getAcciResp() {
            return acciResp;
        }

        /**
         * Declared after the getters, yet field position has no effect on behaviour; sourceType
         * has the same plain get and set access as the other fields.
         */
        private String sourceType;

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }
    }
}
