package com.zalvafen.echo.util;

/**
 * The spellings a contact name is stored and searched by, from PinyinConverter:
 * [0] full spelling ("zhangsan"), [1] initials ("zs"), [2] full spelling with "~" after each
 * syllable ("zhang~san~"), [3] and [4] the T9 keys of [0] and [1] ("94264726", "97").
 * Names with several readings give each of them, comma-separated.
 */
public class PinyinHelper {
	private static final String T9 = "22233344455566677778889999";

	public static String[] getSpells(String name) {
		String marked = PinyinConverter.toPinyinFull(name);
		String full = marked.replace("~", "");
		String initials = PinyinConverter.toPinyinHeads(name);
		return new String[] { full, initials, marked, toT9(full), toT9(initials) };
	}

	public static String[] toSpells(String name) {
		return getSpells(name);
	}

	public static String[] getSpellArray(String name) {
		return getSpells(name);
	}

	/** Letters become their phone key digits; anything else stays as it is. */
	private static String toT9(String spell) {
		StringBuilder sb = new StringBuilder();
		for (char c : spell.toLowerCase().toCharArray()) {
			sb.append(c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c);
		}
		return sb.toString();
	}
}
