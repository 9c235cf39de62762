/*
 * Read-only holder for a question list reply: a status code, a message and a list of questions.
 * Each question carries its asker, content, comma-separated image addresses, brand, date, status
 * text, answer count and up to three expert avatar addresses.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 问题列表 fn=queryQuestionsBody / queryQuestionsByType
 */
public class ZixunHomeBodyList {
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
         * The question id, used to look up one question's detail.
         */
        private int qid;
        /** 问题分类，0..7 */
        private int aid;
        /** 分类名 */
        private String aname;
        /** 提问人 */
        private String name;
        /** 提问人头像 */
        private String headurl;
        private String content;
        /** 图片地址，逗号分隔 */
        private String path;
        private String brand;
        private String date;
        /** "已解决" / "未解决" */
        private String stat;
        /** 回答数 */
        private int ansNum;
        /** 回答专家头像 */
        private String mecurl1;
        /**
         * There are three fixed avatar slots, so at most three answering experts' avatars travel
         * with a question, whatever ansNum says. Unused slots stay null.
         */
        private String mecurl2;
        private String mecurl3;

        public int getQid() {
            return qid;
        }

        public int getAid() {
            return aid;
        }

        public String getAname() {
            return aname;
        }

        public String getName() {
            return name;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getContent() {
            return content;
        }

        /**
         * Readers split this on commas; for example, "a.jpg,b.jpg" yields two image addresses.
         */
        public String getPath() {
            return path;
        }

        public String getBrand() {
            return brand;
        }

        public String getDate() {
            return date;
        }

        /**
         * The status is compared as display text, not as a flag.
         */
        public String getStat() {
            return stat;
        }

        public int getAnsNum() {
            return ansNum;
        }

        public String getMecurl1() {
            return mecurl1;
        }

        public String getMecurl2() {
            return mecurl2;
        }

        public String getMecurl3() {
            return mecurl3;
        }
    }
}
