/*
 * Keeps the app's settings and server-provided values as key-value pairs in the private
 * SharedPreferences file "cfg", reached through the single object returned by getInstance. Most
 * methods first fill the static prefs handle from the Context they are given if no handle is
 * cached yet. They then either read a key with a fixed default, or write it and commit
 * synchronously, so after the first call the Context passed in no longer matters. The getters at
 * the end only forward to others, so two names can read one key. resetPreferences wipes "cfg" but
 * keeps three keys, clearAccount wipes the separate "echo_account" file, and loadList/saveList
 * store string lists joined with "#".
 */
package com.zalvafen.echo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Prefs Store
 * 
 */
public class PrefsStore {

	/**
	 * Boolean key for the call state, read as false until setCallFlag stores something.
	 */
	private static final String callFlagKey = "callflag";

	private static final String versionKey = "version"; // 记录app版本

	private static final String calleeNbrKey = "ctd_calleeNbr"; // 暂时存放双呼时后台返回的操作对象号码

	/**
	 * The three can_* keys hold ints, not booleans, and read back as 0 when unset, so an unset
	 * flag and a stored 0 look the same to callers.
	 */
	private static final String canCallKey = "can_call";
	private static final String canSmsKey = "can_sms";
	private static final String canPayKey = "can_pay";
	/**
	 * The getters for this group of payment keys return null, not "", when the key was never
	 * written, so callers must null-check them.
	 */
	private static final String payUrlEpayKey = "payUrlEpay"; //支付带签名的连接URL 翼支付
	private static final String backEchoUrlEpayKey = "backEchoUrlEpay"; //服务连接  翼支付
	private static final String payUrlStringKey = "payUrlString"; //拼接后的支付信息，供支付宝调用  支付宝
	private static final String payUrlSignKey = "payUrlSign"; //拼接后的支付信息，供支付宝调用  支付宝
	private static final String backClientUrlAlipayKey = "backClientUrlAlipay"; //返回客户端页面 支付宝
	private static final String sellerIdKey = "seller_id";
	private static final String partnerKey = "partner";
	private static final String backClientUrlEpayKey = "backClientUrlEpay"; //返回客户端页面   翼支付
	private static final String merchantIdKey = "merchantId"; //商户编号   翼支付
	private static final String subMerchantIdKey = "subMerchantId"; //子商户编号   翼支付
	
	
	
	/**
	 * Boolean key, false when unset and false again after resetPreferences clears the file.
	 */
	private static final String talkActivityOnResumeKey = "talk_activity_on_resume";

	// 客户端使用保存被叫号码
	public static final String viceNumberKey = "viceNumber";

	/**
	 * Public so other classes can refer to the same key; this class reads and writes it only as a
	 * boolean.
	 */
	public static final String ctdFlagKey = "ctdflag";

	private static final String statusKey = "status";

	/**
	 * Name of the preferences file behind the cached prefs handle; all the key constants here are
	 * looked up in this file.
	 */
	private static final String prefsFileName = "cfg";
	/**
	 * Names a separate preferences file that only clearAccount touches; it is never cached in
	 * prefs and resetPreferences leaves it alone.
	 */
	private static final String echoAccountName = "echo_account";
	private static final String primaryNumberKey = "primaryNumber";
	private static final String bindNumKey = "bindnum";
	/**
	 * Holds the "year-month" text; clearThyear removes it so getThyear falls back to the current
	 * month.
	 */
	private static final String thyearKey = "thyear";

	private static final String inviteCodeKey = "inviteCode";
	// 主叫号码，请求绑定的号码，虚拟副号
	private static final String answerNumberKey = "answerNumber";
	// 输入的请求绑定的号码
	private static final String requestBindNumberKey = "requestBindNumber";
	private static final String lastReceiveIdKey = "LastReceiveId"; // 记录lastreceiveid

	private static final String interceptModeKey = "interceptmode";
	private static final String selectedNumKey = "selectednum";
	private static final String deleteStateKey = "deletestate";
	private static final String smsPreCodeKey = "smsprecode";
	private static final String provinceCodeKey = "provinceCode";
	/**
	 * Stored as an int and read with a default of 0.
	 */
	private static final String interceptRulesKey = "interceptRules"; // 开关配置
	private static final String blackAddKey = "blackadd";
	private static final String blackTypeKey = "blacktype";
	private static final String serverUrlKey = "serverurl";
	private static final String cIdKey = "cId";
	private static final String payUrlKey = "payUrl";
	private static final String backEchoUrlKey = "backEchoUrl";
	private static final String backClientUrlKey = "backClientUrl";
	private static final String sessionUrlKey = "sessionUrl";
	private static final String operTypeKey = "operType";
	// 第一次取得值的标记，防止重复解析
	private static final String hadFirstKey = "hadfirst";
	private static final String paytcKey = "paytc";

	// 短信拦截规则
	// 接收短信的规则
	private static final String msgReceiveCodeKey = "msgReceiveCode";
	// 发送短信的规则
	private static final String msgSendCodeKey = "msgSendCode";

	/**
	 * Passed as the tag argument to Logger2.log when a setter refuses empty input.
	 */
	private final static String CLASS_NAME = PrefsStore.class.getName();

	/**
	 * Static cache of the "cfg" handle, null until the first accessor runs; it is filled from that
	 * call's Context and reused by every later call, since nothing here sets it back to null.
	 */
	private static SharedPreferences prefs;

	/**
	 * 获取从服务页面请求支付的URL
	 * 
	 * @param context
	 * @return
	 */
	public String getPayUrlString(Context context) {
		// The Context is used only when prefs is still null; once cached, the handle from the
		// first caller serves every method.
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Returns null rather than "" when nothing was saved.
		return prefs.getString(payUrlStringKey, null);
	}

	/**
	 * 设置从服务页面请求支付的URL
	 * 
	 * @param context
	 * @param payUrl
	 */
	public void setPayUrlString(Context context, String payUrl) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// commit() writes on the calling thread before returning; passing null for the value
		// removes the key, so the getter returns null again.
		prefs.edit().putString(payUrlStringKey, payUrl).commit();
	}
	/**
	 * Reads the signed Alipay payment text; null when never set.
	 */
	public String getPayUrlSign(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(payUrlSignKey, null);
	}
	
	/**
	 * Writes payUrlSignKey; the parameter name payUrl does not change which key is written.
	 */
	public void setPayUrlSign(Context context, String payUrl) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(payUrlSignKey, payUrl).commit();
	}
	/**
	 * Reads the Alipay client return page; null when unset.
	 */
	public String getBackClientUrlAlipay(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(backClientUrlAlipayKey, null);
	}
	
	public void setBackClientUrlAlipay(Context context, String payUrl) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(backClientUrlAlipayKey, payUrl).commit();
	}
	
	/**
	 * Reads the same backClientUrlAlipayKey as getBackClientUrlAlipay, so both getters return the
	 * same value.
	 */
	public String getBackClientUrlAlipayAlt(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(backClientUrlAlipayKey, null);
	}
	
	/**
	 * Writes backClientUrlAlipayKey too, overwriting what setBackClientUrlAlipay stored and vice
	 * versa.
	 */
	public void setBackClientUrlAlipayAlt(Context context, String payUrl) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(backClientUrlAlipayKey, payUrl).commit();
	}
	/**
	 * Partner id as a string; null when never stored.
	 */
	public String getPartner(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(partnerKey, null);
	}
	
	public void setPartner(Context context, String partner) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(partnerKey, partner).commit();
	}
	
	/**
	 * 获取支付后返回到服务器的页面(翼支付)
	 * 
	 * @param context
	 * @return
	 */
	public String getBackEchoUrlEpay(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Null when unset, like the other payment values in this group.
		return prefs.getString(backEchoUrlEpayKey, null);
	}

	/**
	 * 设置支付后返回到服务器的页面(翼支付)
	 * 
	 * @param context
	 * @param backEchoUrl
	 */
	public void setBackEchoUrlEpay(Context context, String backEchoUrl) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(backEchoUrlEpayKey, backEchoUrl).commit();
	}
	
	/**
	 * 获取支付后返回到客户端的页面(翼支付)
	 * 
	 * @param context
	 * @return
	 */
	public String getBackClientUrlEpay(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(backClientUrlEpayKey, null);
	}

	/**
	 * 设置支付后返回到客户端的页面(翼支付)
	 * 
	 * @param context
	 * @param appUrl
	 */
	public void setBackClientUrlEpay(Context context, String appUrl) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(backClientUrlEpayKey, appUrl).commit();
	}
	
	/**
	 * 
	 * 获得商户号
	 * @param context
	 * @return
	 */
	public String getMerchantId(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Merchant ids are kept as strings, so leading zeros survive; null when unset.
		return prefs.getString(merchantIdKey, null);
	}
	
	/**
	 * 
	 * 设置商户号
	 * @param context
	 * @param merchantId
	 */
	public void setMerchantId(Context context, String merchantId) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(merchantIdKey, merchantId).commit();
	}
	
	/**
	 * 
	 * 获得子商户号
	 * @param context
	 * @return
	 */
	public String getSubMerchantId(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(subMerchantIdKey, null);
	}
	
	/**
	 * 
	 * 设置子商户号
	 * @param context
	 * @param subMerchantId
	 */
	public void setSubMerchantId(Context context, String subMerchantId) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(subMerchantIdKey, subMerchantId).commit();
	}
	
	/**
	 * 翼支付 直接获取带签名的URL信息
	 * @param context
	 * @return
	 */
	public String getPayUrlEpay(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Returns the signed URL exactly as it was stored, with no parsing; null if never set.
		return prefs.getString(payUrlEpayKey, null);
	}
	
	/**
	 *  翼支付 设置带签名的URL信息
	 * @param context
	 * @param payUrlEpay
	 */
	public void setPayUrlEpay(Context context, String payUrlEpay) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(payUrlEpayKey, payUrlEpay).commit();
	}
	
	/**
	 * 获取是否支持呼叫业务
	 * 
	 * @param context
	 * @return
	 */
	public int getCanCall(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Default 0 when the server value was never saved.
		return prefs.getInt(canCallKey, 0);
	}
	
	/**
	 * 设置是否支持呼叫业务
	 * 
	 * @param context
	 * @param cancall
	 */
	public void setCanCall(Context context, int cancall) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putInt(canCallKey, cancall).commit();
	}
	
	/**
	 * 获取是否支持短信业务
	 * 
	 * @param context
	 * @return
	 */
	public int getCanSms(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Same int encoding and 0 default as getCanCall.
		return prefs.getInt(canSmsKey, 0);
	}
	
	/**
	 * 设置是否支持短信业务
	 * 
	 * @param context
	 * @param cansms
	 */
	public void setCanSms(Context context, int cansms) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putInt(canSmsKey, cansms).commit();
	}
	
	/**
	 * 获取是否支持支付业务
	 * 
	 * @param context
	 * @return
	 */
	public int getCanPay(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// As with getCanCall and getCanSms, an unset key and a stored 0 are indistinguishable
		// here.
		return prefs.getInt(canPayKey, 0);
	}
	
	/**
	 * 设置是否支持支付业务
	 * 
	 * @param context
	 * @param canpay
	 */
	public void setCanPay(Context context, int canpay) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putInt(canPayKey, canpay).commit();
	}
	
	/**
	 * 获取是否需要在通话界面onresume中进行处理
	 * 
	 * @param context
	 * @return
	 */
	public boolean getTalkActivityOnResume(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// False until setTalkActivityOnResume(true) is stored.
		return prefs.getBoolean(talkActivityOnResumeKey, false);
	}

	/**
	 * 设置是否需要在通话界面onresume中进行处理
	 * 
	 * @param context
	 * @param isSet
	 */
	public void setTalkActivityOnResume(Context context, boolean isSet) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putBoolean(talkActivityOnResumeKey, isSet).commit();
	}

	/**
	 * 读取双呼接口传递的被叫方号码
	 * 
	 * @param context
	 * @return
	 */
	public String getCalleeNbr(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Null when no number has been stored.
		return prefs.getString(calleeNbrKey, null);
	}

	/**
	 * 设置双呼接口传递的被叫方号码
	 * 
	 * @param context
	 * @param calleeNbr
	 */
	public void setCalleeNbr(Context context, String calleeNbr) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Passing null removes the key, so getCalleeNbr returns null again.
		prefs.edit().putString(calleeNbrKey, calleeNbr).commit();
	}

	/**
	 * Private so the only instance is the one InstanceHolder creates.
	 */
	private PrefsStore() {
	}

	public static PrefsStore getInstance() {
		// The first call loads InstanceHolder; the JVM runs its static initializer once, so every
		// caller gets the same object without explicit locking.
		return InstanceHolder.instance;
	}

	/**
	 * Kept as a separate nested class so the instance is built on the first getInstance call
	 * rather than when PrefsStore itself loads.
	 */
	private static class InstanceHolder {
		private static PrefsStore instance = new PrefsStore();
	}

	/**
	 * 获取用户选择短信通知的状态
	 * 
	 * @param context
	 * @return
	 */
	public String getStatus(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Stored as a string, so the default is the text "0", not a number.
		return prefs.getString(statusKey, "0");
	}

	/**
	 * 存储用户选择短信通知的状态
	 * 
	 * @param context
	 * @param flag
	 */
	public void setStatus(Context context, String flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(statusKey, flag).commit();
	}

	/**
	 * 存储副号码
	 * 
	 * @param context
	 * @param viceNumberString
	 */
	public void setViceNumber(Context context, String viceNumberString) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(viceNumberKey, viceNumberString).commit();
	}

	/**
	 * 获得绑定的副号
	 * 
	 * @param context
	 * @return
	 */
	public String getViceNumber(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Returns a fixed placeholder text, not null or "", when nothing is stored, so a non-empty
		// result does not by itself mean a vice number was saved.
		return prefs.getString(viceNumberKey, "副号异常");
	}

	/**
	 * 保存主号码
	 * 
	 * @param context
	 * @param primarynumberString
	 */
	public void setPrimaryNumber(Context context, String primarynumberString) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(primaryNumberKey, primarynumberString).commit();
	}

	/**
	 * 获取主号码
	 * 
	 * @param context
	 * @return
	 */
	public String getPrimaryNumber(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Default is the text "0" when no primary number was saved.
		return prefs.getString(primaryNumberKey, "0");
	}

	/**
	 * 保存thyear(年-月)
	 * 
	 * @param context
	 * @param thyearString
	 */
	public void setThyear(Context context, String thyearString) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(thyearKey, thyearString).commit();
	}

	/**
	 * 获取thyear(年-月)
	 * 
	 * @param context
	 * @return
	 */
	public String getThyear(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// 默认保存当前年月
		String currMonth = Calendar.getInstance(Locale.CHINA).get(
				Calendar.YEAR)
				+ "-"
				+ (Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1);
		// The default is computed on each call and never written back. Calendar.MONTH counts from
		// 0, hence the +1, and the month is not zero-padded, so the third month gives text ending
		// in "-3", not "-03".
		return prefs.getString(thyearKey, currMonth);
	}

	/**
	 * 获取邀请码
	 * 
	 * @param context
	 * @return
	 */
	public String getInviteCode(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Empty string when unset.
		return prefs.getString(inviteCodeKey, "");
	}

	/**
	 * 获取接听号码
	 * 
	 * @return
	 */
	public String getAnswerNumber(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Default is the text "0"; setAnswerNumber refuses empty input, so this class never stores
		// "" under this key.
		return prefs.getString(answerNumberKey, "0");
	}

	/**
	 * 保存接听号码
	 * 
	 * @param answerNumber
	 */
	public void setAnswerNumber(Context context, String answerNumber) {
		// TextUtils.isEmpty is true for both null and "", so either is only logged and the stored
		// number is kept instead of being cleared.
		if (TextUtils.isEmpty(answerNumber)) {
			Logger2.log(CLASS_NAME, "setAnswerNumber-设置接听号码为空");
		} else {
			if (prefs == null)
				prefs = context.getSharedPreferences(prefsFileName,
						Context.MODE_PRIVATE);
			prefs.edit().putString(answerNumberKey, answerNumber).commit();

		}

	}

	/**
	 * 保存请求绑定的号码
	 * 
	 * @param primaryNumber
	 */
	public void setRequestBindNumber(Context context, String primaryNumber) {
		// Same guard as setAnswerNumber: null or empty input is logged and leaves the previous
		// value in place.
		if (TextUtils.isEmpty(primaryNumber)) {
			Logger2.log(CLASS_NAME, "setInputBindNum-保存输入的请求绑定号码为空");
		} else {
			if (prefs == null)
				prefs = context.getSharedPreferences(prefsFileName,
						Context.MODE_PRIVATE);
			prefs.edit()
					.putString(requestBindNumberKey, primaryNumber).commit();
		}
	}

	/**
	 * Reads requestBindNumberKey, the key setRequestBindNumber writes; the default is the text
	 * "0".
	 */
	public String getBindAnswerNumber(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(requestBindNumberKey, "0");
	}

	/**
	 * 获取lastReceiveId
	 * 
	 * @return
	 */
	public String getLastReceiveId(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// String id with default "0".
		return prefs.getString(lastReceiveIdKey, "0");
	}

	/**
	 * 设置LastReceiveId
	 * 
	 * @param LastReceiveId
	 */
	public void setLastReceiveId(Context context, String LastReceiveId) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(lastReceiveIdKey, LastReceiveId).commit();
	}

	/********************************** 用户功能设置 start *********************************/

	/**
	 * @category 用户功能设置
	 * @description 存储拦截规则
	 * @param i
	 */
	public void setInterceptRules(Context context, int i) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Stored as an int; getRuleCode forwards to the getter below.
		prefs.edit().putInt(interceptRulesKey, i).commit();
	}

	/**
	 * @category 用户功能设置
	 * @description 获得拦截规则
	 * @return
	 */
	public int getInterceptRules(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Default 0 when no rule was saved.
		return prefs.getInt(interceptRulesKey, 0);
	}

	/**
	 * 存储选中的属性值
	 * 
	 * @param num
	 */
	public void setSelectedNum(Context context, String num) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(selectedNumKey, num).commit();
	}

	/**
	 * 获取选中的属性值
	 * 
	 * @return
	 */
	public String getSelectedNum(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Default is the text "0"; getListMobile forwards here.
		return prefs.getString(selectedNumKey, "0");
	}

	/**
	 * 存储删除状态
	 * 
	 * @param context
	 * @param flag
	 */
	public void setDeleteState(Context context, boolean flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Boolean flag; false when unset.
		prefs.edit().putBoolean(deleteStateKey, flag).commit();
	}

	/**
	 * 获取删除状态
	 * 
	 * @param context
	 * @return
	 */
	public boolean getDeleteState(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getBoolean(deleteStateKey, false);
	}

	/* 短信拦截配置 start */
	
	public String getMsgReceiveCode(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Empty string when no rule is stored.
		return prefs.getString(msgReceiveCodeKey, "");
	}

	public String getMsgSendCode(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(msgSendCodeKey, "");
	}
	/* 短信拦截配置 end */

	public long getProvinceCode(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Read as a long with default 0; if this key was stored as another type, getLong throws
		// ClassCastException.
		return prefs.getLong(provinceCodeKey, 0);
	}

	public String getVicenumProvinceCode(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Uses a literal key, so any writer must spell "vicenumprovincecode" the same way; the
		// default is the text "0".
		return prefs.getString("vicenumprovincecode", "0");
	}

	/********************************** 用户功能设置 end *********************************/

	/********************************** 用于判断是否开启密码功能 start *********************************/
	public boolean getPasswordOn(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Literal key shared with setPasswordOn; false until enabled.
		return prefs.getBoolean("passwordon", false);
	}

	public void setPasswordOn(Context context, boolean flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putBoolean("passwordon", flag).commit();
	}

	/********************************** 用于判断是否开启密码功能 end *********************************/

	/********************************** 用于判断是否为第一次运行 start *********************************/
	public boolean getFirst(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Defaults to true, so a fresh file, or one cleared by resetPreferences, reports a first
		// run until setFirst(false) is stored.
		return prefs.getBoolean("FIRST", true);
	}

	public void setFirst(Context context, boolean flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putBoolean("FIRST", flag).commit();
	}

	/********************************** 用于判断是否为第一次运行 end *********************************/

	/********************************** 黑名单设置 start *********************************/
	public void setBlackAdd(Context context, String numbers) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// The numbers are kept as one string, stored as given.
		prefs.edit().putString(blackAddKey, numbers).commit();
	}

	public String getBlackAdd(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(blackAddKey, "");
	}

	public void setBlackType(Context context, int flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putInt(blackTypeKey, flag).commit();
	}

	public int getBlackType(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Default 1 rather than 0, like getOperType; getListType forwards here.
		return prefs.getInt(blackTypeKey, 1);
	}

	/********************************** 黑名单设置 end *********************************/

	/********************************** 软件重置初始化 start *********************************/
	public void resetPreferences(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// The values that must survive are read before the wipe, because clear() below removes
		// every key in "cfg", including any lists saved through saveList.
		boolean isShortCut = prefs.getBoolean("isShortCut", false);
		String tempViceNumber = prefs.getString("tempViceNumber", "");
		Boolean isTheClearVersion = prefs
				.getBoolean("isTheClearVersion", true);
		// Each restore below is its own editor and commit, so three more synchronous writes follow
		// this clear.
		prefs.edit().clear().commit();
		// Written back only when true; false is its read default anyway, so leaving it absent
		// reads the same.
		if (isShortCut)
			prefs.edit().putBoolean("isShortCut", true).commit();
		// Written even if it was absent before, so after a reset tempViceNumber exists with the
		// value "".
		prefs.edit().putString("tempViceNumber", tempViceNumber).commit();
		// Read with a default of true, so a reset on a file without this key now stores true
		// explicitly.
		prefs.edit().putBoolean("isTheClearVersion", isTheClearVersion)
				.commit();
	}

	/********************************** 软件重置初始化 end *********************************/

	
	/********************************** 帐号重置 start *********************************/
	public void clearAccount(Context context) {
		// Opens the account file directly instead of using the cached prefs, so no key in "cfg" is
		// changed.
		context.getSharedPreferences(echoAccountName, Context.MODE_PRIVATE)
		.edit().clear().commit();
	}

	/**
	 * Splits the stored string on "#". String.split drops trailing empty strings, so the "a#b#"
	 * that saveList writes for [a, b] reads back as [a, b]. An absent key reads as "", which gives
	 * an empty list. An item that itself contains "#"
	 * comes back as several items.
	 */
	public ArrayList<String> loadList(Context ctx, String key) {
		ArrayList<String> rtnList = new ArrayList<String>();
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Any key may be passed, so lists live in "cfg" beside the fixed settings and are wiped by
		// resetPreferences.
		String listStr = prefs.getString(key, "");
		// Leading empty items are kept: "#a#" splits to ["", "a"].
		String[] strs = listStr.split("#");
		// Needed because "".split("#") gives one empty string, which would otherwise load as a
		// single "" item.
		if (listStr.length() > 0) {
			Collections.addAll(rtnList, strs);
		}
		return rtnList;
	}

	/**
	 * 保存列表
	 * 
	 * @param ctx
	 * @param key
	 * @param list
	 */
	public void saveList(Context ctx, String key, ArrayList<String> list) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// A null list writes nothing, so the value saved earlier stays; an empty list writes "",
		// which loads back as an empty list. Each item is
		// followed by "#": [x, "", y] becomes "x##y#" and loads back intact, but [x, ""] becomes
		// "x##" and loads back as just [x].
		if (null != list) {
			String str = "";
			for (String content : list) {
				// A null element is appended as the text "null", so it loads back as that
				// four-letter string, not as null.
				str += content;
				str += "#";
			}
			// One editor and one commit, so the whole list replaces the earlier value under this
			// key in a single write.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, str);
			editor.commit();
		}
	}

	// 获取服务器URL
	public String getServerUrl(Context ctx) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Empty string when no server URL was stored.
		return prefs.getString(serverUrlKey, "");
	}

	// 获取cId
	public Long getCId(Context ctx) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// getLong returns a primitive that is boxed into the Long result, so this never returns
		// null; the default is 0.
		return prefs.getLong(cIdKey, 0);
	}

	// 获取支付URL
	public String getPayUrl(Context ctx) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// These URL getters default to "", unlike the payment getters above that default to null,
		// so test them with isEmpty rather than a null check.
		return prefs.getString(payUrlKey, "");
	}

	// 获取SessionURL
	public String getSessionUrl(Context ctx) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(sessionUrlKey, "");
	}

	// 获取返回服务器的URL
	public String getBackEchoUrl(Context ctx) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(backEchoUrlKey, "");
	}

	// 获取返回客户端的URL
	public String getBackClientUrl(Context ctx) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		return prefs.getString(backClientUrlKey, "");
	}

	// 设置操作类型
	public void setOperType(Context ctx, int flag) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putInt(operTypeKey, flag).commit();
	}

	// 获取操作类型
	public int getOperType(Context ctx) {
		if (null == prefs)
			prefs = ctx.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Default 1 when no operation type was set.
		return prefs.getInt(operTypeKey, 1);
	}
	
	/**
	 * 保存是否第一次查询的状态值
	 * @param context
	 * @param flag
	 */
	public void setHadFirst(Context context, boolean flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putBoolean(hadFirstKey, flag).commit();
	}
	
	/**
	 * 获取是否第一次查询的状态值
	 * @param context
	 * @return
	 */
	public boolean isHadFirst(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// False until setHadFirst(true) is stored.
		return prefs.getBoolean(hadFirstKey, false);
	}

	/**
	 * 保存资费ID
	 * @param paytc
	 */
	public void setPaytc(Context context, String paytc) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(paytcKey, paytc).commit();
	}
	
	/**
	 * 获得资费ID
	 * @param context
	 * @return
	 */
	public String getPaytc(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Empty string when unset; getPackageId and getFareId both return this value.
		return prefs.getString(paytcKey, "");
	}
	
	/**
	 * 清空thyear
	 */
	public void clearThyear(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// remove() deletes the key, so the next getThyear call falls back to the computed current
		// year-month.
		prefs.edit().remove(thyearKey).commit();
	}
	
	/**
	 * 是否开启成功
	 * @param context
	 * @return
	 */
	public boolean getIsReg(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Literal key, false when unset.
		return prefs.getBoolean("isReg", false);
	}
	
	/**
	 * 返回ctdflag的值
	 * @param context
	 * @return
	 */
	public boolean getCtdFlag(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Boolean read of the public ctdFlagKey, false when unset.
		return prefs.getBoolean(ctdFlagKey, false);
	}

	/**
	 * 设置ctdflag
	 * @param context
	 * @param flag
	 */
	public void setCtdFlag(Context context, boolean flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putBoolean(ctdFlagKey, flag).commit();
	}
	
	/**
	 * 设置呼叫状态
	 * @param context
	 * @param flag
	 */
	public void setCallFlag(Context context, boolean flag) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putBoolean(callFlagKey, flag).commit();
	}
	
	/**
	 * 获得呼叫状态
	 * @param context
	 * @return
	 */
	public boolean getCallFlag(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// False when no call state was stored.
		return prefs.getBoolean(callFlagKey, false);
	}
	
	/**
	 * 设置应用版本
	 * @param context
	 * @param version
	 */
	public void setVersion(Context context, String version) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		prefs.edit().putString(versionKey, version).commit();
	}
	
	/**
	 * 获得应用版本
	 * @param context
	 * @return
	 */
	public String getVersion(Context context) {
		if (null == prefs)
			prefs = context.getSharedPreferences(prefsFileName,
					Context.MODE_PRIVATE);
		// Empty string when no version has been stored.
		return prefs.getString(versionKey, "");
	}

	/**
	 * Forwards to getThyear, so it has the same current-month default when nothing is stored.
	 */
	public String getQueryDate(Context context) { return getThyear(context); }

	/**
	 * Forwards to getStatus; the default is the text "0".
	 */
	public String getViceStatus(Context context) { return getStatus(context); }

	/**
	 * Forwards to getInterceptRules, default 0.
	 */
	public int getRuleCode(Context context) { return getInterceptRules(context); }

	/**
	 * Forwards to getBlackType, default 1.
	 */
	public int getListType(Context context) { return getBlackType(context); }

	public String getListMobile(Context context) { return getSelectedNum(context); }

	/**
	 * Forwards to getBlackAdd, default "".
	 */
	public String getListNumbers(Context context) { return getBlackAdd(context); }

	/**
	 * Reads paytcKey through getPaytc.
	 */
	public String getPackageId(Context context) { return getPaytc(context); }

	/**
	 * Same key as getPackageId, so the two always return the same value.
	 */
	public String getFareId(Context context) { return getPaytc(context); }
}
