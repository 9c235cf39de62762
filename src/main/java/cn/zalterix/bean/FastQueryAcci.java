/*
 * Holds a response of code, message and a list of flat records whose nineteen fields are all
 * String, so any dates, numbers or flags in them stay as text. Both the outer class and the nested
 * record implement Serializable, so a whole instance, list included, can go through Java object
 * serialization, provided the List given to setResult is itself serializable, such as
 * java.util.ArrayList. Neither declares serialVersionUID, so the JVM derives one from the class
 * shape, and adding or removing a field makes reading earlier serialized forms fail with
 * InvalidClassException.
 */
package cn.zalterix.bean;

import java.io.Serializable;
import java.util.List;

public class FastQueryAcci implements Serializable {

    private int code;
    private String msg;
    /**
     * Written as part of this object during serialization; a non-serializable List implementation
     * causes NotSerializableException at write time, while a null list is simply written as null.
     */
    private List<ResultEntity> result;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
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
     * Must stay Serializable because the outer class holds these records in its list, so
     * serializing a FastQueryAcci with a non-empty result writes each entry too.
     */
    public static class ResultEntity implements Serializable {
        private String acciAddr;
        private String drivNo;
        private String vehiNo;
        private String acciWeat;
        private String transactor;
        private String acciDate;
        private String vehiType;
        private String custInsu;
        private String impactLocation;
        private String duty;
        private String dingsun;
        /**
         * Like every field here it is a String, so no numeric format is enforced; "007" and "7"
         * stay distinct values.
         */
        private String acciId;
        private String repNo;
        private String acciPath;
        private String theirPlants;
        private String insuNo;
        private String otherNo;
        /**
         * Stored unchecked; setUrl does no parsing or format validation.
         */
        private String url;
        private String isFixedDuty;

        public void setTheirPlants(String theirPlants) {
            this.theirPlants = theirPlants;
        }

        public void setAcciAddr(String acciAddr) {
            this.acciAddr = acciAddr;
        }

        public void setDrivNo(String drivNo) {
            this.drivNo = drivNo;
        }

        public void setAcciWeat(String acciWeat) {
            this.acciWeat = acciWeat;
        }

        public void setTransactor(String transactor) {
            this.transactor = transactor;
        }

        public void setCustInsu(String custInsu) {
            this.custInsu = custInsu;
        }

        public void setAcciDate(String acciDate) {
            this.acciDate = acciDate;
        }

        public void setImpactLocation(String impactLocation) {
            this.impactLocation = impactLocation;
        }

        public void setRepNo(String repNo) {
            this.repNo = repNo;
        }

        public void setOtherNo(String otherNo) {
            this.otherNo = otherNo;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Text rather than boolean, so whatever token arrives is kept as is and callers compare
         * strings, not truth values.
         */
        public void setIsFixedDuty(String isFixedDuty) {
            this.isFixedDuty = isFixedDuty;
        }

        public void setInsuNo(String insuNo) {
            this.insuNo = insuNo;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public void setDingsun(String dingsun) {
            this.dingsun = dingsun;
        }

        public void setVehiType(String vehiType) {
            this.vehiType = vehiType;
        }

        public void setAcciId(String acciId) {
            this.acciId = acciId;
        }

        public void setVehiNo(String vehiNo) {
            this.vehiNo = vehiNo;
        }

        public void setAcciPath(String acciPath) {
            this.acciPath = acciPath;
        }

        public String getTheirPlants() {
            return theirPlants;
        }

        public String getAcciAddr() {
            return acciAddr;
        }

        public String getDrivNo() {
            return drivNo;
        }

        public String getAcciWeat() {
            return acciWeat;
        }

        public String getTransactor() {
            return transactor;
        }

        public String getCustInsu() {
            return custInsu;
        }

        public String getAcciDate() {
            return acciDate;
        }

        public String getImpactLocation() {
            return impactLocation;
        }

        public String getRepNo() {
            return repNo;
        }

        public String getOtherNo() {
            return otherNo;
        }

        public String getUrl() {
            return url;
        }

        public String getIsFixedDuty() {
            return isFixedDuty;
        }

        public String getInsuNo() {
            return insuNo;
        }

        public String getDuty() {
            return duty;
        }

        public String getDingsun() {
            return dingsun;
        }

        public String getVehiType() {
            return vehiType;
        }

        public String getAcciId() {
            return acciId;
        }

        public String getVehiNo() {
            return vehiNo;
        }

        public String getAcciPath() {
            return acciPath;
        }
    }
}
