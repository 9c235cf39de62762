/*
 * Declares the custom permission name used for push messaging.
 */
package cn.zalterix;

public final class Manifest {
    public static final class permission {
        /**
         * 极光推送
         */
        public static final String JPUSH_MESSAGE="cn.zalterix.permission.JPUSH_MESSAGE";

    }
}
