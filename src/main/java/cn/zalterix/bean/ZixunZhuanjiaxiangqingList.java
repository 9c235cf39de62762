/*
 * Read-only holder for an expert's detail reply, with three levels. The reply has a code, a
 * message and one result, and that result holds the list of questions this expert has answered.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 专家详情的问答列表 fn=queryMechanicInfo
 */
public class ZixunZhuanjiaxiangqingList {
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
     * 专家详情
     */
    public static class ResultEntity {
        private List<QuelistEntity> quelist;

        /**
         * Stays null when the reply carries no list, so callers check it before iterating.
         */
        public List<QuelistEntity> getQuelist() {
            return quelist;
        }
    }

    /**
     * 专家回答过的问题
     */
    public static class QuelistEntity {
        /**
         * Each entry pairs the asker's question with this expert's own answer in anscontent.
         * ansNum counts every answer to the question, not only this expert's.
         */
        private int qid;
        /** 提问人头像 */
        private String url;
        /** 提问人 */
        private String name;
        private String brand;
        /** 问题 */
        private String content;
        /** 该专家的回答 */
        private String anscontent;
        private String date;
        /** 回答数 */
        private int ansNum;
        /** 图片地址，逗号分隔 */
        private String path;

        public int getQid() {
            return qid;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getBrand() {
            return brand;
        }

        public String getContent() {
            return content;
        }

        public String getAnscontent() {
            return anscontent;
        }

        public String getDate() {
            return date;
        }

        public int getAnsNum() {
            return ansNum;
        }

        public String getPath() {
            return path;
        }
    }
}
