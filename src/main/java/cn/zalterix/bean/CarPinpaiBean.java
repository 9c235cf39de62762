/*
 * Read-only holder for one level of the brand tree: a status code plus a list of nodes. Each node
 * carries an int number, a display name, a logo URL that may be empty, and an index letter.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 车品牌/车系/车型 fn=queryCarTreeChild
 */
public class CarPinpaiBean {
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
     * 一个节点
     */
    public static class ResultEntity {
        /** 节点编号，作为下一级的查询参数 */
        private int code;
        private String name;
        /** logo 地址，可为空串 */
        private String url;
        /** 索引字母 A-Z 或 # */
        private String word;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        /**
         * CarBrandSelectAdapter groups and indexes rows by the uppercased first character of this
         * string, so it must hold at least one character.
         */
        public String getWord() {
            return word;
        }
    }
}
