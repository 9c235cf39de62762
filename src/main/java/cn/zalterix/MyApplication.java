/*
 * Application subclass that starts push messaging and the crash handler when the process starts.
 * It offers a static accessor and a login flag that lives only in memory. It also has helpers that
 * read and write the token and user name through SharedPreUtil, and that read the app's own
 * version.
 */
package cn.zalterix;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

import cn.zalterix.crash.CrashHandler;
import cn.zalterix.utils.MD5Util;
import cn.zalterix.utils.SharedPreUtil;
import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * 单例模式获取唯一实例
     */
    public static MyApplication getInstance(Context context) {
        // The instance is cached on the first call. The cast relies on the application context
        // being this class.
        if (instance == null) {
            instance = (MyApplication) context.getApplicationContext();
        }
        return instance;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化 JPush
        JPushInterface.setDebugMode(true);
        // Push initialization and crash handler registration both run on every process start,
        // before any activity is created.
        JPushInterface.init(this);

        //初始化崩溃输出日志
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());


    }
    /**
     * Kept in memory only, so it goes back to false whenever the process restarts.
     */
    private boolean isLogin = false;


    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean _isLogin) {
        isLogin = _isLogin;
    }
    public String getToken() {
        String token =
                SharedPreUtil.getValue(getApplicationContext(), SharedPreUtil.USERINFO, "token");
        // If no token is stored, an MD5 of a random UUID is made and saved. Later calls then
        // return that same value until the stored entry changes.
        if (TextUtils.isEmpty(token)) {
            token = MD5Util.getMd5Value(UUID.randomUUID().toString());
            setToken(token);
        }
        return token;
    }

    public void setToken(String token) {
        // Empty or null tokens are ignored, so this method cannot clear a stored token.
        if (!TextUtils.isEmpty(token)) {
            SharedPreUtil.putValue(getApplicationContext(), SharedPreUtil.USERINFO, "token", token);
        }
    }
    public String getUserName() {
        return SharedPreUtil.getValue(getApplicationContext(), SharedPreUtil.USERINFO, "username");
    }


    /**
     * 获取当前本地apk的版本
     */
    public String getVersionCode() {

        String versionCode = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // Gives the integer versionCode as a string, or "0" if the package lookup fails.
            versionCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "0";
        }

        return versionCode;
    }

    public String getVersionName() {

        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // If the lookup fails, the empty string set above is returned.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

}
