/*
 * Holds the server endpoints as compile-time String constants, each built by appending a path to
 * BASE_URL. Because they are static final constants, the compiler inlines their values into
 * calling classes, so a change to BASE_URL reaches callers only when those are recompiled too.
 */
package com.zalvafen.echo.network;

public class Urls {
	/**
	 * Every other constant depends on this value; it has no trailing slash because each appended
	 * path starts with one.
	 */
	public static final String BASE_URL = "http://test.server.example:8089/echoproj";

	public static final String TOKEN_URL = BASE_URL+"/api/token";
	public static final String BEFORE_BUY_URL = BASE_URL+"/api/packages/beforebuy";
	public static final String FEEDBACK_CREATE_URL = BASE_URL+"/api/feedback/create";
	public static final String CALL_CENTER_URL = BASE_URL+"/api/center/call";
	public static final String CTSMS_URL = BASE_URL+"/api/center/ctsms";
	public static final String VICE_NUMBER_PAY_VALIDATE_URL = BASE_URL+"/api/vicenumber/payvalidate";
	/**
	 * Unlike the other endpoints, this path sits directly under the context root rather than under
	 * /api.
	 */
	public static final String REGISTER_CLIENT_URL = BASE_URL+"/register/client";
	public static final String GET_CODE_URL = BASE_URL+"/api/validate/getcode";
	public static final String VALIDATE_OPEN_URL = BASE_URL+"/api/validate/open";
	public static final String VALIDATE_CODE_URL = BASE_URL+"/api/validate/validatecode";
	public static final String VICE_INVITE_JUDGE_URL = BASE_URL+"/api/viceinvite/judge";
	public static final String PROVINCE_URL = BASE_URL+"/api/province";
	public static final String VICE_NUMBER_SOURCE_URL = BASE_URL+"/api/vicenumber/source";
	public static final String PACKAGES_URL = BASE_URL+"/api/packages";
	public static final String VICE_NUMBER_QUERY1_URL = BASE_URL+"/api/vicenumber/query1";
	public static final String VICE_NUMBER_QUERY2_URL = BASE_URL+"/api/vicenumber/query2";
	public static final String VICE_NUMBER_QUERY3_URL = BASE_URL+"/api/vicenumber/query3";
	public static final String VICE_NUMBER_CREATE_URL = BASE_URL+"/api/vicenumber/create";
	public static final String BIND_UNBIND_URL = BASE_URL+"/api/center/bindunbind";
	public static final String CONTACTS_URL = BASE_URL+"/api/contacts";
	public static final String RECHARGE_RECORDS_URL = BASE_URL+"/api/recharge/records";
	public static final String CALL_RECORDS_URL = BASE_URL+"/api/call/records";
	public static final String RULE_INFO_URL = BASE_URL+"/api/center/getruleinfo";
	public static final String DEVICE_INFO_DELETE_URL = BASE_URL+"/api/center/delviceinfo";
	public static final String VICE_NUMBER_UPDATE_STATUS_URL = BASE_URL+"/api/vicenumber/updatestatus";
	public static final String MESSAGE_URL = BASE_URL+"/api/message";
	public static final String UPDATE_BR_URL = BASE_URL+"/api/center/updateBR";
	public static final String UPDATE_BW_LIST_URL = BASE_URL+"/api/center/updateBWlist";
	public static final String GET_BW_LIST_URL = BASE_URL+"/api/center/getBWlist";
	/**
	 * Resolves to the same string as PACKAGES_URL, so both constants name one endpoint.
	 */
	public static final String PACKAGES_LIST_URL = BASE_URL+"/api/packages";
}
