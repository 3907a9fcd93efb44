/*
 * Holds the server base URL and the request paths that are appended to it. baseUrl starts as the
 * built-in default. The first time getInstance builds the singleton, the trimmed text of the
 * APP_DIR file on mounted external storage can replace it. baseUrl is static, so buildUrl and
 * getBaseUrl then return the override. The flags and MIN_VERSION_CODE are compile-time constants;
 * CipherUtil compares the app's version code with MIN_VERSION_CODE to decide whether to encrypt.
 */
package com.zalvafen.echo.util;

import android.content.Context;
import android.text.TextUtils;

public class ServerConfig {
	private ServerConfig(Context context) {
		SdCardStorage sdCardStorage = new SdCardStorage(context);
		// 存储卡上的配置文件可覆盖服务器地址
		if (sdCardStorage.isSdCardMounted()) {
			String url = sdCardStorage.readSdCardFile(SdCardStorage.APP_DIR);
			// Whitespace-only content keeps the default. Otherwise the whole trimmed file,
			// including any inner line breaks, becomes the base URL.
			if (!TextUtils.isEmpty(url) && url.trim().length() > 0) {
				baseUrl = url.trim();
			}
		}
	}

	private static ServerConfig instance = null;

	/**
	 * Synchronized so that only one instance is built; the context passed on later calls is
	 * ignored.
	 */
	public static final synchronized ServerConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ServerConfig(context);
		}
		return instance;
	}

	public static final boolean MOCK_MODE = false;
	public static final boolean DEBUG_MODE = false;
	// 最小版本码
	public static final int MIN_VERSION_CODE = 140;
	public static final boolean TEST_MODE = false;

	public static final String PATH_AUTHEN_QUERY = "/authen/query";
	public static final String PATH_VICE_NUMBER_PAY_VALIDATE = "/api/vicenumber/payvalidate";
	public static final String PATH_REGISTER_CLIENT = "/register/client";
	public static final String PATH_VALIDATE_GET_CODE = "/api/validate/getcode";
	public static final String PATH_VALIDATE_OPEN = "/api/validate/open";
	public static final String PATH_VALIDATE_CODE = "/api/validate/validatecode";
	public static final String PATH_PROVINCE = "/api/province";
	public static final String PATH_VICE_INVITE_JUDGE = "/api/viceinvite/judge";
	public static final String PATH_VICE_NUMBER_SOURCE = "/api/vicenumber/source";
	public static final String PATH_PACKAGES_LIST = "/api/packages";
	public static final String PATH_VICE_NUMBER_QUERY2 = "/api/vicenumber/query2";
	public static final String PATH_VICE_NUMBER_CREATE = "/api/vicenumber/create";
	public static final String PATH_VICE_NUMBER_QUERY1 = "/api/vicenumber/query1";
	public static final String PATH_CENTER_BIND_UNBIND = "/api/center/bindunbind";
	public static final String PATH_CONTACTS = "/api/contacts";
	public static final String PATH_VICE_NUMBER_QUERY3 = "/api/vicenumber/query3";
	public static final String PATH_RECHARGE_RECORDS = "/api/recharge/records";
	public static final String PATH_CALL_RECORDS = "/api/call/records";
	public static final String PATH_CENTER_GET_RULE_INFO = "/api/center/getruleinfo";
	public static final String PATH_CENTER_DEL_DEVICE_INFO = "/api/center/delviceinfo";
	public static final String PATH_VICE_NUMBER_UPDATE_STATUS = "/api/vicenumber/updatestatus";

	// 反馈：创建
	public static final String PATH_FEEDBACK_CREATE = "/api/feedback/create";
	// 反馈：查询
	public static final String PATH_FEEDBACK_QUERY = "/api/feedback/query";

	/**
	 * Same value as PATH_PACKAGES_LIST, just as PATH_CENTER_BIND_UNBIND_V2 repeats
	 * PATH_CENTER_BIND_UNBIND.
	 */
	public static final String PATH_PACKAGES = "/api/packages";
	public static final String PATH_TOKEN = "/api/token";
	// 购买前验证
	public static final String PATH_PACKAGES_BEFORE_BUY = "/api/packages/beforebuy";
	public static final String PATH_CENTER_BIND_UNBIND_V2 = "/api/center/bindunbind";
	public static final String PATH_MESSAGE = "/api/message";
	public static final String PATH_CENTER_CALL = "/api/center/call";
	public static final String PATH_CTSMS = "/api/center/ctsms";
	public static final String PATH_PUSH_CLIENT_ID = "/api/push/clientid";

	public static final String PATH_RECORD_SMS_OUT = "/api/record/smsout";
	public static final String PATH_RECORD_SMS_IN = "/api/record/smsin";
	public static final String PATH_CENTER_GET_BW_LIST = "/api/center/getBWlist";
	public static final String PATH_CENTER_UPDATE_BW_LIST = "/api/center/updateBWlist";
	public static final String PATH_CENTER_UPDATE_BR = "/api/center/updateBR";
	public static final String PATH_AUTHEN_SUBMIT = "/authen/submit";

	/**
	 * Default that stays in use unless the constructor reads a non-empty storage file.
	 */
	private static String baseUrl = "http://server.example:8089/echoproj";

	/**
	 * path is appended as given, so it must start with a slash, e.g. buildUrl(PATH_TOKEN) gives
	 * the base URL followed by "/api/token"; the full URL is also logged.
	 */
	public String buildUrl(String path) {
		Logger2.log("msg", "baseUrl:" + baseUrl + ",getRequestUrl:" + baseUrl + path);
		return baseUrl + path;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
