/*
 * Builds the client's calls to a remote API: each public method assembles a JSON payload, has it
 * encrypted through CipherUtil, signs it, and sends it through the shared HttpManager. There are
 * two paths. GET calls turn the signed payload into a query string (buildSignedParams, or
 * buildRequestParams plus buildRequestUrl for the numeric request types). POST calls wrap it in a
 * signed JSON envelope (buildEncryptedBody or buildSignedJson) that is then URL-encoded. Every
 * signature is a hex digest over the stored cId, the encrypted data and the stored secretKey, all
 * read from the "cfg" SharedPreferences, so those values must be in place before signed calls are
 * made. The static viceNumberList is shared state that callers fill before a batch list update,
 * and the cipher helpers pick DES or DESede from the stored authCodeMod.
 */
package com.zalvafen.echo.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.getui.MyPushReceiver;
import com.zalvafen.echo.http.JacksonConverter;
import com.zalvafen.echo.http.vo.ClientDataInfo;
import com.zalvafen.echo.util.Base64Codec;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.ServerConfig;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.codec.binary.Hex;

public class ApiRequest {
	
	/**
	 * Cipher name passed to CipherUtil by decodeFirstResponse, and chosen by encryptBytes and
	 * decryptString for every authCodeMod value except 0.
	 */
	public static final String desedeAlgorithm = "DESede";
	private final static String getMethod = "GET";
	private final static String postMethod = "POST";
	private final static String desAlgorithm = "DES";
	
	private static MyApplication application;
	
	/**
	 * One HttpManager instance, obtained when the class loads, carries every GET and POST this
	 * class sends.
	 */
	private static HttpManager helper = HttpManager.getInstance();
	private static final String TAG = ApiRequest.class.getName();
	
	private String sessionKey;
	
	/** 批量更新名单用的号码列表*/
	private static ArrayList<String> viceNumberList = new ArrayList<String>();
	
	/**
	 * Numbers gathered here become the phoneList of request type 1071, the batch update sent by
	 * updateBlackWhiteList for any type other than 0 or 1. Duplicates are kept in insertion order.
	 * Building the request does not empty the list, so callers clear it themselves between
	 * batches.
	 */
	public static void addViceNumber(String number){
		if(viceNumberList != null){
			viceNumberList.add(number);
		}
	}
	
	/**
	 * Empties the batch list so the next type 1071 request starts with no numbers; an empty list
	 * is sent as "phoneList":[].
	 */
	public static void clearViceNumbers(){
		if(viceNumberList != null){
			viceNumberList.clear();
		}
	}
	
	/**
	 * Returns how many numbers are currently queued for the batch update, or 0 when the list is
	 * empty.
	 */
	public static int viceNumberCount(){
		int count = 0;
		if(viceNumberList != null){
			count = viceNumberList.size();
		}
		return count;
	}
	
	/** 支付前验证副号码*/
	public static String verifyPay(Context context,
			String viceNumber,String primaryNumber) {
		// The payload is encrypted and signed into a JSON envelope, the whole envelope is
		// percent-encoded as a query component, and the result is POSTed as the body. The server's
		// reply is returned as received, or null if encoding fails.
		String url = ServerConfig.getInstance(context).buildUrl(
				"/api/vicenumber/payvalidate");
		String dataStr = "{"+
		"\"viceNumber\":"+"\""+viceNumber+"\","+
		"\"primaryNumber\":"+"\""+primaryNumber+"\""+
		"}";
	    String requsetContent = null;
	    try {
			// If building the envelope throws, this method returns null before any request is
			// sent.
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String result = null;
		try {
			// The envelope is percent-encoded before posting, so the server must decode the body
			// before it can parse the JSON.
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/** 查询通讯录*/
	public static String queryContacts(Context context, String viceNumber,
			String answerNumber) {
		// GET variant: buildSignedParams returns a string that already begins with "?", so it is
		// appended directly to the endpoint URL.
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/contacts");
		// The tab before the closing brace is JSON whitespace. It is still part of the text that
		// gets encrypted and signed.
		String dataStr = "{\"viceNumber\":\""+
		viceNumber+
		"\",\"answerNumber\":"+"\"" + answerNumber +
		"\"\t}" ;
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildSignedParams(context, dataStr);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);
	}

	/** 上传通讯录*/
	public static String uploadContacts(Context context, String viceNumber,
			String answerNumber, String contacts) {
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/contacts");
		// contacts is inserted without quotes, so the caller must pass ready-made JSON text such
		// as an array of entries.
		String dataStr = "{"+
		"\"viceNumber\":"+"\""+viceNumber+"\","+
		"\"answerNumber\":"+"\""+answerNumber+"\","+
		"\"contacts\":"+contacts +
		"}";
	    String requsetContent = null;
	    try {
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;

	}

	/** 绑定与解绑副号码*/
	public static String bindUnbindViceNumber(Context context, String primaryNumber, String viceNumber,
			String answerNumber, int operType) {
		String url = ServerConfig.getInstance(context).buildUrl("/api/center/bindunbind");
		// operType is sent as a bare number, while the three phone numbers are sent as quoted
		// strings.
		String dataStr = "{"+
		"\"primaryNumber\":"+"\""+primaryNumber+"\","+
		"\"viceNumber\":"+"\""+viceNumber+"\","+
		"\"answerNumber\":"+"\""+answerNumber+"\","+
		"\"operType\":"+operType+""+
		"}";
	    String requsetContent = null;
	    try {
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 查询副号码信息*/
	public static String queryViceNumber(Context context, String number) {
		// Looks up one number through a signed GET. The request uses the default key choice,
		// because no key argument is passed.
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/vicenumber/query1");
		String dataStr = "{\"number\":\""+
		number+
		"\"}" ;
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildSignedParams(context, dataStr);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);
	}
	
	/** 创建副号码*/
	public static String createViceNumber(Context context, String primaryNumber, String viceNumber, 
			String packageId, String inviteCode, long useClientOs, String umengChannel) {
		String url = ServerConfig.getInstance(context).buildUrl("/api/vicenumber/create");
		// useClientOs goes out as a bare number and clientVersion as a quoted string.
		// clientVersion is the app version code read at call time, not a caller argument.
		String dataStr = "{"+
		"\"primaryNumber\":"+"\""+primaryNumber+"\","+
		"\"viceNumber\":"+"\""+viceNumber+"\","+
		"\"packageId\":"+"\""+packageId+"\","+
		"\"inviteCode\":"+"\""+inviteCode+"\","+
		"\"umengChannel\":"+"\""+umengChannel+"\","+
		"\"useClientOs\":"+useClientOs+","+
		"\"clientVersion\":"+"\""+DebugLog.getVersionCode(context)+"\""+
		"}";
	    String requsetContent = null;
	    try {
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same request as createViceNumber with identical arguments.
	 */
	public static String saveAccount(Context context, String primaryNumber, String viceNumber, 
			String packageId, String inviteCode, long useClientOs, String umengChannel) {
		return createViceNumber(context, primaryNumber, viceNumber, packageId, inviteCode, useClientOs, umengChannel);
	}

	/** 获取套餐列表*/
	public static String queryPackages(Context context, long provinceCode,
			String clientVersion) {
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/packages");
		// The value passed as clientVersion is sent under the primaryNumber key. provinceCode is a
		// bare number.
		String dataStr = "{\"primaryNumber\":\"" +
		clientVersion +
		"\",\"provinceCode\":"+provinceCode + 
		"}";
		Logger2.debug(TAG, "getcombos requestdataBody" + dataStr);
		String requsetContent = null;
		try {
			// Passing keyFirst makes buildSignedParams hand that key to CipherUtil.encryptData
			// instead of null.
			requsetContent = ApiRequest.buildSignedParams(context, dataStr, keyFirst);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);

	}
	
	/** 获取可用开通副号码列表*/
	public static String queryEnablePhoneNumbers(Context context, String clientVersion, 
			long localProvinceCode, long localCityCode) {
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/vicenumber/source");
		// Same parameter pattern as queryPackages, with an added bare cityCode. No explicit key is
		// passed here.
		String dataStr = "{\"primaryNumber\":\"" +
		clientVersion +
		"\",\"provinceCode\":" + localProvinceCode +
		",\"cityCode\":" + localCityCode + 
		"}";
		Logger2.debug(TAG, "getEnablePhoneNumbers requestdataBody" + dataStr);
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildSignedParams(context, dataStr);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);

	}
	
	/** 获取省份列表*/
	public static String queryProvinces(Context context) {
		// The primary number comes from PreferenceStore. If none is stored, an empty string is
		// sent as "primaryNumber":"".
		PreferenceStore mPreferenceStore = new PreferenceStore(context);
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/province");
		String requsetContent = null;
		try {
			StringBuilder dataStr = new StringBuilder();
			dataStr.append("{").append("\"primaryNumber\":").append("\"")
					.append(mPreferenceStore.get("primaryNumber", ""))
					.append("\"}");

			requsetContent = ApiRequest.buildSignedParams(context, dataStr.toString());
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);
	}

	/** 注册客户端，返回解密后的结果*/
	public static String registerClient(Context context) {
		// Registration sends its payload as plain, unsigned JSON in the query string. The reply is
		// decrypted by decodeFirstResponse with the fixed keyFirst, and the decrypted text is
		// returned.
		String url = ServerConfig.getInstance(context).buildUrl("/register/client");
		Logger2.debug(TAG, "httpUrl ==" + url);
		String appId = getUmengChannel(context);
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// These TelephonyManager reads need the phone-state permission at runtime. Without it
		// Android throws SecurityException, which this method does not catch.
		String deviceId = telephonyManager.getDeviceId();
		String subscriberId = telephonyManager.getSubscriberId();
		ClientDataInfo info = new ClientDataInfo();
		info.setAppId(appId);
		// Reads the push client id held in MyPushReceiver at the moment of the call. Whatever it
		// holds then, including null, is what gets serialized.
		info.setGtClientId(MyPushReceiver.clientId);
		info.setMeid(deviceId);
		info.setImsi(subscriberId);
		String dataStr = new JacksonConverter<>().convertToString(info);
		Logger2.debug("msg", "dataStr:" + dataStr);
		String result;
		try {
			// Only the JSON data is percent-encoded; the useClientOs and clientVersion values are
			// appended as they are.
			result = decodeFirstResponse(url + "?useClientOs=1&clientVersion="
					+ DebugLog.getVersionCode(context) + "&data=" + URIUtil.encodeWithinQuery(dataStr));
		} catch (URIException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/** 读取清单中的UMENG_CHANNEL渠道号*/
	public static String getUmengChannel(Context context) {
		String channel;
		try {
			channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
			channel = null;
		}
		return channel;
	}

	/** 开通验证*/
	public static String openValidate(Context context, String number) {
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/validate/open");
		String dataStr = "{\"number\":\"" +
		number +
		"\"}";
		String requsetContent = null;
		try {
			// Like queryPackages, this call encrypts with keyFirst explicitly.
			requsetContent = ApiRequest.buildSignedParams(context, dataStr, keyFirst);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);
	}

	/** 获取验证码*/
	public static String getValidateCode(Context context, String number) {
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/validate/getcode");
		String dataStr = "{\"number\":\"" +
		number +
		"\"}";
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildSignedParams(context, dataStr);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);
	}

	/** 校验验证码*/
	public static String validateAuthCode(Context context, String number, String code,
			String vipCode, String gtClientId) {
		// The device id is read inline while the string is built, so the same permission rule as
		// in registerClient applies here.
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/validate/validatecode");
		String dataStr = "{" +
		"\"number\":" + "\"" + number + "\"," +
		"\"code\":" + "\"" + code + "\"," +
		"\"vipCode\":" + "\"" + vipCode + "\"," +
		"\"gtClientId\":" + "\"" + gtClientId + "\"," +
		"\"meid\":" + "\"" + ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "\"" +
		"}";
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 副号邀请判断*/
	public static String judgeViceInvite(Context context, String number) {
		// Signed GET with the default key choice. The server's answer is returned as received.
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/viceinvite/judge");
		String dataStr = "{\"number\":\"" +
		number +
		"\"}";
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildSignedParams(context, dataStr);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);
	}

	/** 获取token*/
	public static String requestToken(Context context) {
		// Passes null as the payload. What buildSignedParams then builds depends on what
		// CipherUtil.encryptData returns for null: a null result produces the short query form
		// that has no data field.
		String url = ServerConfig.getInstance(context).buildUrl(
				"/api/token");
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildSignedParams(context, null);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);

	}

	/** 获取调用接口校验串*/
	public static String buildSignedParams(Context context, String requestData, String... keysStrings) {
		// Produces the query-string suffix for signed GET calls. The payload is encrypted with the
		// first given key, or null when none is given. The digest is computed over cId, the
		// encrypted text and secretKey. Finally the pieces are joined into "?..." parameters, and
		// null is returned if URL-encoding fails.
		String signParams = "";

		String requestId = "";// 请求ID 暂时填空

		// "cfg" opened in mode 0, which is Context.MODE_PRIVATE; the same file and keys are read
		// by buildSignedJson and buildRequestUrl.
		SharedPreferences store = context.getSharedPreferences(
				"cfg", 0);

		// If no cId was ever stored, 1 is used, so signatures still compute but with that default
		// id.
		long storedId = store.getLong("cId", 1);

		// 安全凭证
		String secrityKey = store.getString("secretKey", "");

		String requestdatabase64Data = null;

		// Only the first vararg is consulted. A null array, an empty array or a null first element
		// all fall through to the null-key call.
		if (keysStrings != null && keysStrings.length > 0
				&& keysStrings[0] != null) {
			requestdatabase64Data = CipherUtil.encryptData(requestData,
					keysStrings[0]);
		} else {
			requestdatabase64Data = CipherUtil.encryptData(requestData, null);
		}

		// 计算校验值(sign)
		String toCalculate = storedId + requestdatabase64Data + secrityKey;
		Logger2.debug(TAG, "Digests.sha1 =  " + Hashing.sha1(toCalculate.getBytes()));

		// getBytes uses the platform default charset. Hex.encodeHex turns each digest byte into
		// two lowercase hex characters.
		String sign = new String(Hex.encodeHex(Hashing.sha1(toCalculate.getBytes())));// 校验值

		try {
			// Without data, the query carries only cId, requestId and sign. useClientOs and
			// clientVersion are omitted in this form.
			if (requestdatabase64Data == null) {
				signParams += "?cId=" + storedId + "&requestId=" + requestId + "&sign="
						+ sign;

			} else {
				Logger2.debug("msg", DebugLog.getVersionCode(context) + "");
				// The signature covers the encrypted text before percent-encoding, so the server
				// must decode the data parameter before it checks the sign. The parameter order is
				// useClientOs, clientVersion, cId, requestId, data, sign.
				signParams += "?useClientOs=1&clientVersion=" + DebugLog.getVersionCode(context)
						+ "&cId=" + storedId + "&requestId=" + requestId +
						"&data=" + URIUtil.encodeWithinQuery(requestdatabase64Data) + "&sign=" + sign;
			}
		} catch (URIException e) {
			e.printStackTrace();
			// Returns null, not a partial string, when percent-encoding fails. Callers then append
			// "null" to their URL.
			signParams = null;
		}

		return signParams;
	}

	// 业务在构造参数的时候，直接调用此方法进行加密
	public static String buildEncryptedBody(Context context,
			String requestData, String... keyStrings) {
		// Encrypts with the first given key, or null when none is given, then wraps the ciphertext
		// in the signed JSON envelope. This is the usual path for POST calls that build their own
		// JSON.
		String requestdatabase64Data = null;
		if (keyStrings != null && keyStrings.length > 0 && keyStrings[0] != null) {
			requestdatabase64Data = CipherUtil.encryptData(requestData, keyStrings[0]);
		} else {
			requestdatabase64Data = CipherUtil.encryptData(requestData, null);
		}
		return buildSignedJson(context, requestdatabase64Data, keyStrings);
	}

	/**
	 * Wraps already-encrypted data in the JSON envelope sent as a POST body. The digest is
	 * computed exactly as in buildSignedParams. The data field's form depends on the numeric app
	 * version code.
	 */
	public static String buildSignedJson(Context context, String requestEncodeData, String... keyStrings) {
		String signParams = "";

		String requestId = "";// 请求ID 暂时填空
		SharedPreferences store = context.getSharedPreferences(
				"cfg", 0);

		long storedId = store.getLong("cId", 1);
		// 安全凭证
		String secrityKey = store.getString("secretKey", "");

		// Signs the data exactly as passed in. For requestLogOff and similar callers, that is the
		// ciphertext returned by buildRequestParams.
		String toCalculate = storedId + requestEncodeData + secrityKey;
		Logger2.debug(TAG, "Digests.sha1 =  " + Hashing.sha1(toCalculate.getBytes()));
		// 校验值sign
		String sign = new String(Hex.encodeHex(Hashing.sha1(toCalculate.getBytes())));
		// A null payload yields an envelope with no data field, but it still carries sign,
		// useClientOs and clientVersion.
		if (requestEncodeData == null) { // 无data字段
			signParams = "{\"cId\":" + storedId + ","+
					"\"requestId\":\"" + requestId + "\","+
					"\"sign\":\"" + sign + "\","+
					"\"useClientOs\":1,"+
					"\"clientVersion\":\"" + DebugLog.getVersionCode(context) + "\"}";
		}
		else if(Integer.parseInt(DebugLog.getVersionCode(context)) >= 140)
		{
			signParams = "{\"cId\":" + storedId + ","+
					"\"requestId\":\"" + requestId + "\","+
					"\"data\":\"" + requestEncodeData + "\","+
					"\"sign\":\"" + sign + "\","+
					"\"useClientOs\":1,"+
					"\"clientVersion\":\"" + DebugLog.getVersionCode(context) + "\"}";
		}
		else {// 版本号低于140时data不加双引号
			// Below version 140 the encrypted text is placed bare, so the server reads it as a raw
			// JSON value rather than a string.
			signParams = "{\"cId\":" + storedId + ","+
					"\"requestId\":\"" + requestId + "\","+
					"\"data\":" + requestEncodeData + ","+
					"\"sign\":\"" + sign + "\","+
					"\"useClientOs\":1,"+
					"\"clientVersion\":\"" + DebugLog.getVersionCode(context) + "\"}";
		}
		return signParams;
	}

	/**
	 * A null or empty URL returns null without touching the network. Otherwise the value from
	 * HttpManager.get is returned unchanged.
	 */
	public static String sendGet(String strUrl) {
		String result = null;
		if (TextUtils.isEmpty(strUrl)) {
			return result;
		}
		result = helper.get(strUrl);
		Logger2.debug(TAG, "" + result);

		return result;
	}

	/**
	 * Only the URL is checked for emptiness. The body is passed to HttpManager.postJson as given,
	 * even when it is null.
	 */
	public static String sendPost(String strUrl, String param) {
		String result = null;
		if (TextUtils.isEmpty(strUrl)) {
			return result;
		}
		Logger2.debug(TAG, "====POST请求值=url----params===" + strUrl + "--------------"
				+ param);
		result = helper.postJson(strUrl, param);
		Logger2.debug(TAG, "====POST返回值====" + result);
		return result;
	}

	// 号码查询
	public static String queryNumberInfo(Context context) {
		// Request type 1000: buildRequestUrl maps it to the query3 path and fills the payload from
		// the stored vice number.
		String strUrl = buildRequestUrl(context, 1000);
		return sendGet(strUrl);
	}

	// 查询充值记录
	public static String queryRechargeRecords(Context context) {
		// Type 1001 sends the stored primary and vice numbers along with the current calendar
		// year.
		String strUrl = buildRequestUrl(context, 1001);
		return sendGet(strUrl);
	}

	// 查询话费详单
	public static String queryCallRecords(Context context) {
		// Type 1002 needs a stored query date in year-month form; see buildRequestParams.
		String strUrl = buildRequestUrl(context, 1002);
		return sendGet(strUrl);
	}

	/**
	 * Builds the plaintext JSON for a numeric request type from stored values, then returns it
	 * encrypted. Each payload starts with useClientOs and clientVersion, and type-specific fields
	 * follow. Encryption uses keyFirst for types 1004 and 1057 and a null key for all others.
	 */
	private static String buildRequestParams(Context context, int type) {
		PrefsStore mPrefsStore = PrefsStore.getInstance();
		PreferenceStore mPreferenceStore = new PreferenceStore(context);
		StringBuilder stb = new StringBuilder();
		// Unlike the other builders, this one writes clientVersion as a bare number.
		stb.append("{\"useClientOs\":1,\"clientVersion\":"
				+ DebugLog.getVersionCode(context) + ",");
		String authCode = null;
		switch (type) {
		case 1000:// 号码查询
			stb.append("\"number\":").append("\"")
					.append(mPrefsStore.getViceNumber(context)).append("\"}");

			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1001:// 查询充值记录
			// Date.getYear counts years from 1900, so adding 1900 gives the calendar year. It is
			// sent as a quoted string.
			Date date = new Date(System.currentTimeMillis());
			stb.append("\"primaryNumber\":").append("\"")// 手机号码
					.append(mPrefsStore.getPrimaryNumber(context)).append("\",")
					.append("\"viceNumber\":").append("\"")
					.append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"year\":").append("\"")
					.append(date.getYear() + 1900).append("\"").append("}");
			Logger2.debug(TAG, "" + stb.toString());

			break;
		case 1002:// 查询话费详单
			// The stored date is split on "-". A value without a hyphen makes index 1 throw
			// ArrayIndexOutOfBoundsException. For a value such as "YYYY-MM", year is the first
			// part and month the second.
			String curDate = mPrefsStore.getQueryDate(context);
			String year = curDate.split("-")[0];
			String month = curDate.split("-")[1];
			stb.append("\"viceNumber\":").append("\"")
					.append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"answerNumber\":").append("\"")
					.append(mPrefsStore.getAnswerNumber(context)).append("\",")
					.append("\"year\":").append("\"").append(year)
					.append("\",\"").append("month\":").append("\"")
					.append(month).append("\"}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1003:
			// Type 1003 discards the common prefix, so an empty string is what gets encrypted.
			stb = new StringBuilder();
			break;
		case 1004:// 查询业务规则
			String vicenumber = mPrefsStore.getViceNumber(context);
			String answernumber = mPrefsStore.getAnswerNumber(context);
			// 判断副号是否传过来
			if ("".equals(mPrefsStore.getViceNumber(context))) {
				vicenumber = "";
				answernumber = "";
			}
			stb.append("\"viceNumber\":").append("\"").append(vicenumber)
					.append("\",").append("\"answerNumber\":").append("\"")
					.append(answernumber).append("\",")
					.append("\"ruleId\":").append("\"").append("award001")
					.append("\"}");
			authCode = keyFirst;
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1019:// 注消副号
			stb.append("\"primaryNumber\":\"").append(mPrefsStore.getPrimaryNumber(context))
					.append("\",").append("\"viceNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"cancelType\":").append("0").append(",")
					.append("\"clientOs\":").append("1").append("}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1021:// 副号开关机
			// This type uses the lowercase key "vicenumber" and sends status as a bare value from
			// the store.
			stb.append("\"vicenumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"status\":").append(mPrefsStore.getViceStatus(context)).append("}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1024:// 绑定主号
			stb.append("\"primaryNumber\":\"").append(mPrefsStore.getPrimaryNumber(context)).append("\",")
					.append("\"viceNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"answerNumber\":\"").append(mPrefsStore.getBindAnswerNumber(context)).append("\",")
					.append("\"operType\":").append("1").append("}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1029:// 查询消息列表
			stb.append("\"receiveNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"lastReceiveId\":").append(mPrefsStore.getLastReceiveId(context)).append("}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1032:// 更新业务规则
			stb.append("\"viceNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"answerNumber\":\"").append(mPrefsStore.getAnswerNumber(context)).append("\",")
					.append("\"ruleCode\":").append(mPrefsStore.getRuleCode(context)).append("}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1038:// 更新黑白名单
			stb.append("\"answerNumber\":\"").append(mPrefsStore.getAnswerNumber(context)).append("\",")
					.append("\"viceNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"operType\":").append("2").append(",")
					.append("\"listType\":").append(mPrefsStore.getListType(context)).append(",")
					.append("\"phoneList\":[")
					.append("{\"mobile\":\"").append(mPrefsStore.getListMobile(context)).append("\"}]}");
					Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1043:// 获取黑白名单,两个都获取
			stb.append("\"viceNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
					.append("\"answerNumber\":\"").append(mPrefsStore.getAnswerNumber(context)).append("\"}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1051:// 更新黑白名单
			// String.split never returns null. An empty stored list gives one empty element, which
			// produces one entry with an empty mobile. A list like "a,b" gives two entries.
			String[] addwhitenums = (mPrefsStore.getListNumbers(context)).split(",");
			stb.append("\"answerNumber\":\"").append(mPrefsStore.getAnswerNumber(context)).append("\",")
			.append("\"viceNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
			.append("\"operType\":").append("1").append(",")
			.append("\"listType\":").append(mPrefsStore.getListType(context)).append(",")
			.append("\"phoneList\":[");
			if (addwhitenums != null && addwhitenums.length > 0) {
				for (int i = 0; i < addwhitenums.length; i++) {
					stb.append("{\"mobile\":\"").append(addwhitenums[i])
							.append("\"}");
					// A comma goes between entries but not after the last one, so "a,b" yields
					// [{"mobile":"a"},{"mobile":"b"}].
					if (i < addwhitenums.length - 1) {
						stb.append(",");
					}
				}
			}
			stb.append("]}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
		case 1071:// 批量更新黑白名单
			stb.append("\"answerNumber\":\"").append(mPrefsStore.getAnswerNumber(context)).append("\",")
			.append("\"viceNumber\":\"").append(mPrefsStore.getViceNumber(context)).append("\",")
			.append("\"operType\":").append("2").append(",")
			.append("\"listType\":").append(mPrefsStore.getListType(context)).append(",")
			.append("\"phoneList\":[");
			// Reads the shared static list at the time of the call. An empty list yields
			// "phoneList":[].
			for (int i = 0; i < viceNumberList.size(); i++) {
				stb.append("{\"mobile\":\"").append(viceNumberList.get(i))
				.append("\"}");
				if (i < viceNumberList.size() - 1) {
					stb.append(",");
				}
			}
			stb.append("]}");
			Logger2.debug(TAG, "" + stb.toString());
			break;
			
		case 1057:// 获取套餐信息
			String city = mPrefsStore.getVicenumProvinceCode(context);
			String primaryNumber = mPrefsStore.getPrimaryNumber(context);
			// With no stored vice number, both the province code and the primary number are sent
			// empty.
			if ("".equals(mPrefsStore.getViceNumber(context))) {
				city = "";
				primaryNumber = "";
			}
			stb.append("\"provinceCode\":").append(city)
					.append(",\"primaryNumber\":\"").append(primaryNumber)
					.append("\"}");
			authCode = keyFirst;
			Logger2.debug(TAG, "" + stb.toString());
			break;
			
		case 1085:// 去支付
			stb.append("\"packageid\":").append("\"")
					.append(mPrefsStore.getPackageId(context)).append("\",")
					.append("\"viceNumber\":\"")
					.append(mPrefsStore.getViceNumber(context)).append("\",");
			break;
			
		case 1099:// 提交反馈信息
			try {
				stb.append("\"primaryNumber\":\"").append(mPrefsStore.getPrimaryNumber(context))
						.append("\",").append("\"viceNumber\":\"")
						.append(mPrefsStore.getViceNumber(context)).append("\",")
						.append("\"emailAddress\":\"")
						.append(URIUtil.encodeWithinQuery(mPreferenceStore.get(
								"feedbackemail", "")))
						.append("\",").append("\"suggestContent\":\"")
						.append(URIUtil.encodeWithinQuery(mPreferenceStore.get(
								"feedbackcontent","")))
						.append("\",").append("\"deviceType\":\"")
						.append(android.os.Build.MODEL).append("\",")
						.append("\"deviceOsVersion\":\"")
						.append(android.os.Build.VERSION.RELEASE).append("\",")
						.append("\"clientVersion\":\"")
						.append(DebugLog.getVersionName(context)).append("\"}");
				Logger2.debug(TAG, "" + stb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1101:// 查询反馈信息

			try {
				stb.append("\"primaryNumber\":\"")
						.append(mPrefsStore.getPrimaryNumber(context)).append("\",")
						.append("\"viceNumber\":\"")
						.append(mPrefsStore.getViceNumber(context)).append("\"}");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		Logger2.debug(TAG, "" + stb.toString());
		// The whole assembled text is encrypted as one string, and that ciphertext is what callers
		// sign and send.
		return CipherUtil.encryptData(stb.toString(), authCode);
	}

	// type为请求类型标示
	private static String buildRequestUrl(Context context, int type) {
		StringBuilder stb = new StringBuilder();
		String url = null;
		switch (type) {
		case 1000:
			url = ServerConfig.getInstance(context).buildUrl(
					"/api/vicenumber/query3");
			stb.append(url);
			break;
		case 1001:// 查询充值记录
			url = ServerConfig.getInstance(context).buildUrl(
					"/api/recharge/records");
			stb.append(url);
			break;
		case 1002:// 查询话费详单
			url = ServerConfig.getInstance(context).buildUrl(
					"/api/call/records");
			stb.append(url);
			break;
		case 1004:// 查询业务规则
			url = ServerConfig.getInstance(context).buildUrl(
					"/api/center/getruleinfo");
			stb.append(url);
			break;
		case 1019:// 注销副号
			url = ServerConfig.getInstance(context).buildUrl(
					"/api/center/delviceinfo");
			stb.append(url);
			break;
		case 1029:// 消息列表查询
			url = ServerConfig.getInstance(context).buildUrl("/api/message");
			stb.append(url);
			break;
		case 1101:// 查询反馈
			url = ServerConfig.getInstance(context).buildUrl(
					"/api/feedback/query");
			stb.append(url);
			break;

		case 1043:// 获取黑白名单
			url = ServerConfig.getInstance(context).buildUrl(
					"/api/center/getBWlist");
			stb.append(url);
			break;

		case 1057:// 查看套餐
			url = ServerConfig.getInstance(context)
					.buildUrl("/api/packages");
			stb.append(url);
			break;
		default:
			break;
		}

		SharedPreferences store = context.getSharedPreferences(
				"cfg", 0);

		String sscretKey = store.getString("secretKey", "");
		// The payload is built only after the endpoint is chosen. Its ciphertext is the same text
		// that is signed and then sent.
		String requestData = buildRequestParams(context, type);
		long storedId = store.getLong("cId", 1);
		// Same digest input as the other signers: cId 3, ciphertext "Zx" and secretKey "q" give
		// "3Zxq".
		String toCalculate = storedId + requestData + sscretKey;
		String sign = new String(Hex.encodeHex(Hashing.sha1(toCalculate.getBytes())));

		// Parameter order here is cId, requestId (always empty), useClientOs, clientVersion, sign,
		// then data.
		stb.append("?cId=")
				.append(storedId).append("&requestId=").append("")
				.append("&useClientOs=1").append("&clientVersion=" + DebugLog.getVersionCode(context))
				.append("&sign=").append(sign).append("&data=");

		String data = null;

		try {
			// The ciphertext is percent-encoded only for transport; the signature was computed
			// over the unencoded text.
			data = URIUtil.encodeWithinQuery(requestData.toString());
		} catch (URIException e) {
			e.printStackTrace();
		}

		Logger2.debug(TAG, "请求的字符串前半段：：：：： " + stb);
		stb.append(data);
		return stb.toString();
	}

	/** 查询业务规则*/
	public static String queryRuleInfo(MyApplication mMyApplication) {
		// Type 1004 is the rule query; its payload is encrypted with keyFirst inside
		// buildRequestParams.
		String strurl = buildRequestUrl(mMyApplication, 1004);
		return sendGet(strurl);
	}

	/** 注销副号*/
	public static String requestLogOff(MyApplication mMyApplication) {
		// buildRequestParams returns ciphertext, so buildSignedJson wraps already-encrypted data
		// here, the same result buildEncryptedBody gives for self-built JSON. The envelope is then
		// percent-encoded and posted.
		String url = ServerConfig.getInstance(mMyApplication)
				.buildUrl("/api/center/delviceinfo");
		String requsetData = buildRequestParams(mMyApplication, 1019);
		Logger2.debug(TAG, "注消副号的请求串:" + requsetData);
		String requstEncodeData = null;
		String data = null;
		String result = null;
		// Called without a key array, so the signing uses only the stored cId and secretKey.
		requstEncodeData = buildSignedJson(mMyApplication, requsetData);
		try {
			data = URIUtil.encodeWithinQuery(requstEncodeData);
			result = sendPost(url, data);
			return result;
		} catch (URIException e) {
			e.printStackTrace();
			return result;
		}
	}

	/** 副号开关机*/
	public static String updateNumberStatus(MyApplication mMyApplication) {
		// Posts the vice number's status (type 1021) through the same encrypt, envelope,
		// percent-encode sequence as requestLogOff.
		String url = ServerConfig.getInstance(mMyApplication)
				.buildUrl("/api/vicenumber/updatestatus");
		String requsetData = buildRequestParams(mMyApplication, 1021);
		Logger2.debug(TAG, "副号开关机的请求串:" + requsetData);
		String requstEncodeData = null;
		String data = null;
		String result = null;
		requstEncodeData = buildSignedJson(mMyApplication, requsetData);
		try {
			data = URIUtil.encodeWithinQuery(requstEncodeData);
			result = sendPost(url, data);
			return result;
		} catch (URIException e) {
			e.printStackTrace();
			return result;
		}
	}

	/** 查询指定范围消息列表*/
	public static String queryViceNumber(Context context, String number, int lastReceiveId, int clientOs) {
		return queryReceiveRecords(context, number, lastReceiveId, clientOs);
	}

	public static String queryReceiveRecords(Context context, String viceNumber, int lastReceiveId, 
			int clientOs) {
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/vicenumber/query2");
		// lastReceiveId and clientOs are written as bare numbers, and viceNumber as a string.
		String dataStr = "{\"viceNumber\":\"" +
		viceNumber +
		"\",\"lastReceiveId\":"+lastReceiveId + 
		",\"clientOs\":" + clientOs +
		"}" ;
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildSignedParams(context, dataStr);
			Logger2.debug(TAG, "requsetContent ==" + requsetContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "full requsetContent url ==" + requsetContent);
		String full = url + requsetContent;
		return sendGet(full);
	}

	/** 绑定主号码*/
	public static String bindUnbindNumber(MyApplication mMyApplication) {
		// Type 1024 sends operType 1 along with the stored bind answer number, then posts the
		// signed envelope.
		String url = ServerConfig.getInstance(mMyApplication)
				.buildUrl("/api/center/bindunbind");
		String requsetData = buildRequestParams(mMyApplication, 1024);
		Logger2.debug(TAG, "" + requsetData);
		String requstEncodeData = null;
		String data = null;
		String result = null;
		requstEncodeData = buildSignedJson(mMyApplication, requsetData);
		try {
			data = URIUtil.encodeWithinQuery(requstEncodeData);
			result = sendPost(url, data);
			return result;
		} catch (URIException e) {
			e.printStackTrace();
			return result;
		}
	}

	/** 创建反馈*/
	public static String createFeedback(MyApplication mMyApplication) {
		// Type 1099 collects the feedback text, device model, OS release and version name from
		// storage and the Build class before posting.
		String url = ServerConfig.getInstance(mMyApplication).buildUrl(
				"/api/feedback/create");
		String requsetData = buildRequestParams(mMyApplication, 1099);
		Logger2.debug(TAG, "" + requsetData);
		String requstEncodeData = null;
		String data = null;
		String result = null;
		requstEncodeData = buildSignedJson(mMyApplication, requsetData);
		try {
			data = URIUtil.encodeWithinQuery(requstEncodeData);
			result = sendPost(url, data);
			return result;
		} catch (URIException e) {
			e.printStackTrace();
			return result;
		}
	}

	/** 副号反馈信息查询*/
	public static String queryFeedbackRecords(MyApplication mMyApplication) {
		// Type 1101 sends only the primary and vice numbers in a signed GET.
		String strurl = buildRequestUrl(mMyApplication, 1101);
		return sendGet(strurl);
	}

	/** 查询消息列表*/
	public static String queryMessages(MyApplication mMyApplication) {
		// Type 1029 pages messages from the stored lastReceiveId.
		String strurl = buildRequestUrl(mMyApplication, 1029);
		return sendGet(strurl);
	}

	/** 更新业务规则*/
	public static String updateBusinessRule(MyApplication mMyApplication) {
		// Type 1032 sends the stored rule code as a bare value, then posts the signed envelope.
		String strurl = ServerConfig.getInstance(mMyApplication).buildUrl(
				"/api/center/updateBR");
		String requsetData = buildRequestParams(mMyApplication, 1032);
		String requstEncodeData = null;
		String data = null;
		String result = null;
		requstEncodeData = buildSignedJson(mMyApplication, requsetData);
		try {
			data = URIUtil.encodeWithinQuery(requstEncodeData);
			result = sendPost(strurl, data);
			return result;
		} catch (URIException e) {
			e.printStackTrace();
			return result;
		}
	}

	/**
	 * 更新黑白名单，type为0、1或其他值时分别使用不同的请求参数
	 */
	public static String updateBlackWhiteList(MyApplication mMyApplication,
			int type) {
		// type 0 sends one stored mobile (request 1038, operType 2). type 1 sends the stored comma
		// list (request 1051, operType 1). Any other type sends the queued viceNumberList (request
		// 1071, operType 2). All three go to the same endpoint.
		String strurl = ServerConfig.getInstance(mMyApplication).buildUrl(
				"/api/center/updateBWlist");
		String requsetData = null;
		if (type == 0) {
			requsetData = buildRequestParams(mMyApplication, 1038);
		} else if (type == 1) {
			requsetData = buildRequestParams(mMyApplication, 1051);
		} else {
			requsetData = buildRequestParams(mMyApplication, 1071);//批量更新
		}
		String requstEncodeData = null;
		String data = null;
		String result = null;
		requstEncodeData = buildSignedJson(mMyApplication, requsetData);
		try {
			data = URIUtil.encodeWithinQuery(requstEncodeData);
			result = sendPost(strurl, data);
			return result;
		} catch (URIException e) {
			e.printStackTrace();
			return result;
		}
	}

	/**
	 * Type 1043 asks for both the black and white lists in one signed GET.
	 */
	public static String queryBlackWhiteList(MyApplication mMyApplication) {
		String strurl = buildRequestUrl(mMyApplication, 1043);
		return sendGet(strurl);
	}

	/** 查询套餐列表*/
	public static String queryPackageList(MyApplication mMyApplication) {
		// Type 1057 encrypts with keyFirst and sends a blank province code and primary number when
		// no vice number is stored.
		String strurl = buildRequestUrl(mMyApplication, 1057);
		return sendGet(strurl);
	}

	/** 去支付*/
	public static String submitPackageOrder(MyApplication mMyApplication,
			String packageid, String vicenumber, String token,
			String tokenCreateTime) {
		String url = ServerConfig.getInstance(mMyApplication)
				.buildUrl("/api/packages");
		// The payment token and its creation time are sent as quoted strings. Encryption uses
		// keyFirst, so this call does not depend on a stored secret key for the cipher step.
		String dataStr = "{" + "\"packageid\":" + "\"" + packageid + "\","
				+ "\"vicenumber\":" + "\"" + vicenumber + "\"," + "\"token\":"
				+ "\"" + token + "\"," + "\"tokenCreateTime\":" + "\""
				+ tokenCreateTime + "\"" + "}";
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildEncryptedBody(mMyApplication,
					dataStr, keyFirst);
		} catch (Exception e) {
			e.printStackTrace();
			// If building fails, null is returned and nothing is posted.
			return null;
		}
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Same request as prepareBuyPackage with identical arguments.
	 */
	public static String createOrder(MyApplication context, String primarynumber, String vicenumber, String ordid,
			String packageid, String payflag, String invitecode, int useclientos) {
		return prepareBuyPackage(context, primarynumber, vicenumber, ordid, packageid, payflag, invitecode, useclientos);
	}

	/** 通知后台准备购买*/
	public static String prepareBuyPackage(MyApplication context,
			String primarynumber, String vicenumber, String ordid,
			String packageid, String payflag, String invitecode,
			int useclientos) {
		String url = ServerConfig.getInstance(context)
				.buildUrl("/api/packages/beforebuy");
		// Keys here are all lowercase, and useclientos is the only unquoted field.
		String dataStr = "{" + "\"packageid\":" + "\"" + packageid + "\","
				+ "\"vicenumber\":" + "\"" + vicenumber + "\"," + "\"invitecode\":"
				+ "\"" + invitecode + "\"," + "\"useclientos\":" + useclientos + ","
				+ "\"primarynumber\":" + "\"" + primarynumber + "\","
				+ "\"payflag\":" + "\"" + payflag + "\"," + "\"ordid\":"
				+ "\"" + ordid + "\"" + "}";
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 发起呼叫*/
	public static String makeCall(Context context, String vicenumber,
			String calledNumber) {
		String url = ServerConfig.getInstance(context).buildUrl(
				"/api/center/call");
		// The caller's number and the number to call are sent as quoted strings in an encrypted,
		// signed POST.
		String dataStr = "{" + "\"viceNumber\":" + "\"" + vicenumber + "\","
				+ "\"calledNumber\":" + "\"" + calledNumber + "\"" + "}";
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 发送短信，内容以base64编码*/
	public static String sendSms(Context context, String vicenumber,
			String calledNumber, String content) {
		String url = ServerConfig.getInstance(context).buildUrl(
				"/api/center/ctsms");
		// The content is Base64-encoded from its default-charset bytes, and codetype tells the
		// server how to read it. A null content throws NullPointerException here, before any
		// request is made.
		String mcontent = Base64Codec.encode(content.getBytes());
		String dataStr = "{" + "\"viceNumber\":" + "\"" + vicenumber + "\","
				+ "\"calledNumber\":" + "\"" + calledNumber + "\","
				+ "\"content\":" + "\"" + mcontent + "\","
				+ "\"codetype\":\"base64\"}";
		String requsetContent = null;
		try {
			requsetContent = ApiRequest.buildEncryptedBody(context, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String result = null;
		try {
			result = sendPost(url, URIUtil.encodeWithinQuery(requsetContent));
		} catch (URIException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The cipher follows the stored authCodeMod: 0 selects DES, and 1, 2, the unset default -1 and
	 * any other value select DESede. The key is the stored secretKey.
	 */
	public static byte[] encryptBytes(String plain, Context context) {
		String secretKey = getSecretKey(context);
		String cihperType;
		int type = getAuthCodeMod(context);
		switch (type) {
		case 0:
			cihperType = desAlgorithm;
			break;
		case 1:
			cihperType = desedeAlgorithm;
			break;
		case 2:
			cihperType = desedeAlgorithm;
			break;
		default:
			cihperType = desedeAlgorithm;
			break;
		}
		// plain.getBytes uses the platform default charset, so decryption must decode with the
		// same charset.
		final byte[] encrypt = CipherUtil.encrypt(secretKey, plain.getBytes(),
				cihperType);
		return encrypt;
	}

	/**
	 * Uses the same mode-to-cipher choice as encryptBytes. The input's own bytes are passed
	 * straight in with no Base64 step, unlike decryptWithBase64Key.
	 */
	public static String decryptString(String encrypt, Context context) {
		String secretKey = getSecretKey(context);
		String cihperType;
		int type = getAuthCodeMod(context);
		switch (type) {
		case 0:
			cihperType = desAlgorithm;
			break;
		case 1:
			cihperType = desedeAlgorithm;
			break;
		case 2:
			cihperType = desedeAlgorithm;
			break;
		default:
			cihperType = desedeAlgorithm;
			break;
		}
		final byte[] decrypt = CipherUtil.decrypt(secretKey, encrypt.getBytes(),
				cihperType);
		// Converts the decrypted bytes with the default charset. There is no null check, so a null
		// result from CipherUtil.decrypt makes the String constructor throw NullPointerException.
		return new String(decrypt);
	}
	
	/**
	 * Decrypts with an explicit key and cipher name, reading the input's raw bytes. Like
	 * decryptString, it does not guard a null decryption result.
	 */
	public static String decryptWithKey(String key, String encrypt, String type) {
		final byte[] decrypt = CipherUtil.decrypt(key, encrypt.getBytes(), type);
		String desString = new String(decrypt);
		Logger2.debug(TAG, "" + desString);
		return desString;
	}
	
	/**
	 * Base64-decodes the input before decrypting, and returns null when CipherUtil.decrypt yields
	 * null, so callers can test for failure.
	 */
	public static String decryptWithBase64Key(String key, String encrypt, String type) {
		final byte[] decrypt = CipherUtil.decrypt(key, Base64Codec.decode(encrypt), type);
		if (decrypt == null) {
			return null;
		}
		String desString = new String(decrypt);
		Logger2.debug(TAG, "" + desString);
		return desString;
	}

	/** 第一次初始化加密的key*/
	public static final String keyFirst = new String("REPLACE_WITH_24BYTE_KEY!");
	/**
	 * defaultKey starts out referring to keyFirst, the fixed key this class passes explicitly for
	 * registration responses, queryPackages, openValidate, submitPackageOrder and request types
	 * 1004 and 1057.
	 */
	public static String defaultKey = keyFirst;
	
	/**
	 * Encrypts with an explicit key and cipher name. The plain text is converted with the default
	 * charset.
	 */
	public static byte[] encryptBytesWithKey(String key, String plain, String type) {
		final byte[] encrypt = CipherUtil.encrypt(key, plain.getBytes(),
				type);
		return encrypt;
	}
	
	/**
	 * Returns the stored secretKey from PreferenceStore, or an empty string when none is stored.
	 */
	public static String getSecretKey(Context context) {
		return new PreferenceStore(context).get("secretKey", "");
	}

	/**
	 * Returns the stored cId, or 1 when none is stored, matching the default the signing methods
	 * use.
	 */
	public static long getStoredLong(Context context) {
		return new PreferenceStore(context).get("cId", Long.valueOf(1));
	}
	
	/**
	 * Returns -1 when no mode is stored, which the cipher switches treat as DESede.
	 */
	public static int getAuthCodeMod(Context context) {
		return new PreferenceStore(context).get("authCodeMod", Integer.valueOf(-1));
	}
	
	/**
	 * Sends a plain GET and decrypts the Base64 reply with keyFirst and DESede. Returns null for
	 * an empty URL, a null reply or a failed decryption.
	 */
	public static String decodeFirstResponse(String strUrl) {
		String result = null;
		Logger2.debug(TAG, "" + strUrl);
		if (TextUtils.isEmpty(strUrl)) {
			return result;
		}
		result = helper.get(strUrl);
		Logger2.debug(TAG, "====第一次GET返回值====" + result);
		Logger2.debug(TAG, "====" + "key_first" + "--" + "Algorithm2"
				+ "====" + "------" + desedeAlgorithm);
		// Decrypts only a non-null reply; a null reply is returned unchanged.
		if (result != null) {
			result = decryptWithBase64Key(keyFirst,result,
					desedeAlgorithm);
		}
		return result;
	}

	
}
