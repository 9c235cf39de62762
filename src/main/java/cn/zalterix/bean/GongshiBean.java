/*
 * Read-only holder for the labour-hour reply: a status code, a message and a list of firms. Each
 * firm has a name, a level string and a unit price.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 工时查询 fn=queryHoursInfo
 */
public class GongshiBean {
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
     * 一个企业
     */
    public static class ResultEntity {
        /** 企业名称 */
        private String wxcname;
        /** "1" 一类 / "2" 二类 / "3" 三类 */
        private String level;
        /** 工时单价 */
        private String gsdj;

        public String getWxcname() {
            return wxcname;
        }

        public String getLevel() {
            return level;
        }

        /**
         * The unit price is held as text, so it must be parsed before any arithmetic.
         */
        public String getGsdj() {
            return gsdj;
        }
    }
}
