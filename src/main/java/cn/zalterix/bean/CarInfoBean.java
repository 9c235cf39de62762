/*
 * Read-only holder for the car lookup reply: an int status code, a message string, and a single
 * result whose only field is the carNo string. Any field absent from the reply stays null.
 */
package cn.zalterix.bean;

/**
 * 扫描行驶证 fn=queryCarByUser
 */
public class CarInfoBean {
    /** 0 = 成功 */
    private int code;
    private String msg;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * 车辆
     */
    public static class ResultEntity {
        private String carNo;

        public String getCarNo() {
            return carNo;
        }
    }
}
