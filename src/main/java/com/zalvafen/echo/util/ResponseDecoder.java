package com.zalvafen.echo.util;

/**
 * 解密服务器返回中的 data 字段
 */
public class ResponseDecoder extends CipherUtil {
	public static String decode(String response, String key) {
		return encryptJsonData(response, key);
	}
}
