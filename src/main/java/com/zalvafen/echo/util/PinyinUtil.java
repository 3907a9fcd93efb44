package com.zalvafen.echo.util;

import java.util.ArrayList;
import java.util.List;

public class PinyinUtil {

	public static List<String> toPinyinList(List<String> list) {
		List<String> finallist = new ArrayList<String>();
		for (String name : list) {
			try {
				finallist.add(toPinyin(name));
			} catch (b.a.a.a.a.a_2 e) {
				e.printStackTrace();
			}
		}
		return finallist;
	}

	public static String toPinyin(String name) throws b.a.a.a.a.a_2 {
		String pinyin = "";
		char[] namechar = name.toCharArray();
		for (int i = 0; i < namechar.length; i++) {
			String[] p = b.a.a.e.a(namechar[i], createPinyinFormat());
			if (p != null) {
				pinyin += p[0];
			} else {
				String name20 = Character.toString(namechar[i]).toUpperCase();
				pinyin += name20;
			}
		}

		return pinyin;
	}

	private static b.a.a.a.b_2 createPinyinFormat() {
		b.a.a.a.b_2 format = new b.a.a.a.b_2();
		format.a(b.a.a.a.a_2.a);
		format.a(b.a.a.a.c_2.b);
		format.a(b.a.a.a.d.a);
		return format;
	}

	public static String toPinyinTrimmed(String name) {
		b.a.a.a.b_2 format = new b.a.a.a.b_2();
		format.a(b.a.a.a.a_2.a);
		format.a(b.a.a.a.c_2.b);
		format.a(b.a.a.a.d.a);
		char[] namechar = name.trim().toCharArray();
		String pinyin = "";
		try {
			for (int i = 0; i < namechar.length; i++) {
				String name20 = Character.toString(namechar[i]);
				if (name20.matches("[\\u4E00-\\u9FA5]+")) {
					String[] p = b.a.a.e.a(namechar[i], format);
					pinyin += p[0];
				} else {
					pinyin += name20.toUpperCase();
				}
			}
		} catch (b.a.a.a.a.a_2 e) {
			e.printStackTrace();
		}
		return pinyin;
	}

}
