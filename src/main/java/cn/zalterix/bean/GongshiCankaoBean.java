/*
 * Read-only holder for the price-reference reply, with two levels. The reply lists groups that
 * each have a title and a price, and each group holds its own list of items, also with a title and
 * a price.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 价格参考 fn=queryWorkPriceInfo
 */
public class GongshiCankaoBean {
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
     * 一组项目
     */
    public static class ResultEntity {
        private String title;
        private String price;
        private List<CustListEntity> custList;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Stays null unless the reply includes the list, so readers should check it before
         * iterating.
         */
        public List<CustListEntity> getCustList() {
            return custList;
        }
    }

    /**
     * 组内一个项目
     */
    public static class CustListEntity {
        private String title;
        /**
         * Both prices are strings, so any sum or comparison needs parsing first.
         */
        private String price;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }
}
