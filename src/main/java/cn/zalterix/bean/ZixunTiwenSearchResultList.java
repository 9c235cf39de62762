/*
 * Read-only holder for the question search reply: a status code, a message and a list of matches.
 * Each match has an id, content, brand, date, status text and comma-separated image addresses.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 问题搜索 fn=queryFuzzyQue
 */
public class ZixunTiwenSearchResultList {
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
     * 一个问题
     */
    public static class ResultEntity {
        /**
         * The id, kept so that a match can lead on to that question's detail.
         */
        private int qid;
        private String content;
        private String brand;
        private String date;
        private String stat;
        /** 图片地址，逗号分隔 */
        private String path;

        public int getQid() {
            return qid;
        }

        public String getContent() {
            return content;
        }

        public String getBrand() {
            return brand;
        }

        public String getDate() {
            return date;
        }

        public String getStat() {
            return stat;
        }

        public String getPath() {
            return path;
        }
    }
}
