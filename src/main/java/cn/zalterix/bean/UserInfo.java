/*
 * Read-only holder for the login reply. Unlike the other replies in this package, code is a String
 * here, so success means comparing it with "0" as text rather than as an int.
 */
package cn.zalterix.bean;

/**
 * 登录返回 fn=LOGIN
 */
public class UserInfo {
    /** 字符串 "0" = 成功 */
    private String code;
    private String msg;
    private ResultEntity result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * 登录用户
     */
    public static class ResultEntity {
        private String username;
        /**
         * The token, avatar and nickname come straight from the reply; this class neither stores
         * nor checks them.
         */
        private String token;
        private String avatar;
        private String nickname;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
