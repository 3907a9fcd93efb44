/*
 * Lets the user choose voice, SMS or combined tariff packages and pay for them through one of
 * three payment routes. The handler receives results from the sync manager fetched in initViews;
 * message 1063 hands the loaded package list to populateLists. populateLists sorts the packages
 * into category lists and wires click listeners that keep the selection lists consistent.
 * submitByButton turns the selections into a package id string and a price, then starts the route
 * matching the tapped button. Payment outcomes come back through handler messages or
 * onActivityResult, and both record the buy event before finishing.
 */
package com.zalvafen.echo.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.util.ApiRequests;
import com.zalvafen.echo.network.NetworkUtil;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PayRequestBuilder;
import com.zalvafen.echo.util.PayResult;
import com.zalvafen.echo.util.PayUrlBuilder2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.ui.account.utils.TCTypeInfo;
import com.zalvafen.echo.ui.pay.PayActivity;
import com.zalvafen.echo.view.adapter.TariffAdapter;
import com.zalvafen.echo.view.adapter.TariffSelectAdapter;
import com.zalvafen.echo.view.adapter.TypeSelectAdapter;
import com.zalvafen.echo.view.adapter.ValidityInfoAdapter;
import com.zalvafen.echo.view.display.ScreenMetrics;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买语音套餐Activity
 * 
 */
public class BuyTCActivity extends Activity implements View.OnClickListener {

	private final String pageName = "BuyComboPage";
	private static final int DIALOG_SUCCESS = 0;
	private static final int DIALOG_CANCEL = 1;
	private static final int DIALOG_FAILURE = 2;
	/**
	 * Read from the "renzheng_state" preference with 4 passed as the default. It is compared only
	 * against 2: any other value, together with a nonzero needRealNameFlag, blocks the regular
	 * lists and enables the beijiao list.
	 */
	private int renzhengState;
	/**
	 * 是否需要实名认证(实名认证功能开关)
	 */
	private int needRealNameFlag;

	private ListView listView;
	private TariffAdapter comboAdapter;
	/**
	 * These four category lists are cleared and refilled on every populateLists call, and the
	 * adapters are built over them.
	 */
	private ArrayList<TCTypeInfo> comboItems = new ArrayList<TCTypeInfo>();
	private ArrayList<TCTypeInfo> voiceItems = new ArrayList<TCTypeInfo>();
	private ArrayList<TCTypeInfo> smsItems = new ArrayList<TCTypeInfo>();
	private ArrayList<TCTypeInfo> beijiaoItems = new ArrayList<TCTypeInfo>();
	private ArrayList<TCTypeInfo> comboItemsCopy;
	private ListView voiceListView;
	private TariffSelectAdapter voiceAdapter;
	private ListView smsListView;
	private TypeSelectAdapter smsAdapter;
	private ValidityInfoAdapter beijiaoAdapter;
	private TextView moreButton;
	private LinearLayout voiceSmsTitleLayout;
	private LinearLayout voiceSmsContentLayout;
	/**
	 * Tracks whether the voice/SMS section is open; onClick flips it after each tap on the more
	 * button.
	 */
	private boolean expanded;
	/**
	 * 总价格
	 */
	private String selectedPrice;
	/**
	 * 总套餐id
	 */
	private String selectedId = "";
	/**
	 * 套餐价格
	 */
	private double selectedComboPrice = 0;
	/**
	 * 语音价格
	 */
	private double selectedVoicePrice = 0;
	/**
	 * 短信价格
	 */
	private double selectedSmsPrice = 0;
	/**
	 * 待选择套餐id
	 */
	private String pendingComboId = "";
	/**
	 * 待选择语音id
	 */
	private String pendingVoiceId = "";
	/**
	 * 选中的短信id
	 */
	private String selectedSmsId = "";

	/**
	 * Written on the WorkExecutor thread in startAliPay and read afterwards on the UI thread to
	 * build the pay string.
	 */
	private String payUrl = null;

	private String payUrlSign = null;

	private static final String TAG = BuyTCActivity.class.getName();

	/* 选中的套餐（单选） */
	private ArrayList<TCTypeInfo> selectedComboList = new ArrayList<TCTypeInfo>();
	/* 选中的语音（单选） */
	private ArrayList<TCTypeInfo> selectedVoiceList = new ArrayList<TCTypeInfo>();
	/* 选中的短信（单选） */
	private ArrayList<TCTypeInfo> selectedSmsList = new ArrayList<TCTypeInfo>();
	private Button nextButton;
	private Button nextOldButton;
	private Button tianyiButton;
	private ImageButton backButton;
	/**
	 * 套餐列表标题
	 */
	private TextView comboTitle;
	private TextView voiceTitle;
	private TextView smsTitle;
	private TextView beijiaoTitle;
	private ScrollView scrollView;

	/**
	 * Holds the list last passed to populateLists, so reloadLists can rebuild the views without a
	 * new load.
	 */
	private ArrayList<TCTypeInfo> allTypes;
	private Context context;
	/**
	 * The sync manager obtained from MyApplication; initViews registers handler on it, so its
	 * results arrive as the messages below.
	 */
	private EchoRequestManager paymentService;

	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	private MyApplication app;
	private PreferenceStore prefs;
	/**
	 * One dialog is reused for both recharge outcomes; only payResultText changes between messages
	 * 1086 and 1087.
	 */
	private AlertDialog payResultDialog;
	private TextView payResultText;

	/**
	 * The request code for every PayActivity launch, checked again in onActivityResult.
	 */
	public static int PAY_REQUEST_CODE=4008;
	
	/**
	 * handler处理资费套餐信息
	 */
	private Handler handler = new Handler() {

		// The Handler is created as a field on the UI thread, so these branches may touch views
		// directly.
		public void handleMessage(android.os.Message msg) {

			int what = msg.what;
			Logger2.log("msg", "购买套餐页面回调：" + what);
			switch (what) {
			case 1056:// 网络连接失败
				hideProgress();
				DialogUtil.showToast(context, "请检查您的网络连接！",
						Toast.LENGTH_SHORT);
				break;
			case 1073:// 无网络状态
				hideProgress();
				DialogUtil.showToast(context, "请检查您的网络连接！",
						Toast.LENGTH_SHORT);
				break;
			case 1065:// 加载套餐数据失败
				hideProgress();
				break;
			case 1063:// 加载语音和短信信息成功
			{

				// The package list comes in the message's Bundle under the key "TC" as a
				// Parcelable list.
				ArrayList<TCTypeInfo> list = msg.getData().getParcelableArrayList("TC");
				populateLists(list);
					
				break;
			}
				
			case 1062:
				// For 1062 the text to show travels in msg.obj rather than being fixed here.
				String key = (String) msg.obj;
				DialogUtil.showToast(context, key, Toast.LENGTH_SHORT);
				hideProgress();
				break;
			case 1074:
				hideProgress();
				String short_token = (String) msg.obj;
				// The returned string is saved under "payUrlchoosen" and also passed to
				// PayActivity as its "url" extra.
				prefs.putString("payUrlchoosen", short_token);
				startActivityForResult(new Intent(BuyTCActivity.this, PayActivity.class).putExtra("url", short_token), PAY_REQUEST_CODE);
				break;
			case 1076:
				hideProgress();
				DialogUtil.showToast(context, "支付请求sessionID失败，请联系客服人员！",
						Toast.LENGTH_SHORT);
				break;
			case 1100:// ali支付
				hideProgress();

				String url = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(BuyTCActivity.this, PayActivity.class);
				startActivityForResult(intent,PAY_REQUEST_CODE);
				break;
			case 1095:// 支付宝支付结果
				hideProgress();
				if (msg.obj != null) {
					// The raw string returned by AliPay.pay is parsed here. Any status other than
					// the success code leaves the page open without a message.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.parse();
					// resultStatus 为“9000”代表支付成功
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000")) {
						recordBuyEvent();
						finish();
					}
				}
				break;
			case 1086:// 充值话费成功
				// This reuses the single dialog built in initViews, so only the text differs from
				// case 1087.
				payResultText.setText("充值话费成功!");
				payResultDialog.show();
				break;
			case 1087:// 充值话费失败
				payResultText.setText("充值话费失败，请联系客服!");
				payResultDialog.show();
				break;
			case 1077:
				DialogUtil.showToast(context, "数据异常导致支付失效，请尝试清空应用数据后重新获取！",
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Read by submitByButton after it computes the total price string.
	 */
	public String getSelectedPrice() {
		return selectedPrice;
	}

	public String getSelectedId() {
		return selectedId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tc_view);

		// initViews must run first because it assigns paymentService, which the next line
		// dereferences.
		initViews();

		paymentService.setLoadTcTypes(true);

		updateButtonVisibility();

		// When launched with the "com.zalvafen.echo.pay" action, a "result" extra of "0" shows the
		// success dialog, "1" shows nothing, and any other number shows the failure dialog.
		if ("com.zalvafen.echo.pay".equals(getIntent().getAction())) {
			String result = getIntent().getStringExtra("result");
			if (!TextUtils.isEmpty(result)) {
				if (Integer.parseInt(result) == 0) {
					showDialog(DIALOG_SUCCESS);
				} else if (1 == Integer.parseInt(result)) {

				} else {
					showDialog(DIALOG_FAILURE);
				}
			}
		}
	}

	public void initViews() {

		// This local instance only reads the real-name flags; the field prefs is assigned
		// separately below.
		PreferenceStore prefs=new PreferenceStore(this);
		renzhengState = prefs.getInt("renzheng_state",
				new Integer[] { 4 });
		needRealNameFlag = prefs.getInt("needRealNameFlag",
				new Integer[] { 0 });
		this.context = this;

		app = (MyApplication) getApplication();
		app.addActivity(this);
		this.prefs = new PreferenceStore(this);

		paymentService = app.getSyncManager();
		// Registering the handler routes every later result from the manager to this activity.
		paymentService.setResultHandler(handler);

		scrollView = (ScrollView) findViewById(R.id.sv_all);
		scrollView.smoothScrollTo(0, 0);

		backButton = (ImageButton) this.findViewById(R.id.tc_back);
		backButton.setOnClickListener(this);

		progressBar = (ProgressBar) this.findViewById(R.id.tc_progress);

		comboTitle = (TextView) this.findViewById(R.id.tc_cx_title);
		voiceTitle = (TextView) this.findViewById(R.id.tv_yuying_title);
		smsTitle = (TextView) this.findViewById(R.id.tv_sms_title);

		nextOldButton = (Button) this.findViewById(R.id.tc_next_old);
		nextOldButton.setOnClickListener(this);

		nextButton = (Button) this.findViewById(R.id.tc_next);
		nextButton.setOnClickListener(this);

		tianyiButton = (Button) this.findViewById(R.id.tc_tianyi);
		tianyiButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		voiceListView = (ListView) findViewById(R.id.listview_yuyin);
		smsListView = (ListView) findViewById(R.id.listview_duanxin);

		moreButton = (TextView) findViewById(R.id.tv_more);
		moreButton.setOnClickListener(this);
		voiceSmsTitleLayout = (LinearLayout) findViewById(R.id.ll_yuyin_and_sms_title);
		voiceSmsContentLayout = (LinearLayout) findViewById(R.id.ll_yuyin_and_sms_content);

		beijiaoListView = (ListView) findViewById(R.id.listview_beijiao);
		beijiaoTitle = (TextView) findViewById(R.id.beijiao_title);
		// The dialog wraps a bare TextView so the handler can swap its text before each show.
		payResultText = new TextView(this);
		payResultDialog = new AlertDialog.Builder(this).setView(payResultText).setPositiveButton(R.string.sure, null).create();

		updateButtonVisibility();

	}

	@Override
	public void onClick(View v) {

		// Each of the three pay buttons goes through submitByButton with its own id, which chooses
		// the payment route.
		switch (v.getId()) {
		case R.id.tc_back:
			this.finish();
			break;
		case R.id.tc_next_old:
			submitByButton(R.id.tc_next_old);
			
			
			break;
		case R.id.tc_next:
			submitByButton(R.id.tc_next);

			break;
		case R.id.tc_tianyi:
			submitByButton(R.id.tc_tianyi);

			break;
		case R.id.tv_more:
			// Toggling shows or hides the voice and SMS title and content together. Starting from
			// false, the first tap shows them.
			if (expanded) {
				voiceSmsTitleLayout.setVisibility(View.GONE);
				voiceSmsContentLayout.setVisibility(View.GONE);
			} else {
				voiceSmsTitleLayout.setVisibility(View.VISIBLE);
				voiceSmsContentLayout.setVisibility(View.VISIBLE);
			}
			expanded = !expanded;

			break;
		}
	}

	/**
	 * Builds selectedId and selectedPrice from the current selections, then starts the payment for
	 * the given button id. A combo (or beijiao) selection takes precedence. Otherwise voice and
	 * SMS ids are joined with "|", for example voice "A" at 10 and SMS "B" at 5 give "A|B" and the
	 * sum of both prices.
	 */
	public void submitByButton(int viewId) {
		progressBar.setVisibility(View.VISIBLE);

		// Resetting first keeps totals from a previous tap from leaking into this one.
		selectedId = "";
		selectedComboPrice = 0;
		selectedVoicePrice = 0;
		selectedSmsPrice = 0;

		// This branch leaves the voice and SMS prices at 0, so the total is the combo price alone.
		if (selectedComboList != null && selectedComboList.size() > 0) {
			selectedId = selectedComboList.get(0).getPackageId();
			selectedComboPrice = Double.parseDouble(selectedComboList.get(0)
					.getPrice());
		} else {
			if (selectedVoiceList != null && selectedVoiceList.size() > 0) {
				selectedId = selectedVoiceList.get(0).getPackageId();
				selectedVoicePrice = Double.parseDouble(selectedVoiceList
						.get(0).getPrice());
			}
			if (selectedSmsList != null && selectedSmsList.size() > 0) {
				selectedSmsId = selectedSmsList.get(0).getPackageId();
				selectedSmsPrice = Double.parseDouble(selectedSmsList.get(0)
						.getPrice());

				// The "|" separator is added only when a voice id is already present. An SMS-only
				// choice yields just its own id.
				if (selectedId != null && !"".equals(selectedId)) {
					selectedId += "|" + selectedSmsId;
				} else {

					selectedId = selectedSmsId;
				}
			}
		}
		// The three prices are combined by DebugLog.sum, and the result is stored as a string, for
		// example 15.0 becomes "15.0".
		double price = 0;
		price = DebugLog.sum(selectedComboPrice, selectedSmsPrice);
		price = DebugLog.sum(price, selectedVoicePrice);
		selectedPrice = price + "";
		Logger2.log(TAG, "支付套餐selectedId=" + selectedId+",总价格selectedPrice="+selectedPrice);
		// An empty id means nothing was selected, so the progress bar is hidden again and a prompt
		// is shown.
		if (selectedId != null && !"".equalsIgnoreCase(selectedId)) {
			switch (viewId) {
			case R.id.tc_tianyi:
				String strPrice = getSelectedPrice();
				Double dPrice ;
				if (!TextUtils.isEmpty(strPrice)) {
					dPrice = Double.valueOf(strPrice);
					if (dPrice != null) {
						double payPrice = dPrice;
						String packageId = getSelectedId();
						PrefsStore.getInstance().getCId(app);
						// The order id is the sub-merchant id followed by a generated suffix. The
						// suffix is also passed separately to requestTianyiPay.
						String orderSuffix = DebugLog.generateOrderSuffix();
						String subMerchantId = PrefsStore.getInstance().getSubMerchantId(app);
						String orderId = subMerchantId + orderSuffix;
						paymentService.fetchPayParams(packageId, orderId);
						paymentService.requestTianyiPay(String.valueOf(payPrice), orderId, orderSuffix);
					}
				}

				break;
			case R.id.tc_next:
				String strPrice1 = getSelectedPrice();
				Double dPrice1;
				if (!TextUtils.isEmpty(strPrice1)) {
					dPrice1 = Double.valueOf(strPrice1);
					if (dPrice1 != null) {
						{
							 // The DecimalFormat result is only logged; startAliPay receives the
							 // unformatted dPrice1.
							 DecimalFormat df = new DecimalFormat("##0.00"); 
							 Logger2.log(TAG, "price==="+dPrice1);
							 Logger2.log(TAG, "price2==="+(dPrice1.doubleValue()*1.0));
							 Logger2.log(TAG, ""+Double.valueOf(df.format(dPrice1.doubleValue())));
							PrefsStore.getInstance().getCId(app);
							startAliPay(getSelectedId(),
									PayUrlBuilder2.generateOrderId(PrefsStore
											.getInstance().getSubMerchantId(app)), dPrice1,PayUrlBuilder2.getOrderDay());
						}
					}
				}

				break;
			case R.id.tc_next_old:
				String strPrice2 = getSelectedPrice();
				Double dPrice2 ;
				if (!TextUtils.isEmpty(strPrice2)) {
					dPrice2 = Double.valueOf(strPrice2);
					if (dPrice2 != null) {
						int payPrice;
						// The price is converted to an integer number of hundredths. For example
						// 15.0 becomes 1500, and the cast truncates any remaining fraction toward
						// zero.
						payPrice = (int) (dPrice2 * 100.0);

						String str=selectedId;
						Long cids = PrefsStore.getInstance().getCId(app);
						// The payment id is the stored cid, an underscore and the current epoch
						// milliseconds, for example "123_" followed by the time.
						String pkgPayId = cids.toString() + "_" +Calendar.getInstance().getTimeInMillis(); 
						paymentService.fetchPayParams(str, pkgPayId);
						paymentService.requestPayUrl(payPrice + "",pkgPayId);
					}
				}
				break;
			default:
				break;
			}
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			Toast.makeText(context, "请选择套餐 ", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the stored canPay value to the two buttons: 0 shows next only, 1 shows tianyi only, 2
	 * shows both, and any other value acts like 0. context must already be set, which initViews
	 * does before calling this.
	 */
	public void updateButtonVisibility() {
		int canPay = PrefsStore.getInstance().getCanPay(context);

		switch (canPay) {
		case 0:
			nextButton.setVisibility(View.VISIBLE);
			tianyiButton.setVisibility(View.GONE);
			break;
		case 1:
			nextButton.setVisibility(View.GONE);
			tianyiButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			nextButton.setVisibility(View.VISIBLE);
			tianyiButton.setVisibility(View.VISIBLE);
			break;
		default:
			nextButton.setVisibility(View.VISIBLE);
			tianyiButton.setVisibility(View.GONE);
			break;
		}
	}

	private ListView beijiaoListView;

	/**
	 * 填充套餐、语音流量/短信的列表
	 * 
	 * @param list
	 */
	public void populateLists(ArrayList<TCTypeInfo> list) {
		scrollView.smoothScrollTo(0, 0);
		progressBar.setVisibility(View.GONE);
		// comboItemsCopy keeps its own list object, while allTypes keeps the caller's reference.
		comboItemsCopy = new ArrayList<TCTypeInfo>(list);

		// Every selection, price and pending id is reset, because the adapters below are rebuilt
		// with nothing selected.
		selectedPrice = "";
		selectedComboPrice = 0;
		selectedVoicePrice = 0;
		selectedSmsPrice = 0;
		selectedId = "";
		pendingComboId = "";
		pendingVoiceId = "";
		selectedSmsId = "";

		this.allTypes = list;
		selectedComboList.clear();
		selectedSmsList.clear();
		selectedVoiceList.clear();

		final int size = list.size();

		comboItems.clear();
		voiceItems.clear();
		smsItems.clear();
		beijiaoItems.clear();

		for (int i = 0; i < size; i++) {
			// Packages with calledPackage 0 are sorted by counts. Both counts nonzero goes to
			// combo. An SMS count of "0" goes to voice, even when calls are also "0". Otherwise a
			// call count of "0" goes to SMS. Any nonzero calledPackage goes to beijiao.
			if (list.get(i).getCalledPackage() == 0) {
				String sms_counts = list.get(i).getSmsCounts();
				String call_minutes = list.get(i).getCallMinutes();

				if (!"0".equalsIgnoreCase(sms_counts)
						&& !"0".equalsIgnoreCase(call_minutes)) {
					comboItems.add(list.get(i));
				} else if ("0".equalsIgnoreCase(sms_counts)) { // 短信为0归入语音列表
					voiceItems.add(list.get(i));
				} else if ("0".equalsIgnoreCase(call_minutes)) { // 通话为0代表是属于短信套餐
					smsItems.add(list.get(i));
				}

			} else {
				beijiaoItems.add(list.get(i));
			}
		}

		// An empty combo list removes its title entirely, while empty voice or SMS titles stay
		// INVISIBLE and keep their space.
		if (comboItems != null && comboItems.size() >= 1) {
			comboTitle.setVisibility(View.VISIBLE);
		} else {
			comboTitle.setVisibility(View.GONE);
		}

		if (voiceItems != null && voiceItems.size() >= 1) {
			voiceTitle.setVisibility(View.VISIBLE);
		} else {
			voiceTitle.setVisibility(View.INVISIBLE);
		}

		if (smsItems != null && smsItems.size() >= 1) {
			smsTitle.setVisibility(View.VISIBLE);
		} else {
			smsTitle.setVisibility(View.INVISIBLE);
		}

		// Outside the restricted real-name state, or when beijiao is empty, the more toggle is
		// hidden and the voice/SMS section is forced open.
		if (needRealNameFlag != 0 && renzhengState != 2
				&& beijiaoItems != null && beijiaoItems.size() > 0) {
			beijiaoTitle.setVisibility(View.VISIBLE);
		} else {
			beijiaoTitle.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			voiceSmsTitleLayout.setVisibility(View.VISIBLE);
			voiceSmsContentLayout.setVisibility(View.VISIBLE);
		}

		this.comboAdapter = new TariffAdapter(this.context, comboItems);// 套餐适配器
		listView.setAdapter(comboAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In the restricted state this list refuses taps, so only the beijiao list
				// installed below can be selected.
				if (renzhengState != 2 && needRealNameFlag != 0) {
					Toast.makeText(BuyTCActivity.this,
							R.string.unrenzhenged_can_not_buy,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The lock is lifted before toggling, because tapping voice or SMS locks this
				// adapter.
				comboAdapter.setSelectionLocked(false);
				comboAdapter.toggleSelection(position);
				comboAdapter.notifyDataSetChanged();

				// A position of -1 after the toggle means the tap deselected the item, so the
				// combo selection is emptied.
				int selectIndex = comboAdapter.getSelectedPosition();
				if (selectIndex != -1) {
					selectedComboList.clear();
					selectedComboList.add((TCTypeInfo) comboAdapter
							.getItem(position));
				} else {
					selectedComboList.clear();
				}

				// Choosing a combo locks and clears both voice and SMS, so submitByButton never
				// sees a combo mixed with them.
				voiceAdapter.setSelectionLocked(true);
				voiceAdapter.notifyDataSetChanged();
				selectedVoiceList.clear();
				smsAdapter.setLocked(true);
				smsAdapter.notifyDataSetChanged();
				selectedSmsList.clear();

				Logger2.log(TAG, "促销套餐->选中的selectIndex=" + selectIndex
						+ ",保销选中的个数为:" + selectedComboList.size() + "语音选中的个数为:"
						+ selectedVoiceList.size() + ",短信选中的个数为:"
						+ selectedSmsList.size());

			}

		});

		this.voiceAdapter = new TariffSelectAdapter(this.context, voiceItems);
		voiceListView.setAdapter(voiceAdapter);

		voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (renzhengState != 2 && needRealNameFlag != 0) {
					Toast.makeText(BuyTCActivity.this,
							R.string.unrenzhenged_can_not_buy,
							Toast.LENGTH_SHORT).show();
					return;
				}
				voiceAdapter.setSelectionLocked(false);
				voiceAdapter.toggleSelection(position);
				voiceAdapter.notifyDataSetChanged();

				int selectIndex = voiceAdapter.getSelectedPosition();
				if (selectIndex != -1) {
					selectedVoiceList.clear();
					selectedVoiceList.add((TCTypeInfo) voiceAdapter
							.getItem(position));
				} else {
					selectedVoiceList.clear();
				}

				// Voice locks and clears only the combo list, so voice and SMS selections can
				// coexist and are joined later.
				comboAdapter.setSelectionLocked(true);
				comboAdapter.notifyDataSetChanged();
				selectedComboList.clear();

				Logger2.log(TAG, "语音套餐->选中的selectIndex=" + selectIndex
						+ ",保销选中的个数为:" + selectedComboList.size() + "语音选中的个数为:"
						+ selectedVoiceList.size() + ",短信选中的个数为:"
						+ selectedSmsList.size());

			}
		});

		this.smsAdapter = new TypeSelectAdapter(this.context, smsItems);
		smsListView.setAdapter(smsAdapter);

		smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (renzhengState != 2 && needRealNameFlag != 0) {
					Toast.makeText(BuyTCActivity.this,
							R.string.unrenzhenged_can_not_buy,
							Toast.LENGTH_SHORT).show();
					return;
				}

				smsAdapter.setLocked(false);
				smsAdapter.toggleSelection(position);
				smsAdapter.notifyDataSetChanged();

				int selectIndex = smsAdapter.getSelectedPosition();
				if (selectIndex != -1) {
					selectedSmsList.clear();
					selectedSmsList.add((TCTypeInfo) smsAdapter
							.getItem(position));
				} else {
					selectedSmsList.clear();
				}

				// Like voice, an SMS choice clears only the combo; any voice choice is kept.
				comboAdapter.setSelectionLocked(true);
				comboAdapter.notifyDataSetChanged();
				selectedComboList.clear();

				Logger2.log(TAG, "短信套餐->选中的selectIndex=" + selectIndex
						+ ",保销选中的个数为:" + selectedComboList.size() + "语音选中的个数为:"
						+ selectedVoiceList.size() + ",短信选中的个数为:"
						+ selectedSmsList.size());

			}
		});

		// The beijiao listener is installed only under the same condition that blocks the other
		// three lists.
		if (renzhengState != 2 && needRealNameFlag != 0) {
			beijiaoAdapter = new ValidityInfoAdapter(this, beijiaoItems);
			beijiaoListView.setAdapter(beijiaoAdapter);
			beijiaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					beijiaoAdapter.setSelectionLocked(false);
					beijiaoAdapter.toggleSelection(position);
					beijiaoAdapter.notifyDataSetChanged();

					int selectIndex = beijiaoAdapter.getSelectedPosition();
					if (selectIndex != -1) {
						// Beijiao choices go into selectedComboList, so submitByButton treats them
						// like a combo and prices them alone.
						selectedComboList.clear();
						selectedComboList.add((TCTypeInfo) beijiaoAdapter
								.getItem(position));
					} else {
						selectedComboList.clear();
					}

					voiceAdapter.setSelectionLocked(true);
					voiceAdapter.notifyDataSetChanged();
					selectedVoiceList.clear();
					smsAdapter.setLocked(true);
					smsAdapter.notifyDataSetChanged();
					selectedSmsList.clear();

				}
			});
		}
	}

	/**
	 * Called from most handler branches so the spinner started by submitByButton stops on each
	 * result.
	 */
	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 设置ListView高度
	 */
	public void setListViewHeight(ListView listView) {
		// 180 is the per-item height kept for screens 1280 to 1919 tall.
		int listItemHeight = 180;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		// Screens 1920 or taller use 360, 481 to 1279 use 120, and 480 or less use 90.
		if (ScreenMetrics.screenHeight >= 1920) {
			listItemHeight = 360; // 1920*1080
		} else if (ScreenMetrics.screenHeight >= 1280) {
			// 1280*720 使用默认高度
		} else if (ScreenMetrics.screenHeight > 480) {
			listItemHeight = 120; // 854*480
		} else if (ScreenMetrics.screenHeight <= 480) {

			listItemHeight = 90; // 480*320
		}

		int totalHeight = 0;
		// Each item is inflated and measured, but only the fixed per-item height is added to the
		// total.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItemHeight;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Total height is the item count times the per-item height plus the dividers between
		// items. For example 3 items at 180 with 2-pixel dividers give 540 + 4 = 544.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Runs in three stages: a WorkExecutor thread fetches the pay URL and sign, the UI thread
	 * builds the pay string, and a new Thread calls AliPay. The result returns as message 1095.
	 */
	public void startAliPay(final String packageId, final String orderId, Double price,final String OrderDay) {

		// With no network the handler's 1073 branch hides the progress bar and shows the
		// connection toast.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(1073);
			return;
		}

		if (TextUtils.isEmpty(packageId)) {
			Logger2.log(TAG, "套餐id为空");
			return;
		}
		final String packageId2 = packageId;
		WorkExecutor.getInstance().execute(new Runnable() {
			private JSONObject json;
			@Override
			public void run() {
				// The package id is stored before the request is made.
				PrefsStore.getInstance().setPaytc(BuyTCActivity.this,
						packageId2);
				
				String result = ApiRequests.prepareBuyPackage(
						app,
						PrefsStore.getInstance()
								.getPrimaryNumber(BuyTCActivity.this),
						PrefsStore.getInstance().getViceNumber(
								BuyTCActivity.this), orderId, packageId, "1",
						"", 0);// 购买套餐
				if (!TextUtils.isEmpty(result)) {
					try {
						// The response goes through CipherUtil.encryptJsonData before parsing, and
						// the "data" member is itself a JSON string that is parsed again.
						result = CipherUtil.encryptJsonData(result, null);
						json = new JSONObject(result);
						if (json.has("data")) {
							String object2 = json.getString("data");
							JSONObject jsonObject2 = new JSONObject(object2);
							if (jsonObject2.has("token")) {
								jsonObject2.getString("token");
							}
							if (jsonObject2.has("createTime")) {
								jsonObject2.getString("createTime");
							}
							// Only payUrlString and payUrlSign are kept, in fields that the
							// UI-thread runnable reads next.
							if (jsonObject2.has("payUrlString")) {
								payUrl = jsonObject2.getString("payUrlString");
							}
							if (jsonObject2.has("payUrlSign")) {
								payUrlSign = jsonObject2.getString("payUrlSign");
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// This is posted only after the fields are assigned on this worker thread, so
					// the runnable sees the values just read.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The pay string is the URL, then &sign= with the sign in double
							// quotes, then & and the sign type from PayRequestBuilder.
							final String payInfo = payUrl+"&sign=\""+payUrlSign+"\"&"+ PayRequestBuilder.getSignType();

							Logger2.log(TAG, "start pay");
							Logger2.log(TAG, "info = " + payInfo);

							// start the pay.
							Runnable payRunnable = new Runnable() {
         
								@Override
								public void run() {
									try {
										// build the AliPay object.
										final AliPay alipay = new AliPay(
												BuyTCActivity.this, handler);

										// pay is called off the UI thread, and its returned string
										// is forwarded unchanged to the handler.
										String result = alipay.pay(payInfo);

										Logger2.log(TAG, "result = "
												+ result);

										Message msg = new Message();
										msg.what = 1095;
										msg.obj = result;
										handler.sendMessage(msg);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							};
         
							// A plain Thread is started for each payment attempt; it is not pooled
							// through WorkExecutor.
							Thread payThread = new Thread(payRunnable);
							payThread.start();
         
						}
					});
				}
			}
		});
	}

	/**
	 * 用已加载的套餐数据重新填充列表
	 */
	public void reloadLists() {
		// Does nothing until populateLists has run at least once.
		if (allTypes != null) {
			populateLists(allTypes);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A null data Intent, such as PayActivity closing without setting a result, produces no
		// toast at all.
		if(requestCode==PAY_REQUEST_CODE && data!=null)
		{
			// Success records the buy event before finish so that selectedPrice still holds the
			// paid total.
			if(data.getBooleanExtra("paysuccess", false))//支付成功
			{
				recordBuyEvent();
				DialogUtil.showToast(getApplicationContext(), "支付成功！", Toast.LENGTH_LONG);
				finish();
			}else
			{
				DialogUtil.showToast(getApplicationContext(), "未支付成功！", Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * 记录即时消费套餐「支付成功」事件
	 */
	private void recordBuyEvent(){
		// The event carries selectedPrice as computed by the last submitByButton. After a
		// populateLists reset it is "".
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("price", selectedPrice);
		MobclickAgent.onEvent(this, "event_buy",hashMap);
	}
}
