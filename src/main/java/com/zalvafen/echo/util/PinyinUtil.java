/*
 * Converts names to upper-case pinyin without tones using pinyin4j. Each character takes its first
 * reading, and any character with no reading is upper-cased and kept.
 */
package com.zalvafen.echo.util;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	/**
	 * A name whose conversion throws is skipped, so the result can be shorter than the input and
	 * positions no longer line up.
	 */
	public static List<String> toPinyinList(List<String> list) {
		List<String> finallist = new ArrayList<String>();
		for (String name : list) {
			try {
				finallist.add(toPinyin(name));
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		return finallist;
	}

	public static String toPinyin(String name) throws BadHanyuPinyinOutputFormatCombination {
		String pinyin = "";
		char[] namechar = name.toCharArray();
		for (int i = 0; i < namechar.length; i++) {
			// A new format is built for every character. Only the first reading p[0] of a
			// polyphonic character is used, readings are joined with no separator (e.g. "李a" gives
			// "LIA"), and ü is written as "U:".
			String[] p = PinyinHelper.toHanyuPinyinStringArray(namechar[i], createPinyinFormat());
			if (p != null && p.length > 0) {
				pinyin += p[0];
			} else {
				String name20 = Character.toString(namechar[i]).toUpperCase();
				pinyin += name20;
			}
		}

		return pinyin;
	}

	private static HanyuPinyinOutputFormat createPinyinFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
		return format;
	}

	/**
	 * Unlike toPinyin, it trims first, looks up only characters in U+4E00 to U+9FA5, and catches
	 * the format exception itself. On that exception it returns the pinyin built up to that point.
	 */
	public static String toPinyinTrimmed(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
		char[] namechar = name.trim().toCharArray();
		String pinyin = "";
		try {
			for (int i = 0; i < namechar.length; i++) {
				String name20 = Character.toString(namechar[i]);
				if (name20.matches("[\\u4E00-\\u9FA5]+")) {
					String[] p = PinyinHelper.toHanyuPinyinStringArray(namechar[i], format);
					pinyin += (p != null && p.length > 0) ? p[0] : name20.toUpperCase();
				} else {
					pinyin += name20.toUpperCase();
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pinyin;
	}

}
