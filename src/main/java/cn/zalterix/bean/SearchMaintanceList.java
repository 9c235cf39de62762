/*
 * Read-only holder for the firm search reply: a status code and a list of firms. Only the entry
 * type is Serializable, so single entries can travel in Intent extras while the outer reply
 * cannot.
 */
package cn.zalterix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索企业 fn=queryFuzzyMer
 */
public class SearchMaintanceList {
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
     * 一个企业，通过 Intent 传递
     */
    public static class ResultEntity implements Serializable {
        /**
         * The int id and the String fields are all serializable, which lets the whole entry pass
         * through an Intent.
         */
        private int mid;
        private String title;
        /** "1"/"2"/"3" */
        private String type;
        /** 好评率 */
        private String rate;

        public int getMid() {
            return mid;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getRate() {
            return rate;
        }
    }
}
