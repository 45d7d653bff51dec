/*
 * Turns Chinese characters into lowercase, toneless pinyin with ü written as v, and copies every
 * other character unchanged. A lazily created singleton holds the output format, built once in the
 * constructor, and getPinyin converts the text one char at a time.
 */
package com.pelvedor.gzq.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），其他字符原样保留。由 pinyin4j 完成转换。
 */
public class PinyinHelper {
	/**
	 * Created by the first getInstance call and shared after that.
	 */
	private static PinyinHelper instance;
	private HanyuPinyinOutputFormat format;

	private PinyinHelper() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * synchronized so two threads cannot each create an instance.
	 */
	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	/**
	 * 例如 "北京" 得到 "beijing"；多音字取第一个读音
	 */
	public String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		// A null text throws; an empty one gives "".
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j returns null for a char with no reading, such as a Latin letter or a
				// digit, so that char is copied as is.
				pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If the format is rejected, pinyins stays null and c is copied unchanged.
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
