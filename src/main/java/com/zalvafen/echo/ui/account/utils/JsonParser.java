/*
 * Turns the server's JSON replies into ResultBase subclasses. Each reply is read either from a
 * "data" value, an array of rows or a single object, or from an "error" object, which becomes one
 * item flagged isError with its message when present. A reply with neither key yields an empty
 * list or a blank object. The package-status parser also writes some values to PreferenceStore.
 * Since error and data results share one return type, callers tell them apart by isError on the
 * returned object or on the list's only item.
 */
package com.zalvafen.echo.ui.account.utils;

import android.text.TextUtils;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.entity.FeedBackBean;
import com.zalvafen.echo.util.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	private static final String KEY_PACKAGE_TYPE = "packageType";
	private static final String KEY_RECHARGE_TIME = "rechargeTime";
	private static final String KEY_RECHARGE_MONEY = "rechargeMoney";
	private static final String KEY_RECHARGE_DESC = "rechargeDesc";

	/**
	 * 解析充值记录json串
	 */
	public static ArrayList<RechargeInfo> parseRechargeList(String result){

		// Null or empty input returns null, while a reply with neither key returns an empty list;
		// a JSONException midway returns the rows added before it, because the list exists before
		// parsing starts.
		ArrayList<RechargeInfo> rechargeList = null;
		if(TextUtils.isEmpty(result)){
			return rechargeList;
		}
		rechargeList = new ArrayList<RechargeInfo>();
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(result);
			if(jsonObject.has("data")){
				JSONArray jsonArrayData = jsonObject.getJSONArray("data");
				JSONObject jsonObjectItem = null;
				for(int i = 0 ; i < jsonArrayData.length() ; i++){
					jsonObjectItem = jsonArrayData.getJSONObject(i);
					RechargeInfo info = new RechargeInfo();
					// Rows use the setters RechargeInfo adds over the inherited fields; getString
					// makes all four keys required, so a missing one stops parsing at that row.
					info.setError(false);
					info.setPackageType(jsonObjectItem.getString(KEY_PACKAGE_TYPE));
					info.setRechargeDesc(jsonObjectItem.getString(KEY_RECHARGE_DESC));
					info.setRechargeMoney(jsonObjectItem.getString(KEY_RECHARGE_MONEY));
					info.setRechargeTime(jsonObjectItem.getString(KEY_RECHARGE_TIME));
					rechargeList.add(info);
				}
			}else if(jsonObject.has("error")){
				// Taking the string form and parsing it again accepts "error" either as a nested
				// object or as a string holding JSON; an error without "memo" leaves errorContent
				// null.
				JSONObject jsonObj = new JSONObject(jsonObject.getString("error"));
				RechargeInfo info = new RechargeInfo();
				info.setError(true);
				if(jsonObj != null && jsonObj.has("memo")){
					info.setErrorContent(jsonObj.getString("memo"));
				}
				rechargeList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rechargeList;
	}

	/**
	 * 解析总的套餐状态
	 */
	public static ResultBase parsePackageStatus(String result) {

		// There is no empty check here: any JSONException, including a missing required key,
		// returns null instead of this object, while a reply with neither key returns it blank
		// with isError false.
		PackageStatus packageStatus = new PackageStatus();

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			if(jsonObject.has("data")){
				JSONObject jsonObj = new JSONObject(jsonObject.getString("data")) ;
				if(jsonObj != null){
					// getString keys are required; endDate, endDateOfSMS and provinceCode become
					// an empty string and openFlag 0 when absent.
					packageStatus.setCallMinutes(jsonObj.getString("callMinutes"));
					packageStatus.setEndDate(jsonObj.optString("endDate"));
					packageStatus.setEndDateOfSMS(jsonObj.optString("endDateOfSMS"));
					packageStatus.setServerTime(jsonObj.getString("serverTime"));
					packageStatus.setSmsCounts(jsonObj.getString("smsCounts"));
					packageStatus.setTotalAward(jsonObj.getString("totalAward"));
					packageStatus.setViceNumber(jsonObj.getString("viceNumber"));
					packageStatus.setProvinceName(jsonObj.getString("provinceName"));
					packageStatus.setCityName(jsonObj.getString("cityName"));
					packageStatus.setOpenFlag(jsonObj.optInt("openFlag"));
					//省份编码，同时保存到本地
					packageStatus.setProvinceCode(jsonObj.optString("provinceCode"));
					// provinceCode is kept twice, as text on the result and as a long in
					// preferences, where optLong stores 0 when the value is missing or not
					// numeric.
					new PreferenceStore(MyApplication.getInstance()).put("provinceCode", jsonObj.optLong("provinceCode"));
					//自动续费标识
					packageStatus.setChargeFlag(jsonObj.optInt("chargeFlag"));

					//是否可以关闭号码认证
					int canDeleteFlag = jsonObj.optInt("canDeleteFlag");
					//号码认证状态
					int renzhengState = jsonObj.optInt("authenStatus");

					// canDeleteFlag and authenStatus go only to preferences, under the keys
					// "canDeleteFlag" and "renzheng_state", not onto the returned PackageStatus;
					// both default to 0.
					PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getInstance());
					preferenceStore.put("canDeleteFlag",canDeleteFlag);
					preferenceStore.put("renzheng_state",renzhengState);

				}
			}else if(jsonObject.has("error")){
				JSONObject jsonObj = new JSONObject(jsonObject.getString("error")) ;
				if(jsonObj != null){
					// Without "memo" getString throws, and the catch below returns null rather
					// than this flagged object.
					packageStatus.isError = true;
					packageStatus.errorContent = jsonObj.getString("memo");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return packageStatus;
	}

	/**
	 * 解析通话记录json串
	 */
	public static ArrayList<CallRecord> parseCallRecords(String json){
		// Follows the same null, empty-list and partial-list rules as parseRechargeList; all four
		// row keys are required.
		ArrayList<CallRecord> records = null;

		if(TextUtils.isEmpty(json)){
			return records;
		}
		records  = new ArrayList<CallRecord>();
		JSONObject jsobObj = null;
		try {
			jsobObj = new JSONObject(json);
			if(jsobObj.has("data")){
				JSONArray jsonArray = jsobObj.getJSONArray("data");
				JSONObject jsonObject = null;
				for(int i = 0; i < jsonArray.length() ; i++){
					jsonObject = jsonArray.getJSONObject(i);
					CallRecord record = new CallRecord();
					record.setBeginTime(jsonObject.getString("beginTime"));
					record.setCallNumber(jsonObject.getString("callNumber"));
					record.setCallTime(jsonObject.getString("callTime"));
					record.setCallType(jsonObject.getString("callType"));
					records.add(record);
				}
			}else if(jsobObj.has("error")){
				JSONObject errorObj = new JSONObject(jsobObj.getString("error"));
				CallRecord record = new CallRecord();
				record.isError = true;
				if(errorObj != null && errorObj.has("memo")){
						record.errorContent = errorObj.getString("memo");
				}
				records.add(record);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return records;
	}

	/**
	 * 计费规则
	 */
	public static ResultBase parseRuleInfo(String result){
		// Unlike the list parsers, failure is reported on the object: an "error" reply or any
		// JSONException sets isError without filling errorContent, and only empty input returns
		// null.
		RuleInfo ruleInfo = null;
		if(TextUtils.isEmpty(result)){
			return null;
		}
		ruleInfo = new RuleInfo();
		JSONObject jsonObj;
		
		try {
			jsonObj = new JSONObject(result);
			if(jsonObj.has("data")){
				JSONObject obj = new JSONObject(jsonObj.getString("data"));
				if(obj != null){
					ruleInfo.setRuleComment(obj.getString("ruleComment"));
					ruleInfo.setTotalTime(obj.getString("totalTime"));
					// fareComment becomes an empty string when missing, while inviteMessage stays
					// null unless the key is present.
					ruleInfo.setFareComment(obj.optString("fareComment"));
					if(obj.has("inviteMessage")){
						ruleInfo.setInviteMessage(obj.getString("inviteMessage"));
					}
				}
			}else if(jsonObj.has("error")){
				ruleInfo.isError = true;
			}
		} catch (JSONException e) {
			ruleInfo.isError = true;
			e.printStackTrace();
		}
		
		return ruleInfo;
	}

	/**
	 * 解析消息列表
	 */
	public static ArrayList<MsgInfo> parseMessages(String result){
		// Same null, empty-list and partial-list rules as parseRechargeList.
		ArrayList<MsgInfo> messages = null;
		if(TextUtils.isEmpty(result)){
			return null;
		}
		messages = new ArrayList<MsgInfo>();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			if(jsonObject.has("data")){
				JSONArray jsonArrayData = jsonObject.getJSONArray("data");
				JSONObject jsonObjectItem = null;
				for(int i = 0 ; i < jsonArrayData.length() ; i++){
					jsonObjectItem = jsonArrayData.getJSONObject(i);
					MsgInfo info = new MsgInfo();
					// The row's "id" fills both msgId and lastReceiveId, so the two match for
					// every parsed message.
					info.setMsgId(jsonObjectItem.getString("id"));
					info.setMsgTitle(jsonObjectItem.getString("msgTitle"));
					info.setMsgType(jsonObjectItem.getString("msgType"));
					info.setSendTime(jsonObjectItem.getString("sendTime"));
					info.setLastReceiveId(jsonObjectItem.getString("id"));
					info.setMsgContent(jsonObjectItem.getString("msgContent"));
					messages.add(info);
				}
			}else if(jsonObject.has("error")){
				JSONObject jsonObj = new JSONObject(jsonObject.getString("error")) ;
				MsgInfo msgInfo = new MsgInfo();
				msgInfo.isError = true;
				// This error branch reads "code" rather than "memo" into errorContent.
				if(jsonObj != null && jsonObj.has("code")){
					msgInfo.errorContent = jsonObj.getString("code");
				}
				messages.add(msgInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * 解析号码名单json串
	 */
	public static ArrayList<MobileListItem> parseMobileList(String json) {
		// The list is created before parsing, so a JSONException yields the rows read so far,
		// possibly none, rather than null; errors take their text from "memo".
		ArrayList<MobileListItem> list = new ArrayList<MobileListItem>();
		
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(json);
			if(jsObj.has("data")){
				JSONArray jsonArray = jsObj.getJSONArray("data");
				JSONObject jsonObject = null;
				for(int i = 0 ; i < jsonArray.length() ; i++){
					jsonObject = jsonArray.getJSONObject(i);
					MobileListItem item = new MobileListItem();
					item.setMobile(jsonObject.getString("mobile"));
					item.setListType(jsonObject.getString("listType"));
					list.add(item);
				}	
				
			}else if(jsObj.has("error")){
				JSONObject errorObj = new JSONObject(jsObj.getString("error"));
				MobileListItem item = new MobileListItem();
				item.isError = true;
				if(errorObj != null && errorObj.has("memo")){
					item.errorContent = errorObj.getString("memo");
				}
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * 解析套餐类型json串
	 */
	public static ArrayList<TCTypeInfo> parsePackageList(String json) {
		// Same list rules as parseMobileList, but errors take their text from "message".
		ArrayList<TCTypeInfo> list = new ArrayList<TCTypeInfo>();
		
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(json);
			if(jsObj.has("data")){
				JSONArray jsonArray = jsObj.getJSONArray("data");
				JSONObject jsonObject = null;
				for(int i = 0 ; i < jsonArray.length() ; i++){
					jsonObject = jsonArray.getJSONObject(i);
					TCTypeInfo item = new TCTypeInfo();
					item.setCallMinutes(jsonObject.getString("callMinutes"));
					item.setEffective(jsonObject.getString("effective"));
					item.setPackageDesc(jsonObject.getString("packageDesc"));
					item.setPackageId(jsonObject.getString("packageId"));
					item.setPackageName(jsonObject.getString("packageName"));
					item.setPackageType(jsonObject.getString("packageType"));
					item.setPrice(jsonObject.getString("price"));
					item.setSmsCounts(jsonObject.getString("smsCounts"));
					// calledPackage has its own catch-all, so a missing or non-integer value
					// leaves it at 0 and the row is still added, while every other key here is
					// required.
					try {
						item.setCalledPackage(jsonObject.getInt("calledPackage"));
					} catch (Exception e) {}
					list.add(item);
				}
			}else if(jsObj.has("error")){
				JSONObject errorObj = new JSONObject(jsObj.getString("error"));
				TCTypeInfo item = new TCTypeInfo();
				item.isError = true;
				if(errorObj != null && errorObj.has("message")){
					item.errorContent = errorObj.getString("message");
				}
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Rows use optString, so missing fields become empty strings and never stop parsing; errors
	 * take their text from "message".
	 */
	public static ArrayList<FeedBackBean> parseFeedbacks(String result) {
		ArrayList<FeedBackBean> list = new ArrayList<FeedBackBean>();
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(result);
			if(jsObj.has("data")){
				//json数据
				JSONArray jsonArray = jsObj.getJSONArray("data");
				JSONObject jsonObject = null;
				for(int i = 0 ; i < jsonArray.length() ; i++){
					jsonObject = jsonArray.getJSONObject(i);
					FeedBackBean feedBack = new FeedBackBean();
					feedBack.setResponse(jsonObject.optString("response"));
					feedBack.setResponseTime(jsonObject.optString("responseTime"));
					feedBack.setSuggestContent(jsonObject.optString("suggestContent"));
					feedBack.setSuggestTime(jsonObject.optString("suggestTime"));
					list.add(feedBack);
				}
			}else if(jsObj.has("error")){
				JSONObject errorObj = new JSONObject(jsObj.getString("error"));
				FeedBackBean feedBack = new FeedBackBean();
				feedBack.isError = true;
				if(errorObj != null && errorObj.has("message")){
					feedBack.errorContent = errorObj.getString("message");
				}
				list.add(feedBack);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
