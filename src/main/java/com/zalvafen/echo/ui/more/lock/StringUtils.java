/*
 * String helpers: blank checks that treat null and whitespace-only text as empty, and substitution
 * of positional {n} placeholders.
 */
package com.zalvafen.echo.ui.more.lock;

public class StringUtils {

	public static boolean isNotEmpty(String str) {
		if (str != null && !"".equals(str.trim())) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String str) {
		return !isNotEmpty(str);
	}

	public static String format(String content, Object... args) {
		int i = 0;
		for (Object arg : args) {
			// Each argument replaces every {i} occurrence, so format("{0}-{1}", "a", 2) gives
			// "a-2".
			content = content.replace("{" + i + "}", arg.toString());
			i++;
		}
		return content;
	}
	
}
