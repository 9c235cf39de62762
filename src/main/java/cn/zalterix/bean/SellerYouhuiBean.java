/*
 * Read-only holder for the seller activity reply: a status code and a list of activities, each
 * with a title and the address of its page.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 商家优惠活动 fn=queryActivitys
 */
public class SellerYouhuiBean {
    /** 0 = 成功 */
    private int code;
    private List<ResultEntity> result;

    public int getCode() {
        return code;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * 一个活动
     */
    public static class ResultEntity {
        private String title;
        /** 活动页地址 */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
