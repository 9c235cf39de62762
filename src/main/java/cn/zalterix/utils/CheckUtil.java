/*
 * Validates a mobile number string with a regular expression.
 */
package cn.zalterix.utils;

import android.text.TextUtils;

/**
 * 检验工具
 * 
 */
public class CheckUtil {
	/**
	 * 判断你输入的是否为合法的手机号码（共11位，第一位为1，第二位为3、5、7、8，其余为0到9）
	 * 
	 * @param mobiles
	 *            待匹配的字符串
	 * @return 如果为电话号码，返回true,反之，返回false
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() requires the whole string, so "13812345678" passes, "12812345678" fails on the
		// second digit, and 12 digits fail.
		String telRegex = "[1][3578]\\d{9}";

		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			return mobiles.matches(telRegex);
		}
	}
}
