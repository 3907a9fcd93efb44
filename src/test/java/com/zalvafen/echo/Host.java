package com.zalvafen.echo;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Instrumentation;
import android.app.LocalActivityManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvafen.echo.getui.MyPushReceiver;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.standin.BackendStandIn;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowLooper;


/** The host's part for the start and the tests: the backend stand-in on loopback, the app's server setting, screens. */
public final class Host {
	private Host() {
	}

	/** Managed dialogs run as the framework runs them: showDialog reaches onCreateDialog(int, Bundle). */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(ActivityDialogs.class, realActivity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(ActivityDialogs.class, realActivity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	/*
	 * Robolectric's default shadows fake TabActivity, ActivityGroup and TabHost (no child activities run). These
	 * shadows, named in robolectric.properties, have no @Implementation methods, so the real framework code runs,
	 * as on a device.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ManagedDialogs {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** AsyncQueryHandler runs as on Android: queries on its worker thread, results on the handler's own looper. */
	@Implements(AsyncQueryHandler.class)
	public static class RealAsyncQueryHandler {
	}

	/**
	 * Starts a tab's activity as a child of its TabActivity, through Robolectric's own activity controller. As
	 * LocalActivityManager does, a tab started while the TabActivity is not resumed is created and started, and is
	 * resumed when the TabActivity resumes (ActivityGroup.onResume calls dispatchResume).
	 */
	@Implements(LocalActivityManager.class)
	public static class HostedActivities {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private final Map<String, ActivityController<? extends Activity>> notResumedYet =
				new HashMap<String, ActivityController<? extends Activity>>();
		private String currentId;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Activity activity = activities.get(id);
			Activity previous = activities.get(currentId);
			if (resumed && previous != null && previous != activity) {
				instrumentation(previous).callActivityOnPause(previous);
			}
			currentId = id;
			if (activity == null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						classOf(intent), intent);
				Shadows.shadowOf(controller.get()).setParent(
						(Activity) ReflectionHelpers.getField(real, "mParent"));
				activity = controller.create().start().postCreate(null).get();
				activities.put(id, activity);
				notResumedYet.put(id, controller);
				if (resumed) {
					resumeCurrent();
				}
			} else if (resumed && previous != activity) {
				resumeCurrent();
			}
			return activity.getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			resumeCurrent();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			Activity current = activities.get(currentId);
			if (current != null && !notResumedYet.containsKey(currentId)) {
				instrumentation(current).callActivityOnPause(current);
			}
		}

		private void resumeCurrent() {
			Activity current = activities.get(currentId);
			ActivityController<? extends Activity> first = notResumedYet.remove(currentId);
			if (first != null) {
				first.resume();
			} else if (current != null) {
				instrumentation(current).callActivityOnResume(current);
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return activities.get(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}

	private static Instrumentation instrumentation(Activity activity) {
		return ReflectionHelpers.getField(activity, "mInstrumentation");
	}

	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the backend stand-in and points the app's own setting (simida/protal) at it. */
	public static int startBackend() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int port = BackendStandIn.start(0);
		BackendStandIn.writeSetting(Environment.getExternalStorageDirectory());
		// Each test is a fresh app process: drop PrefsStore's cached preferences of the previous test's app.
		ReflectionHelpers.setStaticField(PrefsStore.class, "prefs", null);
		return port;
	}

	/** Registers and signs in the phone through the app's own requests, storing the prefs registration stores. */
	public static String signIn(String phone) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceStore prefs = new PreferenceStore(app);
		JSONObject client = new JSONObject(ApiRequest.registerClient(app));
		prefs.put("cId", client.getLong("id"));
		prefs.put("secretKey", client.getString("secretKey"));
		for (String k : new String[] { "smsNumber", "backEchoUrl", "backClientUrl", "payUrl", "sessionUrl", "payUrlEpay",
				"backEchoUrlEpay", "backClientUrlEpay", "merchantId", "subMerchantId" }) {
			prefs.put(k, client.optString(k));
		}
		ApiRequest.defaultKey = CipherUtil.replaceSuffix(ApiRequest.keyFirst, client.getString("id"));
		ApiRequest.openValidate(app, phone);
		JSONObject v = new JSONObject(CipherUtil.encryptJsonData(ApiRequest.validateAuthCode(app, phone,
				BackendStandIn.lastAuthCode(phone), "", MyPushReceiver.clientId), null)).getJSONObject("data");
		for (String k : new String[] { "primaryNumber", "answerNumber", "provinceName", "cityName", "operationName" }) {
			prefs.put(k, v.getString(k));
		}
		prefs.put("provinceCode", v.getLong("provinceCode"));
		prefs.put("cityCode", v.getLong("cityCode"));
		prefs.put("renzheng_state", v.getInt("authenStatus"));
		PrefsStore.getInstance().setCanCall(app, v.getInt("canCall"));
		PrefsStore.getInstance().setCanSms(app, v.getInt("canSms"));
		PrefsStore.getInstance().setCanPay(app, v.getInt("canPay"));
		String vice = new JSONObject(CipherUtil.encryptJsonData(ApiRequest.queryEnablePhoneNumbers(app, phone,
				v.getLong("provinceCode"), v.getLong("cityCode")), null)).getJSONArray("data").getJSONObject(0)
				.getString("viceNumber");
		prefs.put("viceNumber", vice);
		String pkg = new JSONObject(CipherUtil.encryptJsonData(ApiRequest.queryPackages(app, v.getLong("provinceCode"),
				phone), ApiRequest.keyFirst)).getJSONArray("data").getJSONObject(0).getString("packageId");
		JSONObject c = new JSONObject(CipherUtil.encryptJsonData(ApiRequest.createViceNumber(app, phone, vice, pkg, "",
				1L, null), null)).getJSONObject("data");
		for (String k : new String[] { "inviteCode", "callCode", "calledCode", "msgSendCode", "msgReceiveCode" }) {
			prefs.put(k, c.getString(k));
		}
		prefs.put("operType", 1);
		prefs.put("chargeFlag", 0);
		prefs.put("orderConfirmed", true);
		prefs.put("isReg", true);
		prefs.put("notfirst", true);
		return vice;
	}

	/** Lets the main looper and the app's worker threads run for the given time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Starts the activity that the given one last started, as Android would. */
	public static Activity follow(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		return launch(classOf(next), next);
	}

	private static final Map<String, Service> running = new HashMap<String, Service>();

	/** Runs the services that the app started, as Android would (onCreate once per service, onStartCommand). */
	public static void runServices() throws Exception {
		Intent next;
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = next.getComponent().getClassName();
			Service service = running.get(name);
			if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create().get();
				running.put(name, service);
			}
			service.onStartCommand(next, 0, 1);
		}
	}

	/** The intent as another component receives it from Android: a copy made through a Parcel. */
	public static Intent delivered(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Shows the activity again, as Android does when the screen started above it finishes. */
	public static void back(Activity activity) {
		idle(300);
		instrumentation(activity).callActivityOnPause(activity);
		instrumentation(activity).callActivityOnResume(activity);
		idle(300);
	}

	/** The texts that the screen shows, in layout order. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString().trim();
	}

	/** The texts that a view (a popup's, a dialog's) shows, in layout order. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(text).append(" | ");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
