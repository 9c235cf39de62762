/*
 * Read-only holder for the version reply: a status code and one result carrying the latest version
 * and its package download address.
 */
package cn.zalterix.bean;

/**
 * 版本检查 fn=queryVersion
 */
public class UpdateVersion {
    /** 0 = 成功 */
    private int code;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * 最新版本
     */
    public static class ResultEntity {
        /** versionCode 数字文本 */
        private String version;
        /** 安装包下载地址 */
        private String url;

        /**
         * The version is text holding a versionCode number, so it must be parsed to an int before
         * it is compared with the installed version.
         */
        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
