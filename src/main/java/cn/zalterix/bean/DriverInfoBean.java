/*
 * Holds one response made of a numeric code, a message and a single nested result record of five
 * text fields, with no logic beyond plain getters and setters. Nothing is checked or defaulted, so
 * code stays 0 and msg and result stay null until their setters run.
 */
package cn.zalterix.bean;

public class DriverInfoBean {
    private int code;
    private String msg;
    /**
     * Null until setResult is called, so a read such as getResult().getUserName() needs a null
     * check on the result first.
     */
    private ResultEntity result;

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
     * Static, so it can be created with new DriverInfoBean.ResultEntity() without an enclosing
     * DriverInfoBean; every field stays null until set.
     */
    public static class ResultEntity {
        private String driverType;
        private String time;
        private String licenseCode;
        private String userName;
        private String sfz;

        public void setDriverType(String driverType) {
            this.driverType = driverType;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setLicenseCode(String licenseCode) {
            this.licenseCode = licenseCode;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setSfz(String sfz) {
            this.sfz = sfz;
        }

        public String getDriverType() {
            return driverType;
        }

        public String getTime() {
            return time;
        }

        public String getLicenseCode() {
            return licenseCode;
        }

        public String getUserName() {
            return userName;
        }

        public String getSfz() {
            return sfz;
        }
    }
}
