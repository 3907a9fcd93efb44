/*
 * Wraps javax.crypto DES and DESede with string keys and adds helpers for API payloads. encrypt
 * and decrypt choose the key length from the algorithm name (8 for DES, 24 for DESede) and cut
 * longer keys down to it. On a short key or any failure they return null instead of throwing.
 * encryptData and encryptJsonData act only when the app's version code reaches
 * ServerConfig.MIN_VERSION_CODE and use ApiRequest.defaultKey when the key is null. encryptData
 * Base64-encodes DESede output, while encryptJsonData swaps the quoted "data" field for the result
 * of ApiRequest.decryptWithBase64Key.
 */
package com.zalvafen.echo.util;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.network.ApiRequest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class CipherUtil {
	/** 算法名称 */
	private static final String CIPHER_ALGORITHM_SINGLE = "DES";
	/** 算法名称 */
	private static final String CIPHER_ALGORITHM_TRIPLE = "DESede";
	private static final int KEY_SINGLE_LENGTH = 8;
	private static final int KEY_TRIPLE_LENGTH = 24;

	/**
	 * 加密
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            加密内容
	 * @param algorithm
	 *            算法名称
	 * @return 加密后的内容
	 */
	public static byte[] encrypt(String key, byte[] src, String algorithm) {
		// For an algorithm name other than the two constants, keyLength stays 0 and the key is cut
		// to zero characters. SecretKeySpec rejects that, so the call ends in the generic catch
		// and returns null.
		int keyLength = 0;
		if (algorithm.equals(CIPHER_ALGORITHM_SINGLE)) {
			keyLength = KEY_SINGLE_LENGTH;
		} else if (algorithm.equals(CIPHER_ALGORITHM_TRIPLE)) {
			keyLength = KEY_TRIPLE_LENGTH;
		}
		byte[] clearByte = null;
		SecretKey deskey = null;
		// Keys shorter than the required length give null; longer ones keep only their leading
		// characters, e.g. a 30-character DESede key uses characters 0 to 23. key.getBytes() uses
		// the platform charset, so multi-byte characters produce more bytes than characters.
		if (key.length() < keyLength) {
			return clearByte;
		}

		if (key.length() != keyLength) {
			key = key.substring(0, keyLength);
		}

		try {
			/** 生成密钥 */
			deskey = new SecretKeySpec(key.getBytes(), algorithm);
			/** 实例化Cipher */
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			Logger2.log("msg", "加密：src：" + src);
			clearByte = cipher.doFinal(src);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger2.log("msg", "java.security.NoSuchAlgorithmException", e);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Logger2.log("msg", "NoSuchPaddingException", e);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.log("msg", "Exception", e);
		}
		return clearByte;
	}

	/**
	 * 解密
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            加密内容
	 * @param algorithm
	 *            算法名称
	 * @return 解密后的内容
	 */
	public static byte[] decrypt(String key, byte[] src, String algorithm) {
		// Same key-length rules as encrypt; a wrong key or corrupt input makes doFinal throw,
		// which is only printed, and null is returned.
		int keyLength = 0;
		if (algorithm.equals(CIPHER_ALGORITHM_SINGLE)) {
			keyLength = KEY_SINGLE_LENGTH;
		} else if (algorithm.equals(CIPHER_ALGORITHM_TRIPLE)) {
			keyLength = KEY_TRIPLE_LENGTH;
		}
		byte[] clearByte = null;
		SecretKey deskey = null;
		if (key.length() < keyLength) {
			return clearByte;
		}
		if (key.length() != keyLength) {
			key = key.substring(0, keyLength);
		}
		try {
			/** 生成密钥 */
			deskey = new SecretKeySpec(key.getBytes(), algorithm);
			/** 实例化Cipher */
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, deskey);
			clearByte = cipher.doFinal(src);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clearByte;
	}

	/**
	 * Each byte is masked to 0-255, padded to two hex digits and joined with colons, then
	 * upper-cased: {0x0A, (byte) 0xFF} becomes "0A:FF".
	 */
	public static String bytesToHex(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			result = result + ((Integer.toHexString(0xFF & b[i]).length() == 1) ? ("0" + Integer.toHexString(0xFF & b[i]))
					: (Integer.toHexString(0xFF & b[i])));
			if (i < b.length - 1) {
				result += ":";
			}
		}
		return result.toUpperCase();
	}

	/**
	 * 3des加密解密测试
	 */
	public static void main(String[] args) {
		String keyStrDes = new String("11111111");
		String keyStr3Des = new String("555555511111111111111111");
		String test = "9809f444444441231231xxxxxsssssssss";
		System.out.println("加密前的字符串:" + test);
		byte[] keyBDes = CipherUtil.encrypt(keyStrDes, test.getBytes(), CipherUtil.CIPHER_ALGORITHM_SINGLE);
		System.out.println("DES加密后的字符串:" + new String(keyBDes));
		String base64KeyStr = Base64Codec.encode(keyBDes);
		System.out.println("base64加密后的字符串:" + base64KeyStr);
		byte[] base64Bytes = Base64Codec.decode(base64KeyStr);
		System.out.println("base64解密的字符串:" + new String(base64Bytes));
		byte[] clearByte = CipherUtil.decrypt(keyStrDes, base64Bytes, CipherUtil.CIPHER_ALGORITHM_SINGLE);
		System.out.println("DES解密后的字符串:" + new String(clearByte));

		System.out.println("-------------------------------------");
		byte[] keyB3Des = CipherUtil.encrypt(keyStr3Des, test.getBytes(), CipherUtil.CIPHER_ALGORITHM_TRIPLE);
		System.out.println("3DES加密后的字符串:" + new String(keyB3Des));
		String base64KeyStr3Des = Base64Codec.encode(keyB3Des);
		System.out.println("base64加密后的字符串:" + base64KeyStr3Des);
		byte[] base64Bytes3Des = Base64Codec.decode(base64KeyStr3Des);
		System.out.println("base64解密的字符串:" + new String(base64Bytes3Des));
		byte[] clearByte3Des = CipherUtil.decrypt(keyStr3Des, base64Bytes3Des, CipherUtil.CIPHER_ALGORITHM_TRIPLE);
		System.out.println("3DES解密后的字符串:" + new String(clearByte3Des));

	}

	/**
	 * 根据秘钥序号返回所对应的加密算法
	 * 
	 * @param keyIndex
	 * @return
	 */
	public static String algorithmForKey(String keyIndex) {
		// An index divisible by 4 (0, 4, 8, -4) maps to DES and any other to DESede, e.g. "6"
		// gives DESede; non-numeric text throws NumberFormatException.
		int index = Integer.parseInt(keyIndex);
		String algorithm = "";
		if (index % 4 == 0) {
			algorithm = CipherUtil.CIPHER_ALGORITHM_SINGLE;
		} else {
			algorithm = CipherUtil.CIPHER_ALGORITHM_TRIPLE;
		}
		return algorithm;
	}

	public static String encryptJsonData(String result, String key) {
		// Below the minimum version code the string is returned unchanged.
		if (Integer.parseInt(DebugLog.getVersionCode(MyApplication.getInstance())) >= ServerConfig.MIN_VERSION_CODE) {
			if (key == null) {
				key = ApiRequest.defaultKey;
			}
			try {
				JSONObject dataJSON = new JSONObject(result);
				if (dataJSON.has("data")) {
					String data = dataJSON.getString("data");
					String finalData = ApiRequest.decryptWithBase64Key(key, data, CipherUtil.CIPHER_ALGORITHM_TRIPLE);
					Logger2.log("msg", "替换前内容：" + result);
					// String.replace swaps every occurrence of the quoted text anywhere in the raw
					// string and drops the quotes, so finalData is spliced in as raw JSON. An
					// exception before this line leaves result as it was.
					result = result.replace("\"" + data + "\"", finalData);
					Logger2.log("msg", "替换后内容：" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.log("msg", "Exception", e);
			}
		}
		return result;
	}

	/**
	 * Keeps the first finalData.length() - data.length() characters and appends data, e.g.
	 * ("abcdef", "XY") gives "abcdXY"; a data longer than finalData throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String replaceSuffix(String finalData, String data) {
		String prefix = finalData.substring(0, finalData.length() - data.length());
		return prefix + data;
	}

	public static String encryptData(String data, String key) {
		if (Integer.parseInt(DebugLog.getVersionCode(MyApplication.getInstance())) >= ServerConfig.MIN_VERSION_CODE) {
			if (key == null) {
				key = ApiRequest.defaultKey;
			}
			byte[] encrypeResult = null;
			try {
				Logger2.log("msg", "加密前data：" + data);
				byte[] srcBytes = data.getBytes("utf-8");
				encrypeResult = CipherUtil.encrypt(key, srcBytes, CipherUtil.CIPHER_ALGORITHM_TRIPLE);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// encrypt returns null on failure, and that value is passed to Base64Codec.encode
			// unchanged.
			data = Base64Codec.encode(encrypeResult);
			Logger2.log("msg", "加密后data：" + data);
		}
		return data;
	}
}
