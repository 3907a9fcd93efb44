/*
 * Handles push broadcasts by the integer "action" extra: 10001 carries a JSON payload parsed into
 * PushInfo, handed to PushNotifier and shown as a notification, and 10002 carries a client id that
 * is stored and uploaded. Two AsyncTasks do the uploads, guarded by static flags shared by every
 * receiver instance in the process. YituiUploadTask retries every 30 seconds until registration
 * succeeds, then schedules a first-run notification, and ClientIdUploadTask records in preferences
 * whether the id still needs sending.
 */
package com.zalvafen.echo.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.push.PushNotifier;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.NotificationIds;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.http.Converter;
import com.zalvafen.echo.http.JacksonConverter;
import com.zalvafen.echo.http.RequestBuilder;
import com.zalvafen.echo.http.RequestSender;
import com.zalvafen.echo.http.vo.ClientIDInfo;
import com.zalvafen.echo.http.vo.PushInfo;
import com.zalvafen.echo.http.vo.Request;
import com.zalvafen.echo.http.vo.Response;
import com.zalvafen.echo.ui.register.RegActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 个推接收
 */
public class MyPushReceiver extends BroadcastReceiver {
	/**
	 * Static so ClientIdUploadTask reads the id set by whichever receiver instance got the 10002
	 * broadcast.
	 */
	public static String clientId;
	/**
	 * Static guards, so a fresh receiver instance still sees an upload already in flight.
	 */
	private static boolean yituiUploading = false;
	private static boolean cidUploading = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.info("msg", "推送收到消息了。。。");
		Bundle bundle = intent.getExtras();
		Logger2.info("msg","bundle.getInt(PushConsts.CMD_ACTION):"+ bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:// 接收到透传格式的消息
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String data = new String(payload);
				Logger2.debug("zq", "Got Payload:" + data);
				Converter pushInfoConvert = new JacksonConverter<PushInfo>();
				PushInfo pushInfo = null;
				// Any parse failure is swallowed, leaving pushInfo null so the message is dropped
				// without a notification.
				try {
					pushInfo = (PushInfo) pushInfoConvert.convertToObject(data,
							PushInfo.class);
				} catch (Exception e) {
				}
				if (pushInfo != null) {
					 Logger2.info("msg", "pushInfo:" + pushInfo);
					 String viceNo = new PreferenceStore(context).get("viceNumber", "");
					 // Without a stored vice number only page id "DEFAULT" is handled; anything
					 // else returns before any flag, broadcast or notification.
					 if(TextUtils.isEmpty(viceNo) && !"DEFAULT".equals(pushInfo.getPageId())) {
						 return;
					 }
					 PushNotifier pushNotifier = new PushNotifier(context);
					 pushNotifier.markNewTypeFlag(pushInfo.getPageId());
					 pushNotifier.broadcastNewMessage(pushInfo.getPageId());
					 pushNotifier.handleSmsPush(pushInfo.getPageId(), context);

					 showPushNotification(context, pushInfo);
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			if(!TextUtils.isEmpty(cid)){
				clientId = cid;
				Logger2.info("msg", "clientId...接受到了。。。："+clientId);
				PreferenceStore preferenceStore = new PreferenceStore(context);
				
				//向易推上传信息
				boolean needUploadYituicid = preferenceStore.get("needUploadYITUI", false);
				if (needUploadYituicid && !yituiUploading) {
					yituiUploading = true;
					new YituiUploadTask(context).execute();
				}
				
				//向服务器上传cid
				String oldClientId = preferenceStore.get("clientId", "");
				// Defaults to true, so a fresh install sends its first id unless an upload is
				// already running; with the same id and the flag false, nothing is sent.
				boolean needUploadCid = preferenceStore.get("need_upload_cid", true);
				if (!oldClientId.equals(clientId) || needUploadCid) {
					if(!cidUploading) {
						cidUploading = true;
						// Set before the task starts so that, if the upload never finishes, the
						// next broadcast retries; only a successful response clears it.
						preferenceStore.put("need_upload_cid", true);
						uploadClientId();
					}
				}
				// Saved after the comparison above, since writing first would make a changed id
				// look unchanged.
				preferenceStore.put("clientId", clientId);
				
				
			}
			break;
		default:
			break;
		}
	}

	private void uploadClientId() {
		new ClientIdUploadTask().execute();
	}

	class YituiUploadTask extends AsyncTask<Void, Void, Boolean> {
		private Context context;

		public YituiUploadTask(Context context) {
			this.context = context;
		}

		/**
		 * Succeeds only when registerClient returns non-empty JSON containing both "id" and
		 * "secretKey"; malformed JSON counts as failure.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			Logger2.info("msg", "翼推送上报。。。");
			try {
				String str = ApiRequest.registerClient(context);
				if (TextUtils.isEmpty(str)) {
					return false;
				}
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.has("id") && jsonObject.has("secretKey")) {
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Logger2.info("msg", "翼推送上传失败！");
				// onPostExecute runs on the main thread, so this Handler binds to the main looper
				// and starts a new task 30,000 ms later; each failure schedules another attempt.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						new YituiUploadTask(context).execute();
					}
				};
				handler.sendEmptyMessageDelayed(0, 30 * 1000);
			} else {
				Logger2.info("msg", "翼推送上传成功！");
				PreferenceStore preferenceStore = new PreferenceStore(context);
				// Cleared only on success, so until then every 10002 broadcast starts registration
				// again if no task is running.
				preferenceStore.put("needUploadYITUI", false);
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// 显示第一次运行提醒
						showRegisterNotification(context);
					}
				};
				// 5 * 60 * 1000 = 300,000 ms, so the first-run notification appears five minutes
				// after success.
				handler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
			}
		}

	}
	
	class ClientIdUploadTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			Logger2.info("msg", "上报clientid。。。");
			PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getInstance());
			try {
				RequestSender<Response<Object>> sender = new RequestSender<Response<Object>>();
				RequestBuilder builder = new RequestBuilder(MyApplication.getInstance());
				builder.setModule("/api/push/clientid");
				
				Type responseType = new TypeToken<Response<Object>>() {}.getType();
				builder.setResponseType(responseType);
				
				PreferenceStore preferenceStore2 = new PreferenceStore(MyApplication.getInstance());
				String answerNumber = preferenceStore2.get("answerNumber", "");
				String viceNumber = preferenceStore2.get("viceNumber", "");
				// Both numbers must be stored before the id is sent; otherwise the flag stays true
				// for the next broadcast.
				if(!TextUtils.isEmpty(answerNumber) && !TextUtils.isEmpty(viceNumber)) {
					ClientIDInfo clientIDInfo = new ClientIDInfo();
					clientIDInfo.setAnswerNumber(answerNumber);
					clientIDInfo.setViceNumber(viceNumber);
					clientIDInfo.setGtClientId(clientId);
					clientIDInfo.setMeid(((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
					builder.setRequestBody(new Request<ClientIDInfo>(clientIDInfo, ApiRequest.keyFirst));
					builder.setIsFirstRequest(true);
					Logger2.info("msg", "上传cid。。。");
					Response<Object> response = sender.sendPostRequest(builder.build());
					// A non-null response without an error is the only outcome that clears the
					// flag; a null response, an error or any exception keeps it set.
					if(response!= null && response.getError() == null) {
						preferenceStore.put("need_upload_cid", false);
					} else {
						preferenceStore.put("need_upload_cid", true);
					}
				} else {
					preferenceStore.put("need_upload_cid", true);
				}
			} catch (Exception e) {
				preferenceStore.put("need_upload_cid", true);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Releasing the guard after every attempt lets the next broadcast start a new upload.
			cidUploading = false;
		}

	}

	private void showPushNotification(Context context, PushInfo pushInfo) {
		//推送的通知栏设置,从服务端来
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.app_icon;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Tapping sends this broadcast with the page id under "action_key" rather than opening an
		// activity.
		Intent pushMessageIntent = new Intent(
				"com.zalvafen.echo.ACTION_PUSHMESSAGE");
		pushMessageIntent.putExtra("action_key", pushInfo.getPageId());
		// The same id serves as request code and notification id; with FLAG_UPDATE_CURRENT a
		// repeated id replaces that notification and updates its intent extras.
		int pushId = NotificationIds.getInstance().next("key_push");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				pushId, pushMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "私密达小助手提示",
				pushInfo.getData().getDesc() , pendingIntent);
		notificationManager.notify(pushId,
				notification);
		Logger2.info("msg", "show 通知了。。。");
	}

	private void showRegisterNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.app_icon;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// NEW_TASK lets the registration screen start from outside any activity task.
		Intent intent = new Intent(context, RegActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(context, "私密达,捍卫您的通信隐私权", "即刻开通免费小号,与骚扰电话说再见", PendingIntent.getActivity(
				context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Request code 10 is fixed, so later calls update the same PendingIntent; the id comes
		// from getCurrent rather than next.
		notificationManager.notify(NotificationIds.getInstance().getCurrent("key_first_run"), notification);
	}

}
