/*
 * Read-only holder for the rescue-firm reply: a status code, a message and a list of firms. Each
 * firm has a title, an address, two phone strings, a vehicle count and a distance.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 救援企业 fn=queryRescueErecord
 */
public class HelpCompBean {
    /** 0 = 成功 */
    private int code;
    private String msg;
    private List<ResultEntity> result;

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
     * 一个救援企业
     */
    public static class ResultEntity {
        private String title;
        private String address;
        /** 服务电话 */
        private String sjfwrx;
        /** 全市救援服务电话 */
        private String qsjyfwdh;
        /** 救援车辆数 */
        private String jycls;
        /**
         * Distance is kept as the text the reply carries, and the unit is not fixed in this class.
         * The vehicle count above is also text.
         */
        private String distance;

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getSjfwrx() {
            return sjfwrx;
        }

        public String getQsjyfwdh() {
            return qsjyfwdh;
        }

        public String getJycls() {
            return jycls;
        }

        public String getDistance() {
            return distance;
        }
    }
}
