/*
 * Talks to a payment service in two steps: logon signs a fixed user.logon request, posts it as a
 * form and returns the sessionId from the JSON reply, and buildPaymentUrl signs the order fields
 * and appends them with that signature to a payment URL. Both steps share signParams, which hashes
 * the sorted parameters between two copies of SIGN_SECRET, and the static APP_KEY and SIGN_SECRET
 * values.
 */
package com.zalvafen.echo.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUrlBuilder {
	private static final String TAG = PayUrlBuilder.class.getName();
	
	private static String APP_KEY = "YOUR_APP_KEY";
	
	private static String SIGN_SECRET = "YOUR_SIGN_SECRET";

	public static String logon(String ecHostUrl) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("appKey", APP_KEY);
		paramsMap.put("format", "json"); //目前之支持json格式
		paramsMap.put("locale", "zh_CN");
		paramsMap.put("method", "user.logon");
		paramsMap.put("version", "1.0");
		// The signature is computed before "sign" is added, so it covers only the other five
		// parameters.
		paramsMap.put("sign", signParams(SIGN_SECRET, paramsMap));
		
		HashMap<String, String> result = postForm(ecHostUrl, paramsMap); 
		// Null when the request fails, the reply is not JSON or it lacks sessionId.
		return result != null ? result.get("sessionId") : null;
	}
	
	public static String buildPaymentUrl(String sessionId, String payId, String phoneNum, String payCount, 
			String payUrl, String callbackUrl, String orderURL) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("appKey", APP_KEY);
		paramsMap.put("ord_id", payId);
		paramsMap.put("ord_fee", payCount);
		paramsMap.put("acc_nbr", phoneNum);
		paramsMap.put("sessionId", sessionId);
		paramsMap.put("ord_url", orderURL);
		paramsMap.put("req_url", callbackUrl);
		String sign = signParams(SIGN_SECRET, paramsMap);
		
		StringBuilder sb = new StringBuilder();
		// The same seven fields go into the query string, each value appended as given, with
		// appKey written literally.
		sb.append(payUrl).append("?appKey=YOUR_APP_KEY&ord_id=").append(payId).append("&ord_fee=")
		.append(payCount).append("&acc_nbr=").append(phoneNum).append("&")
		.append("sessionId=").append(sessionId).append("&ord_url=").append(orderURL)
		.append("&req_url=").append(callbackUrl).append("&sign=").append(sign);
		
		return sb.toString();
	}
	
	private static HashMap<String, String> postForm(String urlStr, Map<String, String> paramsMap) {

		String sResult = "";

		// format must be present in paramsMap, since it is compared with "json" after the request;
		// any other value returns null.
		String format = paramsMap.get("format");
		org.apache.commons.httpclient.methods.PostMethod post = null;
		try {
			org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
			post = new org.apache.commons.httpclient.methods.PostMethod(urlStr);

			List<String> listKey = new ArrayList<String>(paramsMap.size());
			listKey.addAll(paramsMap.keySet());

			for (String key : listKey) {
				post.addParameter(key, paramsMap.get(key));
			}

			int responseState = httpclient.executeMethod(post);
			// Only status 200 keeps the body; any other status or an IOException leaves an empty
			// body, which then fails the JSON parsing below.
			if (responseState == 200) {
				sResult = post.getResponseBodyAsString();
				Logger2.warn(TAG, "返回值!====>" + sResult);
			}
		} catch (IOException e) {
			sResult = "";
			e.printStackTrace();
		} finally {
			// The connection is released even when executeMethod throws.
			if (post != null)
				post.releaseConnection();
		}
		HashMap<String, String> map = null;
		if (format.equals("json")) {
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				map = new HashMap<String, String>();
				map.put("sessionId", jsonObject.get("sessionId").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * 签名
	 * 
	 * @param clientSecret
	 * @param paramsMap
	 * @return
	 */
	private static String signParams(String clientSecret, Map<String, String> paramsMap) {
		
		List<String> listKey = new ArrayList<String>(paramsMap.size());
		listKey.addAll(paramsMap.keySet());

		// Sorting makes the signature independent of HashMap order; the hashed text is
		// SIGN_SECRET, each key followed directly by its value, then SIGN_SECRET again, for
		// example secret + "appKey" + key value + "format" + "json" + … + secret.
		Collections.sort(listKey);

		StringBuilder query = new StringBuilder();
		
		query.append(SIGN_SECRET);
		for (String key : listKey) {
			query.append(key).append(paramsMap.get(key));
		}
		query.append(SIGN_SECRET);
		
		StringBuilder result = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] bytes = md.digest(query.toString().getBytes("UTF-8"));
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(bytes[i] & 0xFF);
				// Single hex digits get a leading zero, so a SHA-1 digest yields 40 uppercase hex
				// characters; after an exception the partial or empty string is returned.
				if (hex.length() == 1) {
					result.append("0");
				}
				result.append(hex.toUpperCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
