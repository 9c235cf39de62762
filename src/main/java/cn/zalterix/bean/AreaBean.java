/*
 * Read-only holder for the area reply: an int status code and a list of areas, each an id string
 * with a display name. Nothing in the class sets these fields.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 区域列表 fn=queryArea
 */
public class AreaBean {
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
     * 区域，areaid "0" 为全市
     */
    public static class ResultEntity {
        private String areaid;
        private String name;

        public String getAreaid() {
            return areaid;
        }

        public String getName() {
            return name;
        }
    }
}
