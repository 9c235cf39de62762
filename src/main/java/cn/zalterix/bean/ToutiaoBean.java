/*
 * Read-only holder for the headline reply: a status code, a message and a list of items. Each item
 * has a title, a date, an image address that may be empty, and a detail page address.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 头条 fn=queryHeadline
 */
public class ToutiaoBean {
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
     * 一条头条
     */
    public static class ResultEntity {
        private String title;
        /**
         * The date is plain text as received, so it is shown as-is rather than parsed.
         */
        private String date;
        /** 图片地址，可为空串 */
        private String image;
        /** 详情页地址 */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
