/*
 * Runs the app's account requests on WorkExecutor background threads and reports each outcome to
 * an Android Handler as an integer message code. It covers package status, recharge and call
 * records, rules, messages, black/white lists, package orders, payment URLs and feedback. Each
 * task checks the network on the caller's thread, then makes a blocking ApiRequest call on a
 * worker. It passes the reply through CipherUtil.encryptJsonData, then parses it with JsonParser
 * or org.json. Results are stored in content-provider tables and preferences. Most methods post to
 * the shared resultHandler field, so it must be set first. queryListTypeByMobile leaves the
 * matched row's type in lastListType for addNumberToList.
 */
package com.zalvafen.echo;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.database.EchoDatabaseContract.BlackRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.CallRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.CzRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.MsgRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns;
import com.zalvafen.echo.entity.FeedBackBean;
import com.zalvafen.echo.ui.account.utils.CallRecord;
import com.zalvafen.echo.ui.account.utils.DateUtils;
import com.zalvafen.echo.ui.account.utils.JsonParser;
import com.zalvafen.echo.ui.account.utils.MobileListItem;
import com.zalvafen.echo.ui.account.utils.MsgInfo;
import com.zalvafen.echo.ui.account.utils.PackageStatus;
import com.zalvafen.echo.ui.account.utils.RechargeInfo;
import com.zalvafen.echo.ui.account.utils.RuleInfo;
import com.zalvafen.echo.ui.account.utils.TCTypeInfo;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PayUrlBuilder;
import com.zalvafen.echo.util.PayUrlBuilder2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction only keeps the application; no request starts until one of the public methods is
 * called.
 */
public class EchoRequestManager {
	
	/**
	 * Started once, in the static initializer, when the class is first loaded; it is shared by
	 * every instance in the process.
	 */
	private static final HandlerThread loaderThread;
	/**
	 * Bound to loaderThread's looper, so anything posted to it runs on the "echo-loader" thread
	 * rather than the main thread.
	 */
	private static final Handler loaderHandler;
	/**
	 * Used for the network check, the content resolver and the preferences in every task.
	 */
	private MyApplication application;
	/**
	 * Dereferenced without a null check in all tasks except checkUnreadFeedback, so it must be set
	 * before they are called. The runnables read the field when they send, so a replacement also
	 * catches replies still in flight.
	 */
	private Handler resultHandler;
	/**
	 * Written by queryListTypeByMobile only when a row matches; when no row matches, the value
	 * from an earlier lookup stays in place.
	 */
	private String lastListType;
	protected static final String TAG = EchoRequestManager.class.getName();
	

	static {
		loaderThread = new HandlerThread("echo-loader");
		loaderThread.start();
		loaderHandler = new Handler(loaderThread.getLooper());
	}

	
	public EchoRequestManager(MyApplication application) {
		this.application = application;
	}
	
	/**
	 * Replacing the handler redirects results of tasks already running, because each task reads
	 * this field at the moment it sends.
	 */
	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * This and the following one-line methods only delegate, so each behaves exactly like the
	 * method it calls.
	 */
	public void setHandler(Handler handler) { setResultHandler(handler); }

	public void refresh(Handler handler, boolean clicked) { syncMessages(handler, clicked); }

	public void setLoadTcTypes(boolean clicked) { loadTcTypes(clicked); }

	public void startPay(String response, String orderId) { requestPayUrl(response, orderId); }

	public void startTianyiPay(String response, String orderId, String type) { requestTianyiPay(response, orderId, type); }

	public void onMessagesChanged() { checkUnreadFeedback(); }
	
	/**
	 * 获取回套状态信息
	 */
	public void syncTcInfo(){
		// Offline is reported at once on the caller's thread with 1006, and nothing is queued.
		if(!NetworkUtil.isNetworkAvailable(application)){
			resultHandler.sendEmptyMessage(1006);
			return;
		}
		// 1010 is sent before the task is queued, so the handler always sees it ahead of 1011,
		// 1012 or 1055.
		resultHandler.sendEmptyMessage(1010);
		WorkExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				Logger2.log(TAG, "--->updateAndSaveTC--->当前线程"+Thread.currentThread().getName());
				// Blocking network call; an empty or null reply falls through to 1012 below.
				String result = ApiRequest.queryNumberInfo(application);
				PackageStatus ps = new PackageStatus();
				if(!TextUtils.isEmpty(result)){
					// A null key is passed here, as in most tasks; syncRules and loadTcTypes pass
					// ApiRequest.keyFirst instead.
					String data = CipherUtil.encryptJsonData(result, null);
					ps = (PackageStatus) JsonParser.parsePackageStatus(data);
					// A reply that parses to nothing is reported with the same 1012 as an empty
					// reply.
					if (ps == null) {
						resultHandler.sendEmptyMessage(1012);
						return;
					} else if (ps != null && ps.isError) {
						// The server's error text travels as msg.obj with 1055, and nothing is
						// written to preferences.
						String errMsg = ps.errorContent;
						resultHandler.obtainMessage(1055, errMsg).sendToTarget();
					} else {
						Logger2.log(TAG,"获取回套餐余量："+data);
						// Preferences file "cfg" in mode 0. Each value is committed separately, so
						// eleven synchronous writes happen in turn and a reader between them can
						// see a mix of old and new values.
						SharedPreferences sp = application.getSharedPreferences("cfg", 0);
						sp.edit().putString("totalAward", ps.getTotalAward()).commit();
						sp.edit().putString("smsCounts", ps.getSmsCounts()).commit(); //短信	
						sp.edit().putString("updateDate",ps.getServerTime()).commit();
						sp.edit().putString("endDate",ps.getEndDate()).commit();//套餐到期日
						sp.edit().putString("endDateOfSMS",ps.getEndDateOfSMS()).commit();//短信到期日	
						sp.edit().putString("callMinutes",ps.getCallMinutes()).commit();
						sp.edit().putString("vice_province",ps.getProvinceName()).commit();//账户归属地
						sp.edit().putString("vice_city",ps.getCityName()).commit();//账户城市归属地
						sp.edit().putInt("openFlag", ps.getOpenFlag()).commit();
						sp.edit().putString("vicenumprovincecode",ps.getProvinceCode()).commit();//副号码归属地编码
						sp.edit().putInt("chargeFlag", ps.getChargeFlag()).commit();
					 	// 1011 is sent only after every commit above has returned.
					 	resultHandler.sendEmptyMessage(1011);
					}
				}else{
					resultHandler.sendEmptyMessage(1012);
				}				
			}
		});
	}

	/**
	 * 获取充值记录
	 */
	public void syncCzRecords() {
		if(!NetworkUtil.isNetworkAvailable(application)){
			resultHandler.sendEmptyMessage(1006);
			return;
		}
		// 1008 is sent before the task is queued, so it always precedes 1005, 1066, 1075 or 1009.
		resultHandler.sendEmptyMessage(1008);

		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Logger2.log(TAG, "--->updateAndSaveCZRecord--->当前线程"+ Thread.currentThread().getName());
				String result = ApiRequest.queryRechargeRecords(application);
				if (!TextUtils.isEmpty(result)) {
					String data = CipherUtil.encryptJsonData(result, null);
					ArrayList<RechargeInfo> rechargeRecords = JsonParser.parseRechargeList(data);
					// A null or empty parsed list goes to 1075, which is distinct from the
					// empty-reply case 1009.
					if(rechargeRecords!=null&&rechargeRecords.size()>0){
						// The parser signals a server error as a one-element list whose only item
						// has isError set; a longer list is treated as data even if an item is
						// flagged.
						if(rechargeRecords.size()==1&&rechargeRecords.get(0).isError){
							Message msg = resultHandler.obtainMessage();
							String errorContent = rechargeRecords.get(0).getErrorContent();
							// Null and empty error content both fall back to a fixed text, so
							// msg.obj is never empty for 1005.
							msg.obj = (errorContent == null || errorContent.equals("") ? "请求数据异常，请稍候重试!" : errorContent);
							msg.what = 1005;
							resultHandler.sendMessage(msg);
							return;
						}
						//清除所有充值记录,保存最新充值记录到数据库中
						application.getContentResolver().delete(CzRecordColumns.contentUri, null, null);
						// One row per record, with columns content, date and money taken straight
						// from the parsed item.
						for(RechargeInfo info:rechargeRecords){
							ContentValues values = new ContentValues();
							values.put("content", info.getRechargeDesc());
							values.put("date", info.getRechargeTime());
							values.put("money", info.getRechargeMoney());
							application.getContentResolver().insert(CzRecordColumns.contentUri, values);
						}
						// Sent once after all inserts, not per row.
						resultHandler.sendEmptyMessage(1066);
					}else{
						resultHandler.sendEmptyMessage(1075);
					}
				}else{
					// An empty reply carries a fixed text as msg.obj under 1009.
					Message msg = resultHandler.obtainMessage();
					msg.obj = "请求超时或其它异常，请稍侯重试!";
					msg.what = 1009;
					resultHandler.sendMessage(msg);
				}				
			}
		});

	}

	/**
	 * 获取本月通话明细
	 */
	public void loadTHRecords() {
		if(!NetworkUtil.isNetworkAvailable(application)){
			resultHandler.sendEmptyMessage(1006);
			return;
		}
		// 1007 is sent before queuing and precedes every other code from this task.
		resultHandler.sendEmptyMessage(1007);
		
		WorkExecutor.getInstance().execute(new Runnable() {			
			@Override
			public void run() {
				Logger2.log(TAG, "--->getTHRecord--->当前线程"+ Thread.currentThread().getName());
				String result = ApiRequest.queryCallRecords(application);
				if (!TextUtils.isEmpty(result)) {
					String data = CipherUtil.encryptJsonData(result, null);
					ArrayList<CallRecord> callList = JsonParser.parseCallRecords(data);
					if(callList!=null&&callList.size()>0){
						// A single flagged item is the parser's error form; its errorContent, or a
						// fixed fallback text when null, goes out with 1013.
						if(callList.size()==1&&callList.get(0).isError){
							Message msg = resultHandler.obtainMessage();
							msg.what = 1013;
							msg.obj = callList.get(0).errorContent != null ? callList.get(0).errorContent : "请求发生异常";
							resultHandler.sendMessage(msg);
							return;
						}
						//清除所有通话记录,保存最新通话记录到数据库中
						application.getContentResolver().delete(CallRecordColumns.contentUri, null, null);
						for(CallRecord callRecord:callList){
							ContentValues values = new ContentValues();
							// The begin time is converted by DateUtils.toTimestamp; the other
							// three values are stored as parsed.
							values.put("date", DateUtils.toTimestamp(callRecord.getBeginTime()));
							values.put("long", callRecord.getCallTime());
						    values.put("phone", callRecord.getCallNumber());
						    values.put("type", callRecord.getCallType());
						    application.getContentResolver().insert(CallRecordColumns.contentUri, values);
						}
						// 1083 follows the last insert.
						resultHandler.sendEmptyMessage(1083);
					}else{
						// An empty list also uses 1013, so the handler tells it apart from a
						// server error only by msg.obj.
						Message msg = resultHandler.obtainMessage();
						msg.obj = "本月没有通话详单!";
						msg.what = 1013;
						resultHandler.sendMessage(msg);
					}
				} else {
					// An empty reply gets its own code, 1014, with a fixed text.
					Message msg = resultHandler.obtainMessage();
					msg.obj = "请求超时或其它异常，请稍侯重试!";
					msg.what = 1014;
					resultHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 获取规则信息
	 */
	public void syncRules() {
		if(!NetworkUtil.isNetworkAvailable(application)){
			resultHandler.sendEmptyMessage(1006);
			return;
		}
		// 1015 precedes 1016 or 1017 from the worker.
		resultHandler.sendEmptyMessage(1015);
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Logger2.log(TAG, "--->updateAndSaveRule--->当前线程"+Thread.currentThread().getName());
				String result = ApiRequest.queryRuleInfo(application);
				Logger2.log("zq", "result..."+result);
				if(!TextUtils.isEmpty(result)){
					// Unlike most tasks, this one uses ApiRequest.keyFirst as the key.
					String data = CipherUtil.encryptJsonData(result, ApiRequest.keyFirst);				
					RuleInfo ruleInfo = (RuleInfo) JsonParser.parseRuleInfo(data);
					Logger2.log("zq", "ruleinfo..."+ruleInfo);
					// A null parse, a flagged RuleInfo and an empty reply all end in the same 1017
					// with no obj.
					if(ruleInfo!=null){
						if(!ruleInfo.isError){
							// The RuleInfo object itself is the payload of 1016.
							Message msg = resultHandler.obtainMessage();
							msg.what = 1016;
							msg.obj = ruleInfo;
							// The message is sent before inviteMessage is stored, so the handler
							// can run before the preference is written.
							resultHandler.sendMessage(msg);
							// The preference store is built from MyApplication.getInstance()
							// rather than the application field.
							PreferenceStore p = new PreferenceStore(MyApplication.getInstance());
							p.put("inviteMessage", ruleInfo.getInviteMessage());
						}else{
							resultHandler.sendEmptyMessage(1017);
						}
					}else{
						resultHandler.sendEmptyMessage(1017);
					}
				}else{
					resultHandler.sendEmptyMessage(1017);
				}				
			}
		});
	}
	
	/**
     * 退机操作
     */
    public void sendLogOff(){
        // Offline uses 1018, and unlike the fetch tasks no start code is sent.
        if(!NetworkUtil.isNetworkAvailable(application)){
            resultHandler.sendEmptyMessage(1018);
            return;
        }
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger2.log(TAG, "--->sendLogOff--->当前线程" + Thread.currentThread().getName());
                String result = ApiRequest.requestLogOff(application);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        String data = CipherUtil.encryptJsonData(result, null);
                        JSONObject jobj = new JSONObject(data);
                        // Only the presence of an "error" key decides the outcome; its content is
                        // not read.
                        if (jobj.has("error")) {
                        	// Same 1067 as a parse failure below; 1068 means success and 1079 an
                        	// empty reply.
                        	resultHandler.obtainMessage(1067).sendToTarget();
                        } else {
                        	resultHandler.sendEmptyMessage(1068);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultHandler.sendEmptyMessage(1067);
                    }
                } else {
                	resultHandler.sendEmptyMessage(1079);
                }

            }
        });
    }
    
   public void sendSwitch2(){
        // Offline is 1020. In the worker, an error key or a parse failure gives 1080, success
        // gives 1022 and an empty reply gives 1081.
        if(!NetworkUtil.isNetworkAvailable(application)){
            resultHandler.sendEmptyMessage(1020);
            return;
        }
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger2.log(TAG, "--->sendSwitch--->当前线程" + Thread.currentThread().getName());
                // Blocking request; its decoded reply is logged before parsing.
                String result = ApiRequest.updateNumberStatus(application);
                if (!TextUtils.isEmpty(result)) {
                	String jsonData = CipherUtil.encryptJsonData(result, null);
                	Logger2.log(TAG, "sendSwitch()-发送请求返回不为空:"+jsonData);
                    try {
        				JSONObject jsonObject = new JSONObject(jsonData);
        				if(jsonObject.has("error")){
        					resultHandler.sendEmptyMessage(1080);
        				}else{					
        					resultHandler.sendEmptyMessage(1022);
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        				resultHandler.sendEmptyMessage(1080);
        			}		
                } else {
                	resultHandler.sendEmptyMessage(1081);
                }

            }
        });
    }
	
	/**
	 * 设置回话状态/绑定与绑定取消
	 */
	public void sendBind(){
		// Offline is 1023, the same code queryFeedback and sendBindWithHandler use for it.
		if(!NetworkUtil.isNetworkAvailable(application)){
			resultHandler.sendEmptyMessage(1023);
			return;
		}
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Logger2.log(TAG, "--->sendBind--->当前线程" + Thread.currentThread().getName());
				String result = ApiRequest.bindUnbindNumber(application);
				Logger2.log(TAG, "绑定返回值：" + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						String jsonData = CipherUtil.encryptJsonData(result, null);
						JSONObject jsonObject = new JSONObject(jsonData);
						// The error text is picked in order: memo, then message, then a fixed
						// text; all three outcomes use 1027 with the text as obj.
						if (jsonObject.has("error")) {
							// getJSONObject throws JSONException when "error" is not an object,
							// which lands in the catch and still yields 1027.
							JSONObject errorObject = jsonObject.getJSONObject("error");
							if (errorObject != null) {
								if (errorObject.has("memo")) {
									resultHandler.obtainMessage(1027,
											errorObject.getString("memo")).sendToTarget();
								} else if (errorObject.has("message")) {
									resultHandler.obtainMessage(1027,
											errorObject.getString("message")).sendToTarget();
								} else {
									resultHandler.obtainMessage(1027,"绑定发生异常，请稍候重试").sendToTarget();
								}
							}
						} else {
							// 1026 is success; an empty reply gives 1025.
							resultHandler.sendEmptyMessage(1026);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						resultHandler.obtainMessage(1027,"绑定发生异常，请稍候重试").sendToTarget();
					}
				} else {
					resultHandler.sendEmptyMessage(1025);
				}
			}
		});
	}
	
	/**
	 * Posts only to the handler passed in, leaving resultHandler untouched. The request made is
	 * ApiRequest.createFeedback.
	 */
	public void sendBindWithHandler(final Handler handler){
	    if (!NetworkUtil.isNetworkAvailable(application)) {
	      handler.sendEmptyMessage(1023);
	      return;
	    }
	    WorkExecutor.getInstance().execute(new Runnable() {
	      @Override
	      public void run() {
	        Logger2.log(TAG,"--->sendBind--->当前线程" + Thread.currentThread().getName());
            String result = ApiRequest.createFeedback(application);
            Logger2.log(TAG, "绑定返回值：" + result);
            // An empty reply, an error key and a parse failure all collapse into 1098; only a
            // reply without "error" gives 1097.
            if (TextUtils.isEmpty(result)) {
              handler.sendEmptyMessage(1098);
            } else {
              try {
                String jsonData = CipherUtil.encryptJsonData(result, null);
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("error")) {
                  JSONObject errorObject = jsonObject.getJSONObject("error");
                  if (errorObject != null) {
                    handler.sendEmptyMessage(1098);
                  }
                } else {
                  handler.sendEmptyMessage(1097);
                }
              } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1098);
              }
            }
	      }
	    });
	  }
		
	
	/**
	 * 消息中心--获取消息内容
	 */
	public void syncMessages(final Handler handler, final boolean clicked){
		// Offline sends 1028, the same code the finally block sends, so 1028 marks the end of
		// every call whatever the outcome.
		if (!NetworkUtil.isNetworkAvailable(application)) {
			handler.sendEmptyMessage(1028);
			return;
		}
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Every exception in the task is swallowed here, including a null message type;
				// the finally still sends 1028.
				try {
					Logger2.log(TAG,
							"--->sendMsgRequest--->当前线程"+ Thread.currentThread().getName());
					String result = ApiRequest.queryMessages(application);
					Logger2.log(TAG, "消息中心-数据请求返回=" + result);
					if (!TextUtils.isEmpty(result)) {
						String data = CipherUtil.encryptJsonData(result,
								null);
						ArrayList<MsgInfo> msgInfos = JsonParser.parseMessages(data);
						if (msgInfos != null && msgInfos.size() > 0) {
							// The single flagged item is the parser's error form and gives 1030
							// with text. The return still runs the finally, so 1028 follows.
							if (msgInfos.size() == 1
									&& msgInfos.get(0).isError) {
								Message msg = handler.obtainMessage();
								msg.what = 1030;
								msg.obj = (msgInfos.get(0).errorContent != null ? msgInfos
										.get(0).errorContent : "请求发生异常");
								handler.sendMessage(msg);
								return;
							}
							// Taken from the last element of the list as returned; it decides
							// which insert also saves the receive id below.
							String lastId = msgInfos.get(msgInfos.size() - 1).getLastReceiveId();
							boolean haveNewMsg = false;
							// Type "2" items are never stored. They reset isupdatasuccess to 0 and
							// queue updateAccountConfig and syncViceNumberInfo, which set it back
							// to 1 on success. Both are queued on WorkExecutor, so they are not
							// awaited here.
							for (MsgInfo info : msgInfos) {
								if (info.getMsgType().equals("2")) {
									new PreferenceStore(application).put("isupdatasuccess",0);
									updateAccountConfig();
									syncViceNumberInfo();
									continue;
								}
								Logger2.log(TAG, "消息内容:"+info.toString());
								// A msgId already in the table is skipped, so re-fetching the same
								// messages adds no duplicates.
								if (isMsgExist(info.getMsgId())) {
									Logger2.log(TAG,"库中存在该条信息的id,不做存库处理");
									continue;
								}
								ContentValues values = new ContentValues();
							    values.put("content", info.getMsgContent());
							    values.put("lastreceiveid", info.getLastReceiveId());
							    values.put("msgid", info.getMsgId());
							    values.put("time", info.getSendTime());
							    values.put("title", info.getMsgTitle());
							    values.put("type", info.getMsgType());
							    application.getContentResolver().insert(MsgRecordColumns.contentUri, values);
							    // For example, with receive ids a, b, c in order, lastId is c; c
							    // is saved only if the row carrying c is actually inserted in this
							    // pass.
							    if (lastId.equals(info.getLastReceiveId())) {
									PrefsStore.getInstance().setLastReceiveId(application,lastId);
									Logger2.log("msg","保存到sp中的最新的lastReceiveId = " + lastId);
								}
							    // Set only after an insert, so a reply made up of duplicates or
							    // type "2" items sends no 1088.
							    haveNewMsg = true;
							}
							if (haveNewMsg) {
								handler.sendEmptyMessage(1088);
							}
						} else {
							// An empty or null list gives 1030 without obj, followed by the
							// finally's 1028.
							handler.sendEmptyMessage(1030);
						}
					}
				} catch (Exception e) {
					// 结束消息统一在finally中发送
				}finally{
					handler.sendEmptyMessage(1028);
				}
			}
		});
	}
	
	
	public void updateAccountConfig(){
		// Offline, nothing is queued and no flag or message changes.
		if (NetworkUtil.isNetworkAvailable(application)) {
			WorkExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String result = ApiRequest.registerClient(application);
					PreferenceStore p = new PreferenceStore(application);
					try {
						if (!TextUtils.isEmpty(result)) {
							// Parsed directly as JSON, without CipherUtil.encryptJsonData, unlike
							// the other replies.
							JSONObject jobj = new JSONObject(result);
							// Both id and secretKey are required before any value is stored;
							// optional URLs are saved only when present.
							if (jobj.has("id") && jobj.has("secretKey")) {
								if (jobj.has("smsNumber")) {
									p.put("smsNumber", jobj.getString("smsNumber"));
								}
								if(jobj.has("backEchoUrl")) {
									p.put("backEchoUrl", jobj.getString("backEchoUrl"));
								}
								if(jobj.has("backClientUrl")) {
									p.put("backClientUrl", jobj.getString("backClientUrl"));
								}
								
								if(jobj.has("payUrl")) {
									p.put("payUrl", jobj.getString("payUrl"));
								}
								
								if(jobj.has("sessionUrl")) {
									p.put("sessionUrl", jobj.getString("sessionUrl"));
								}
								
								String secretKey;
								// cId and secretKey are stored only when either is missing. For
								// example, the first run stores both, and later runs keep the
								// stored pair. In both branches the local secretKey holds the
								// client id as text, not the secret key.
								if (p.get("cId", -1L) == -1L
										|| "".equals(p.get("secretKey",""))) {
									p.put("cId", jobj.getLong("id"));
									p.put("secretKey",jobj.getString("secretKey"));
									secretKey = jobj.getString("id");
								} else {
									secretKey = String.valueOf(p.get("cId", -1L));
								}
								// Sets a static key on ApiRequest, so every later request in the
								// process uses the new value.
								ApiRequest.defaultKey = CipherUtil.replaceSuffix(ApiRequest.keyFirst, secretKey);
							
								//--------电子支付
								if(jobj.has("payUrlEpay")) {
									PrefsStore.getInstance().setPayUrlEpay(application, jobj.getString("payUrlEpay"));
								}													
								if(jobj.has("backEchoUrlEpay")) {
									PrefsStore.getInstance().setBackEchoUrlEpay(application, jobj.getString("backEchoUrlEpay"));
								}
								if(jobj.has("backClientUrlEpay")) {
									PrefsStore.getInstance().setBackClientUrlEpay(application, jobj.getString("backClientUrlEpay"));
								}								
								if(jobj.has("merchantId")) {
									PrefsStore.getInstance().setMerchantId(application, jobj.getString("merchantId"));
								}								
								if(jobj.has("subMerchantId")) {
									PrefsStore.getInstance().setSubMerchantId(application, jobj.getString("subMerchantId"));
								}	
								
								// Set to 1 only after every field in this branch has been stored.
								p.put("isupdatasuccess",1);
											
							} else if (jobj.has("error")) {
								p.put("isupdatasuccess",0);
							}
						} else {
							p.put("isupdatasuccess",0);
						}
					} catch (JSONException e) {
						p.put("isupdatasuccess",0);
						e.printStackTrace();
					}
				}
			});
		}
	}
    //获取回话状态
	public void syncViceNumberInfo() {
		// There is no network check here; an empty reply sets isupdatasuccess to 0.
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				PreferenceStore p = new PreferenceStore(application);
				// The stored vice number, or an empty string, is sent with the fixed paging values
				// 0 and 1.
				String viceNumberParam = p.get("viceNumber", "");
				String result = ApiRequest.queryReceiveRecords(application,
						viceNumberParam, 0, 1);
				if (!TextUtils.isEmpty(result)) {
					String jsonData = CipherUtil.encryptJsonData(result, null);
					JSONObject jobj;
					try {
						jobj = new JSONObject(jsonData);
						// A missing "data" key throws JSONException and sets the flag to 0.
						JSONObject hfInfo = (JSONObject) jobj.get("data");
						String inviteCode = "";
						// inviteCode, status, interceptRules and chargeFlag are optional and
						// default to "", "0", 0 and 0; openFlag uses optInt and defaults to 0.
						boolean isInvite = hfInfo.has("inviteCode");
						if (isInvite) {
							inviteCode = hfInfo.getString("inviteCode");
						}
						// These five getString calls are required; any missing key throws and sets
						// the flag to 0.
						String viceNumber = hfInfo.getString("viceNumber");
						String callCode = hfInfo.getString("callCode");
						String calledCode = hfInfo.getString("calledCode");
						String sendCode = hfInfo.getString("msgSendCode");
						String receiverCode = hfInfo.getString("msgReceiveCode");
						int openFlag = hfInfo.optInt("openFlag");
						
						boolean isHaveStatus = hfInfo.has("status");
						String status = "0";
						if(isHaveStatus){
							status = hfInfo.getString("status");
						}
						
						int interceptRules = 0;
						boolean isHaveInterceptRules = hfInfo.has("interceptRules");
						if(isHaveInterceptRules){
							interceptRules= hfInfo.getInt("interceptRules");	
						}
						
						int chargeFlag = 0;
						boolean isHaveChargeFlag = hfInfo.has("chargeFlag");
						if(isHaveChargeFlag){
							chargeFlag = hfInfo.getInt("chargeFlag");
						}						
						// All four codes must be non-empty; otherwise nothing is stored and
						// isupdatasuccess is left as it was.
						if (!TextUtils.isEmpty(callCode)
								&& !TextUtils.isEmpty(calledCode)
								&& !TextUtils.isEmpty(sendCode)
								&& !TextUtils.isEmpty(receiverCode)) {
							// An empty vice number from the server does not overwrite the stored
							// one.
							if (!TextUtils.isEmpty(viceNumber)) {
								p.put("viceNumber", viceNumber);
							}

							// answerNumber is seeded from primaryNumber only when it is still
							// empty, so a number the user chose is kept.
							if(TextUtils.isEmpty(p.get("answerNumber", ""))){
								p.put("answerNumber", p.get("primaryNumber", ""));
							}
							p.put("inviteCode", inviteCode);
							p.put("callCode", callCode);
							p.put("calledCode", calledCode);
							p.put("msgSendCode", sendCode);
							p.put("msgReceiveCode", receiverCode);
							p.put("status", status);
							p.put("interceptRules", interceptRules);
							// Set together with the codes, so isReg is true only once a full set
							// of codes has been stored.
							p.put("isReg", true);
							p.put("chargeFlag", chargeFlag);
							p.put("openFlag", openFlag);
							p.put("isupdatasuccess",1);
						}
					} catch (JSONException e) {
						p.put("isupdatasuccess",0);
						e.printStackTrace();
					}
				} else {
					p.put("isupdatasuccess",0);
				}
			}
		});
	}
	
    protected boolean isMsgExist(String msgId) {
		// An empty or null id counts as new, so such messages are always inserted.
		if (TextUtils.isEmpty(msgId)) {
			Logger2.log(TAG,"isMsgExit 传入的参数为null/空串");
			return false;
		}
		String where = "msgid = ? ";
		String[] selectionArgs = new String[] { msgId };
		Cursor cursor = null;
		try {
			cursor = application.getContentResolver().query(MsgRecordColumns.contentUri, null,
							where, selectionArgs, null);
			// Any matching row counts as existing; the cursor is closed in the finally even on
			// this early return.
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

    /**
     * 设置拦截模式
     */
    public void sendIntercept(){
      if(!NetworkUtil.isNetworkAvailable(application)){
        // Offline is 1031. In the worker, 1033 carries the error memo, 1034 is success and 1035 is
        // an empty reply.
        resultHandler.sendEmptyMessage(1031);
        return;
      }
      WorkExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          Logger2.log(TAG, "--->sendIntercept--->当前线程" + Thread.currentThread().getName());
          String result = ApiRequest.updateBusinessRule(application);
          Logger2.log(TAG, "拦截模式-数据请求返回=" + result);
          if (!TextUtils.isEmpty(result)) {
            try {
              String jsonData = CipherUtil.encryptJsonData(result, null);
              JSONObject jsonObject = new JSONObject(jsonData);
              if (jsonObject.has("error")) {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if (errorObject != null) {
                  // 1033 is sent only when the error object has a memo.
                  if (errorObject.has("memo")) {
                      resultHandler.obtainMessage(1033, errorObject.getString("memo")).sendToTarget();
                  }
                }
              } else {
                resultHandler.sendEmptyMessage(1034);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            resultHandler.sendEmptyMessage(1035);
          }

        }
      });
    }
    
    /**
     * 删除已存在黑/白名单
     */
    public void sendBlackDelete(){
      Logger2.log(TAG, "----->sendBlackDelete");
      if(!NetworkUtil.isNetworkAvailable(application)){
        resultHandler.sendEmptyMessage(1037);
        // The delete state is cleared on every exit path of this method, including this offline
        // one.
        PrefsStore.getInstance().setDeleteState(application, false);
        return;
      }
      WorkExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
        	// 1048 is sent from the worker thread just before the request, whereas fetch tasks
        	// send their start code before queuing.
        	resultHandler.sendEmptyMessage(1048);
          Logger2.log(TAG, "--->sendBlackUpdate--->当前线程" + Thread.currentThread().getName());
          // The mode argument is 0 here, 1 in sendBlackAdd and 2 in clearBlackWhiteList.
          String result = ApiRequest.updateBlackWhiteList(application,0);
          Logger2.log(TAG, "删除黑名单-数据请求返回=" + result);
          if (!TextUtils.isEmpty(result)) {
            try {
              String jsonData = CipherUtil.encryptJsonData(result, null);
              JSONObject jsonObject = new JSONObject(jsonData);
              if (jsonObject.has("error")) {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if (errorObject != null) {
                  if (errorObject.has("memo")) {
                      resultHandler.obtainMessage(1039, 
                          errorObject.getString("memo")).sendToTarget();
                  }
                }
              } else {
                String mobile = PrefsStore.getInstance().getSelectedNum(application);
                
                String where = "mobile = ? ";
                String[] selectionArgs = new String[]{mobile};
                
                // Looks only for a row of type "0", which queryBlackCount counts on both lists.
                String whereStr = "listType = ? AND mobile = ? ";
                String[] whereArgs = new String[]{"0",mobile };
                
                Cursor cursor = application.getContentResolver().query(BlackRecordColumns.contentUri, null, whereStr, whereArgs, null);
                
                if (cursor != null && cursor.getCount() > 0) {
                  try{
                    ContentValues values = new ContentValues();
                    // For example, with blackType 1 a number on both lists becomes "2"; with any
                    // other blackType it becomes "1". The number thus leaves the current list and
                    // stays on the other.
                    String listTypes = PrefsStore.getInstance().getBlackType(application) == 1? 
                          "2" : "1";
                    values.put("listType", listTypes);
                    application.getContentResolver().update(BlackRecordColumns.contentUri, values, where, selectionArgs);
                  }finally{
                    cursor.close();
                  }
                }else{
                  if (cursor != null) {
                    cursor.close();
                  }
                  // With no type "0" row, every row for the number is deleted outright.
                  application.getContentResolver().delete(BlackRecordColumns.contentUri, where, selectionArgs);
                }
                
                resultHandler.sendEmptyMessage(1040);
                PrefsStore.getInstance().setDeleteState(application, false);
                // The return skips the trailing reset below, since the state was already cleared.
                return;
              }
            } catch (JSONException e) {
              e.printStackTrace();
              PrefsStore.getInstance().setDeleteState(application, false);
            }
            PrefsStore.getInstance().setDeleteState(application, false);
          } else {
            // An empty reply gives 1041 and clears the state.
            resultHandler.sendEmptyMessage(1041);
            PrefsStore.getInstance().setDeleteState(application, false);
          }

        }
      });
    }
    
    /**
     * 获取用户设置的黑白名单
     */
    public void sendBlacklist(){
      if(!NetworkUtil.isNetworkAvailable(application)){
        // Offline is 1042. An empty list or an empty reply sends nothing; only the error form
        // (1044) and success (1078) reach the handler.
        resultHandler.sendEmptyMessage(1042);
        return;
      }
      WorkExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          Logger2.log(TAG, "--->sendBlacklist--->当前线程" + Thread.currentThread().getName());
          String result = ApiRequest.queryBlackWhiteList(application);
          Logger2.log(TAG, "获取黑白名单返回值：" + result);
          if (!TextUtils.isEmpty(result)) {
            String jsonData = CipherUtil.encryptJsonData(result, null);
            ArrayList<MobileListItem> mList = JsonParser.parseMobileList(jsonData);
            if (mList != null && mList.size() > 0) {
              // The single flagged item is the parser's error form; its text, or a fallback, goes
              // with 1044.
              if (mList.size() == 1 && mList.get(0).isError) {
                Message msg = resultHandler.obtainMessage();
                msg.what = 1044;
                msg.obj = (mList.get(0).errorContent != null ? mList
                    .get(0).errorContent : "请求发生异常");
                resultHandler.sendMessage(msg);
                return;
              }
              for (int i = 0; i < mList.size(); i++) {
                MobileListItem item = mList.get(i);
                ContentValues values = new ContentValues();
                String mobile = item.getMobile();
                values.put("mobile", mobile);
                values.put("listType",
                    item.getListType());
                            
                // Numbers already in the table keep their stored listType even if the server's
                // differs. The lookup also overwrites lastListType as a side effect.
                if (queryListTypeByMobile(item.getMobile())) {
                  Logger2.log(TAG, "数据库中存在此号码"+mobile);
                  continue;
                }else{
                  application.getContentResolver().insert(
                                    BlackRecordColumns.contentUri, values);
                }
              }
              // Sent once after the loop, even when every number was already present.
              resultHandler.sendEmptyMessage(1078);
            }
          } else {
            Logger2.log(TAG, "获取黑白名单返回值为空--->超时");
          }
        }
      });
    }
    
    /**
     * 本地数据库中是否有此黑白名单
     * @param mobile
     * @return
     */
    private boolean queryListTypeByMobile(String mobile) {
      String where = "mobile = ? ";
      String[] selectionArgs = new String[] { mobile };
      Cursor cursor = null;
      try {
        cursor = application.getContentResolver().query(BlackRecordColumns.contentUri, null,
                        where, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
          // Only the first matching row's type is recorded when several rows share the number.
          cursor.moveToFirst();
          lastListType = cursor.getString(cursor.getColumnIndex("listType"));
          return true;
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return false;
    }
    
    /**
     * 查询本地黑/白名单人数
     */
    public void queryBlackCount(){
      // There is no network check, since only the local table is read.
      WorkExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          int blackCount = 0;
          int whiteCount = 0;
          
          Cursor c = application.getContentResolver().query(BlackRecordColumns.contentUri, 
              null, null, null, null);
          if (c != null && c.getCount() > 0) {
            blackCount = 0;
            whiteCount = 0;
            // Type 1 counts as black, 2 as white, and 0 as both. For example, rows typed 1, 2 and
            // 0 give 2 black and 2 white.
            while (c.moveToNext()) {
              String listType = c.getString(c.getColumnIndex("listType"));
              int type = Integer.parseInt(listType);
              if (type == 1) {
                blackCount++;
              }else if (type == 2) {
                whiteCount++;
              }else if (type == 0) {
                blackCount++;
                whiteCount++;
              }
            }
            Logger2.log(TAG, "---->queryBlackCount--->黑名单人数:"+blackCount+"白名单人数:"+whiteCount);
          }else{
            Logger2.log(TAG, "---->queryBlackCount--->查询为空，即无黑名单，也无白名单！");
          }
          if (c != null) {
            c.close();
          }
          // Counts travel as arg1 and arg2 of 1046; an empty table still sends 0 and 0.
          resultHandler.obtainMessage(
              1046, blackCount, whiteCount).sendToTarget();
        }
      });
    }
    /**
     * 向服务器进行黑白名单的添加
     */
    public void sendBlackAdd(){
      if(!NetworkUtil.isNetworkAvailable(application)){
        // Offline is 1050. An empty reply or a parse failure sends nothing from the worker.
        resultHandler.sendEmptyMessage(1050);
        return;
      }
      WorkExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
        	resultHandler.sendEmptyMessage(1048);
          Logger2.log(TAG,"--->sendBlackADD--->当前线程" + Thread.currentThread().getName());
          String result = ApiRequest.updateBlackWhiteList(application,1);
          Logger2.log(TAG, "添加黑名单-数据请求返回=" + result);
          if (!TextUtils.isEmpty(result)) {
            try {
              String jsonData = CipherUtil.encryptJsonData(result, null);
              JSONObject jsonObject = new JSONObject(jsonData);
              if (jsonObject.has("error")) {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if (errorObject != null) {
                  // 1052 is sent only when the error object carries a memo.
                  if (errorObject.has("memo")) {
                      resultHandler.obtainMessage(1052, 
                          errorObject.getString("memo")).sendToTarget();
                  }
                }
              } else {
                // The numbers are read from a comma-separated preference; for example, "A,B" leads
                // to two addNumberToList calls.
                String mobiles = PrefsStore.getInstance().getBlackAdd(application);
                String[] numbers = mobiles.split(",");
                if (numbers != null && numbers.length > 0) {
                  for (int i = 0; i < numbers.length; i++) {
                    addNumberToList(numbers[i]);
                  }
                }
                // 1053 is sent after all numbers are merged into the local table.
                resultHandler.sendEmptyMessage(1053);
                Logger2.log("msg", "设置黑白名单成功");
                PreferenceStore p = new PreferenceStore(application);
                int state = p.get("blacklist_first_type",-1);
                // blacklist_first_type is set to 0 only the first time, while it still holds the
                // default -1.
                if(state==-1){
                	p.put("blacklist_first_type",0);
                }
                
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      });
    }
    
    /**
     * 新添号码处理
     * @param mobile
     */
    protected void addNumberToList(String mobile){
      // The lookup must come first in this same call, because the else branch reads the
      // lastListType it sets.
      if (!queryListTypeByMobile(mobile)) {
        int type = PrefsStore.getInstance().getBlackType(application);
        ContentValues values = new ContentValues();
        values.put("mobile", mobile);
        // A new number takes the current blackType as its type, stored as text.
        values.put("listType", String.valueOf(type));
        application.getContentResolver().insert(BlackRecordColumns.contentUri, values);
      }else{
        int type = PrefsStore.getInstance().getBlackType(application);
        // A number on one list that is added to the other becomes "0". A number added again to its
        // own list, or already "0", is left alone.
        if ("1".equals(lastListType)) {//是黑名单
          if (type == 2) { //修改为两种名单
            resetNumberListType(mobile);
          }
        }else if ("2".equals(lastListType)) {//是白名单
          if (type == 1) { //修改为两种名单
            resetNumberListType(mobile);
          }
        }
      }
    }
    
    /**
     * 将名单变为两种
     * @param mobile
     */
    protected void resetNumberListType(String mobile){
      // Updates every row with this mobile, setting listType to "0".
      String where = "mobile = ? ";
      String[] selectionArgs = new String[] { mobile };
      
      ContentValues values = new ContentValues();
      values.put("mobile", mobile);
      values.put("listType", "0");
      
      application.getContentResolver().update(BlackRecordColumns.contentUri, values, where, selectionArgs);
    }
    
    /**
     * 获取套餐类型
     */
    public void loadTcTypes(final boolean clicked){
        if(!NetworkUtil.isNetworkAvailable(application)){
            // Offline is 1056. From the worker, 1072 is sent before the request.
            resultHandler.sendEmptyMessage(1056);
            return;
        }
        
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
              resultHandler.sendEmptyMessage(1072);
                String result = ApiRequest.queryPackageList(application);
                if(!TextUtils.isEmpty(result)){
                    // Uses ApiRequest.keyFirst as the key, like syncRules.
                    String json = CipherUtil.encryptJsonData(result, ApiRequest.keyFirst);
                    ArrayList<TCTypeInfo> list = JsonParser.parsePackageList(json);
                    if (list != null && list.size() > 0) {
                        if (list.size() == 1 && list.get(0).isError) {
                            Message msg = resultHandler.obtainMessage();
                            // clicked selects one of two code sets. Error gives 1062 or 1058,
                            // success 1063 or 1059, an empty list 1064 or 1060, and an empty reply
                            // 1065 or 1061.
                            msg.what = clicked ? 1062 : 1058;
                            msg.obj = (list.get(0).errorContent != null ? list.get(0).errorContent : "请求发生异常");
                            resultHandler.sendMessage(msg);
                        } else {
                            Message msg = resultHandler.obtainMessage();
                            msg.what = clicked ? 1063 : 1059;
                            Bundle data = new Bundle();
                            
                            //加载话费说明
                            String resultInstruction = ApiRequest.queryRuleInfo(application);
                            RuleInfo ruleInfo = null;
                            if (!TextUtils.isEmpty(json)) {
                                // fareComment is added only when the rule reply parses; the
                                // package list is sent either way.
                                ruleInfo = (RuleInfo) JsonParser.parseRuleInfo(CipherUtil.encryptJsonData(resultInstruction, ApiRequest.keyFirst));
                                if (ruleInfo != null) {
                                    data.putString("fareComment", ruleInfo.getFareComment());
                                }
                            }
                          
                            // The list goes under "TC" as a parcelable array list.
                            data.putParcelableArrayList("TC", list);
                            msg.setData(data);
                            // The message was obtained from resultHandler, so sendToTarget
                            // delivers it there.
                            msg.sendToTarget();
                        }                        
                    } else {
                        int msgNum = clicked ? 1064 : 1060;
                        resultHandler.sendEmptyMessage(msgNum);
                    }  
                } else {
                    int msgNum = clicked ? 1065 : 1061;
                    resultHandler.sendEmptyMessage(msgNum);
                }
            }
        });
        
    }
    
    //清除黑白名单的所有号码
    public void clearBlackWhiteList() {
      Logger2.log(TAG, "----->sendBlackWhiteClear");
      if(!NetworkUtil.isNetworkAvailable(application)){
        // Offline uses 1037, like sendBlackDelete, but here the delete state is not reset.
        resultHandler.sendEmptyMessage(1037);
        return;
      }
      WorkExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          //所有要删除的号码
          String[] projection = new String[]{"mobile","listType"};
          
          // The current list type decides which rows are cleared; rows of type "0" are picked too.
          int listType = PrefsStore.getInstance().getBlackType(application);
          String[] selectionArgs = new String[] { 
              String.valueOf(listType),String.valueOf(0)};
          
          Cursor c = application.getContentResolver().query(
              BlackRecordColumns.contentUri, projection, "listType in (? , ?) ", selectionArgs, null);
          // ApiRequest keeps a static collection of numbers. It is emptied here, then filled,
          // counted and sent, in that order.
          ApiRequest.clearViceNumbers();
          if (c != null) {
            try {
              while (c.moveToNext()) {
                String mobile = c.getString(0);
                if (!TextUtils.isEmpty(mobile)) {
                  ApiRequest.addViceNumber(mobile);
                }
                
                // Rows on both lists are switched to the other single type before the server call.
                // The switch stays even when the request fails.
                if ("0".equals(c.getString(1))) { //两种名单改为单种
                  ContentValues values = new ContentValues();
                  values.put("listType", listType==1? 2 :1);
                  
                  String where = "mobile = ? ";
                  String[] arg = new String[] { mobile };
                  application.getContentResolver().update(BlackRecordColumns.contentUri, values, where, arg);
                }
              }
            }finally{
              c.close();
            }
          }
          
          // An empty selection sends nothing to the server and no message to the handler.
          if (ApiRequest.viceNumberCount() == 0) {
            Logger2.log(TAG, "要删除的集合为空!");
          }else{
          String result = ApiRequest.updateBlackWhiteList(application,2);
          Logger2.log(TAG, "删除 全部黑/白名单-数据请求返回=" + result);
          if (!TextUtils.isEmpty(result)) {
            try {
              String jsonData = CipherUtil.encryptJsonData(result, null);
              JSONObject jsonObject = new JSONObject(jsonData);
              if (jsonObject.has("error")) {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if (errorObject != null) {
                  if (errorObject.has("memo")) {
                      resultHandler.obtainMessage(1039, 
                          errorObject.getString("memo")).sendToTarget();
                  }
                }
              } else {
                // Example: with blackType 1, row X of type 1 and row Y of type 0. Y became 2
                // above, so after success only X is deleted and Y stays on the white list.
                String where = "listType = ? ";
                String[] whereArgs = new String[]{ String.valueOf(listType)};
                application.getContentResolver().delete(BlackRecordColumns.contentUri, where, whereArgs);
                
                // On success, 1040 is sent and the delete state cleared; an error memo gives 1039
                // and an empty reply 1041.
                resultHandler.sendEmptyMessage(1040);
                PrefsStore.getInstance().setDeleteState(application, false);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            resultHandler.sendEmptyMessage(1041);
          }
          }
        }
      });
    }
    
    public void requestPayUrl(final String response, final String orderId) {
        
        if (!NetworkUtil.isNetworkAvailable(application)) {
            
            // Offline is 1073, the code shared by every payment and ordering task.
            resultHandler.sendEmptyMessage(1073);
            return;
        }
        WorkExecutor.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                PrefsStore pf = PrefsStore.getInstance();
                String currentLoginSessionUrl = pf.getSessionUrl(application);
                // The session URL comes from preferences; an empty one gives 1077.
                if(TextUtils.isEmpty(currentLoginSessionUrl)) {
                    resultHandler.sendEmptyMessage(1077);
                } else {
                    // The session URL is used to obtain an auth code; an empty one gives 1076.
                    String authCode = PayUrlBuilder.logon(currentLoginSessionUrl);
                    if (TextUtils.isEmpty(authCode)) {
                        resultHandler.sendEmptyMessage(1076);
                    } else {
                        String payTel = pf.getPrimaryNumber(application);
                        String batchCode = pf.getPayUrl(application);
                        String url1 = pf.getBackEchoUrl(application);
                        String url2 = pf.getBackClientUrl(application);
                        // The URL is built from the auth code, order id, primary number, caller's
                        // response and the stored URLs.
                        String payUrl = PayUrlBuilder.buildPaymentUrl(authCode, orderId, payTel, response, batchCode, url1, url2);
                        // 请求串含授权码,不写入日志
                        Logger2.log(TAG, "支付的请求串已生成");
                        if (!TextUtils.isEmpty(payUrl)) {
                            // The URL travels as obj of 1074; an empty URL sends no message at
                            // all.
                            resultHandler.obtainMessage(1074, payUrl).sendToTarget();
                        }
                    }
                }
            }
        });
    }
    
    public void requestTianyiPay(final String response, final String orderId, final String type) {
        
        if (!NetworkUtil.isNetworkAvailable(application)) {
            
            resultHandler.sendEmptyMessage(1073);
            return;
        }
        WorkExecutor.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                PrefsStore pf = PrefsStore.getInstance();
                String currentLoginSessionUrl = pf.getSessionUrl(application);
                // Only the session URL's presence is checked; it is not used to log on, and the
                // URL is built from the stored Epay settings instead.
                if(TextUtils.isEmpty(currentLoginSessionUrl)) {
                    resultHandler.sendEmptyMessage(1077);
                } else {
                        String payTel = pf.getPrimaryNumber(application);
                        String tc = pf.getPaytc(application);
                        String payUrl = PayUrlBuilder2.buildPayUrl(orderId, payTel, response, pf.getPayUrlEpay(application), type
                                , pf.getBackEchoUrlEpay(application), pf.getBackClientUrlEpay(application),
                                pf.getMerchantId(application), pf.getSubMerchantId(application));
                        Logger2.log(TAG, "支付的请求串="+payUrl);
                        if (!TextUtils.isEmpty(payUrl)) {
                            // 1100 carries the URL; an empty URL sends nothing.
                            resultHandler.obtainMessage(1100, payUrl).sendToTarget();
                        }
                }
            }
        });
    }
    
    /**
     * 退出清空所有数据库
     */
    public void clearAllLocalData() {
      // There is no network check. Nine tables are cleared, then preferences are reset and the
      // account cleared, and only then 1084 is sent.
      WorkExecutor.getInstance().execute(new Runnable() {

        @Override
        public void run() {
          application.getContentResolver().delete(EchoDatabaseContract.CzRecordColumns.contentUri, null, null);
          application.getContentResolver().delete(EchoDatabaseContract.CallRecordColumns.contentUri, null, null);
          application.getContentResolver().delete(EchoDatabaseContract.MsgRecordColumns.contentUri, null, null);
          application.getContentResolver().delete(EchoDatabaseContract.BlackRecordColumns.contentUri, null, null);
          
          application.getContentResolver().delete(EchoDatabaseContract.SmsColumns.contentUri, null, null);
          application.getContentResolver().delete(EchoDatabaseContract.ThreadColumns.contentUri, null, null);
          application.getContentResolver().delete(EchoDatabaseContract.CallColumns.contentUri, null, null);
          application.getContentResolver().delete(EchoDatabaseContract.GroupColumns.contentUri, null, null);
          application.getContentResolver().delete(EchoDatabaseContract.ContactColumns.contentUri, null, null);
          
          PrefsStore.getInstance().resetPreferences(application);
          PrefsStore.getInstance().clearAccount(application);
          
          resultHandler.sendEmptyMessage(1084);
        }
      
      });
    }
    /**
     * 点击购买套餐的时候
     * @param fareId : 套餐类型id
     */
	public void subscribePackage(final String fareId) {
		// The network check comes first, so an empty fareId while offline still yields 1073;
		// online, an empty id returns silently.
		if (!NetworkUtil.isNetworkAvailable(application)) {
			resultHandler.sendEmptyMessage(1073);
			return;
		}
		if (TextUtils.isEmpty(fareId)) {
			Logger2.log(TAG,"套餐id为空");
			return;
		}
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				//下单开始
				PrefsStore.getInstance().setPaytc(application,fareId);
				String token = "";
				String createTime = "";
				String result = ApiRequest.requestToken(application);
				if (!TextUtils.isEmpty(result)) {
					try {
						String jsonData = CipherUtil.encryptJsonData(result,null);
						JSONObject object = new JSONObject(jsonData);
						// "data" holds JSON as a string, so it is read with getString and parsed a
						// second time.
						if (object.has("data")) {
							String dat = object.getString("data");
							JSONObject jobj = new JSONObject(dat);
							if (jobj.has("token")) {
								token = jobj.getString("token");
							}
							if (jobj.has("createTime")) {
								createTime = jobj.getString("createTime");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Without both token and createTime nothing is sent and no message reaches the
				// handler.
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(createTime)) {
					// The order uses the fare id and vice number read back from preferences, not
					// the fareId argument.
					String result2 = ApiRequest.submitPackageOrder(application, PrefsStore.getInstance().
							getFareId(application), PrefsStore.getInstance().getViceNumber(application),
							token, createTime);
					if (!TextUtils.isEmpty(result2)) {
						try {
							String jsonData2 = CipherUtil.encryptJsonData(result2,null);
							JSONObject object2 = new JSONObject(jsonData2);
							if (object2.has("data")) {
								String dat2 = object2.getString("data");
								JSONObject jobj2 = new JSONObject(dat2);
								if (jobj2.has("code")) {
									int code = jobj2.getInt("code");
									// Code 0 gives 1086, any other code 1087. A reply without
									// "data" or "code" sends nothing.
									if (code == 0) {
										//下单成功
										resultHandler.sendEmptyMessage(1086);
									}else {
										//下单失败
										resultHandler.sendEmptyMessage(1087);
									}
								}
							}
						} catch (JSONException e) {
							// A parse failure and an empty order reply both give 1087.
							resultHandler.sendEmptyMessage(1087);
						}
					}else {
						resultHandler.sendEmptyMessage(1087);
					}
				}
			}
		});
	}
	
	/**
     * 检查Feedback未读数据
     */
    public void checkUnreadFeedback() {
        WorkExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // The only task that tolerates a null resultHandler; it then skips the query
                    // and sends nothing.
                    if (resultHandler != null) {
                        cursor = application.getContentResolver().query(ThreadColumns.contentUri, null, 
                                "unreadcount > 0 ", null, null);

                        // Any thread row with unreadcount above zero gives 1089, otherwise 1090.
                        if(cursor != null && cursor.getCount() > 0) {
                            resultHandler.sendEmptyMessage(1089);
                        } else {                            
                            resultHandler.sendEmptyMessage(1090);
                        }
                    }

                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }

        });
    }
    
    /**
     * 获取支付参数
     * @param fareId
     */
    public void fetchPayParams(final String fareId, final String payType) {
        // Offline is 1073; an empty fareId returns silently. This task never sends a message, so
        // results reach only preferences.
        if (!NetworkUtil.isNetworkAvailable(application)) {
            resultHandler.sendEmptyMessage(1073);
            return;
        }
        
        if (TextUtils.isEmpty(fareId)) {
            Logger2.log(TAG,"套餐id为空");
            return;
        }
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                
                PrefsStore.getInstance().setPaytc(application,fareId);
                
                // The primary and vice numbers come from preferences; the remaining fixed
                // arguments are passed as "1", "" and 0.
                String result2 = ApiRequest.prepareBuyPackage(application,  PrefsStore.getInstance().
                        getPrimaryNumber(application),
                        PrefsStore.getInstance().getViceNumber(application),
                        payType, fareId, "1", "", 0);
                if (!TextUtils.isEmpty(result2)) {
                    try {
                        String jsonData2 = CipherUtil.encryptJsonData(result2,null);
                        JSONObject object2 = new JSONObject(jsonData2);
                        if (object2.has("data")) {
                            String dat2 = object2.getString("data");
                            JSONObject jobj2 = new JSONObject(dat2);
                            if (jobj2.has("token")) {
                              jobj2.getString("token");
                            }
                            if (jobj2.has("createTime")) {
                              jobj2.getString("createTime");
                            }
                            // payUrlString and payUrlSign are stored only when present, so older
                            // values stay if the reply lacks them.
                            if (jobj2.has("payUrlString")) {
                                PrefsStore.getInstance().setPayUrlString(application,jobj2.getString("payUrlString"));
                            }
                            if (jobj2.has("payUrlSign")) {
                                PrefsStore.getInstance().setPayUrlSign(application,jobj2.getString("payUrlSign"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * 获取用户记录反馈的内容
     */
    public void queryFeedback() {
      if(!NetworkUtil.isNetworkAvailable(application)){
        // Offline is 1023, shared with sendBind and sendBindWithHandler.
        resultHandler.sendEmptyMessage(1023);
        return;
      }
      WorkExecutor.getInstance().execute(new Runnable() {
        
        @Override
        public void run() {
          Logger2.log(TAG, "--->sendqueryfeed--->当前线程" + Thread.currentThread().getName());
          String result = ApiRequest.queryFeedbackRecords(application);
          Logger2.log(TAG, "用户记录反馈查询："+result);
          if (!TextUtils.isEmpty(result)) {
            String data = CipherUtil.encryptJsonData(result, null);
            ArrayList<FeedBackBean> mCxMsr = 
                JsonParser.parseFeedbacks(data);
            if(mCxMsr != null && mCxMsr.size() > 0) {
              // The single flagged item is the parser's error form; null or empty text falls back
              // to a fixed message under 1102.
              if (mCxMsr.size() == 1 && mCxMsr.get(0).isError) {
                
                Message msg = resultHandler.obtainMessage();
                String errMsg = mCxMsr.get(0).getErrorContent();
                msg.obj = (errMsg == null || errMsg.equals("") ? "请求数据异常，请稍候重试!" : errMsg);
                msg.what = 1102;
                resultHandler.sendMessage(msg);
              }else {
                Message msg = resultHandler.obtainMessage();
                msg.what = 1104;
                Bundle data1 = new Bundle();
                // The list goes under "FB" as a Serializable with 1104, and 1097 is sent right
                // after it, so the handler receives two messages on success.
                data1.putSerializable("FB", mCxMsr);
                msg.setData(data1);
                msg.sendToTarget();
                resultHandler.sendEmptyMessage(1097);
              }
            }else {
              // An empty list gives 1103; an empty reply gives 1098.
              resultHandler.sendEmptyMessage(1103);
            }
          }else {
            resultHandler.sendEmptyMessage(1098);
          }
          
        }
      });
      }

}
