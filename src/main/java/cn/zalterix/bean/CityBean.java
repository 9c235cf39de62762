/*
 * Read-only holder for the city reply: a status code and a list of cities, each with an id string,
 * a name and a type string. CityAdapter reads only the names.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * 城市列表 fn=queryCity
 */
public class CityBean {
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
     * 城市
     */
    public static class ResultEntity {
        /** 城市编码，如 "320100" */
        private String cityid;
        private String name;
        private String type;

        /**
         * The code is kept as text rather than a number, so it is compared and passed on as a
         * string.
         */
        public String getCityid() {
            return cityid;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
