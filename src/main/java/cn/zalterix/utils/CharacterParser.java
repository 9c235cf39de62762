/*
 * Converts the Chinese characters in a string to toneless lowercase pinyin, keeping all other
 * characters as they are. It uses one shared, lazily created pinyin4j output format.
 */
package cn.zalterix.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（用于车品牌的字母索引和搜索），非汉字原样保留
 */
public class CharacterParser {

	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the vowel ü as v, so for example 绿 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 把字符串中的汉字转成小写拼音（无声调、无分隔），例如 "奥迪A6" -> "aodiA6"
	 */
	public String getSelling(String chs) {
		try {
			// The empty separator joins syllables directly, and true keeps characters that have no
			// pinyin.
			return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
		} catch (Exception e) {
			// Any conversion error returns the input unchanged, so a failure gives back the
			// original text instead of an exception.
			return chs;
		}
	}
}
