/*
 * Read-only holder for the question-category reply: a status code, a message and a list of
 * categories. Each category pairs an int aid with a display name.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 问题分类 fn=queryAskType
 */
public class ZiXunTypeBean {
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
     * 一个分类
     */
    public static class ResultEntity {
        /**
         * This aid is the same kind of category number that question entries carry in their own
         * aid field.
         */
        private int aid;
        private String name;

        public int getAid() {
            return aid;
        }

        public String getName() {
            return name;
        }
    }
}
