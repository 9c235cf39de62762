/*
 * Static helpers store, read and wipe string values in app-private SharedPreferences files. The
 * constants give the file name (config) or the key to pass, so callers pair a file constant such
 * as ACCIINFO with key constants such as ACCIKEYTIME. Each write opens its file by name, edits it
 * and commits at once. Reads give an empty string when the key is absent.
 */
package cn.zalterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
	
	//----------------------------------------------------------------------------------
	/**
	 * app信息
	 */
	public static String APPINFO = "appinfo";
	/**
	 * 用户信息
	 */
	public static String USERINFO = "userinfo";
	/**
	 * 车辆信息
	 */
	public static String CARINFO = "carinfo";
	/**
	 * 城市信息
	 */
	public static String CITYINFO = "cityinfo";
	/**
	 * 版本信息
	 */
	public static String VERSIONINFO = "versioninfo";
	/**
	 * 设置
	 */
	public static String SETTING = "setting";
	public static String SETTUISONGKEY = "istuisong";
	
	//----------------------------------------------------------------------------------
	/**
	 * 存储事故信息
	 */
	public static String ACCIINFO = "acciinfo";
	/**
	 * 上一页传递的图片路径
	 */
	public static String ACCIKEYPHOTOURL = "acciurl";
	/**
	 * 事故的类型
	 */
	public static String ACCIKEYTYPE = "type";
	/**
	 * 责任
	 */
	public static String ACCIKEYZEREN = "zeren";
    /**
     * 责任对应的序号
     */
    public static String ACCIKEYZERENINDEX = "zerenindex";
	/**
	 * 时间
	 */
	public static String ACCIKEYTIME = "accitime";
	/**
	 * 地址
	 */
	public static String ACCIKEYADDRESS = "acciaddress";
	/**
	 * 经纬度
	 */
	public static String ACCIKEYLATLON = "accilatlon";
	/**
	 * 用户说内容
	 */
	public static String ACCIKEYSAYCONTENT = "saycontent";
	
	/**
	 * 事故当事人姓名
	 */
	public static String ACCI_KEY_NAME = "name";
	/**
	 * 事故当事人证件
	 */
	public static String ACCI_KEY_JIASHIZHENG = "jiashizhenghao";
	/**
	 * 事故当事人电话
	 */
	public static String ACCI_KEY_PHONE = "phone";
	/**
	 * 事故当事人证件照片
	 */
	public static String ACCI_KEY_ZHENGJIANURL = "idurl";
	
	/**
	 * 事故车辆五险一金 -- 车牌号
	 */
	public static String ACCI_FIVE_KEY_CARNO = "mycarno";
	/**
	 * 事故车辆五险一金 -- 车辆类型
	 */
	public static String ACCI_FIVE_KEY_CARTYPE = "cartype";
	/**
	 * 事故车辆五险一金 -- 车辆号牌类型
	 */
	public static String ACCI_FIVE_KEY_CARNOTYPE = "carnotype";
	/**
	 * 事故车辆五险一金 -- 是否保险
	 */
	public static String ACCI_FIVE_KEY_BAOXIAN = "baoxian";
	/**
	 * 事故车辆五险一金 -- 车辆照片
	 */
	public static String ACCI_FIVE_KEY_CARURL = "fivecarurl";
	/**
	 * 事故车辆五险一金 -- 碰撞部位
	 */
	public static String ACCI_FIVE_KEY_PENGZHUANGBUWEI = "peizhuang";
	/**
	 * 事故车辆五险一金 -- 其它车辆车牌号
	 */
	public static String ACCI_FIVE_KEY_OTHERCARNUM = "othercarnum";
	
	//----------------------------------------------------------------------------------

	/**
	 * 存储
	 * 
	 * @param context
	 * @param config
	 * @param key
	 * @param value
	 */
	public static void putValue(Context context, String config, String key, String value) {
		// The config string picks the preference file, and MODE_PRIVATE limits it to this app; a
		// file that does not exist yet is created on the first write.
		SharedPreferences settings = context.getSharedPreferences(config, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is persisted by the time putValue returns; its
		// boolean result is ignored.
		editor.commit();
	}

	/**
	 * 获取
	 * 
	 * @param context
	 * @param config
	 * @param key
	 * @return
	 */
	public static String getValue(Context context, String config, String key) {
		SharedPreferences settings = context.getSharedPreferences(config, Context.MODE_PRIVATE);
		// An absent key yields an empty string rather than null, so callers cannot tell a missing
		// value from one stored as empty; a non-string value under the key makes getString throw
		// ClassCastException.
		return settings.getString(key, "");
	}

	/**
	 * 清理
	 * 
	 * @param context
	 * @param config
	 */
	public static void clear(Context context, String config) {
		SharedPreferences settings = context.getSharedPreferences(config, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// This removes every key in the named file only, leaving other config files untouched;
		// commit then persists the emptied file.
		editor.clear();
		editor.commit();
	}
}
