/*
 * Lets a user who is not yet registered pick a secondary number, then pick a package and open the
 * account. onCreate checks the "cfg" preferences, then loads candidate numbers for the stored
 * province and city on a WorkExecutor thread and shows them in a list. The refresh button cycles
 * through up to three groups of numbers. Picking a region opens RegChooseCityActivity, and its
 * result reloads the list. Confirming commits the choice to preferences and calls getCombos.
 * getCombos either hands a package list to RegChooseComboActivity or calls saveAccount directly
 * for a single free package, and saveAccount opens RegSuccessActivity on success.
 */
package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.entity.ComboBean;
import com.zalvafen.echo.view.adapter.SelectedPhoneAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通副号
 * 
 */
public class RegChooseVicePhoneActivity extends Activity implements OnClickListener {

	private static final String TAG = RegChooseVicePhoneActivity.class.getName();

	/**
	 * Request code passed to startActivityForResult for the region picker. onActivityResult does
	 * not check it, so any non-null result data is treated as a region choice.
	 */
	public static int REQUEST_CODE_CITY = 110;

	private ListView numberListView;
	private TextView selectedCityView;
	private TextView defaultCityView;
	private SharedPreferences prefs;

	// 所在省份
	private long provinceCode;
	// 所在地级市
	private long cityCode;
	// 省
	private String provinceName;
	// 市
	private String cityName;

	/**
	 * Number the user has currently chosen: set by the first-item default, by list clicks and by
	 * the refresh lookup, and reset to null when the region picker opens. The confirm button
	 * refuses to proceed while it is empty.
	 */
	private String selectedNumber;

	// 三组号码，每组5个
	private Set<String> group1Numbers;
	/**
	 * group2Numbers and group3Numbers are created only when the load response has no "error" key,
	 * so they stay null until the first successful load.
	 */
	private Set<String> group2Numbers;
	private Set<String> group3Numbers;

	/**
	 * Index (0 to 2) of the group currently shown; the refresh button advances it.
	 */
	private int currentGroup = 0;

	private SelectedPhoneAdapter numberAdapter;
	private MyApplication app;
	private PreferenceStore prefsWriter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Step 1: 读取prefs，检查自己是否注册过
			prefs = RegChooseVicePhoneActivity.this.getSharedPreferences("cfg",
					0);
			// A true "isReg" flag skips the whole selection screen. The else branch holds the rest
			// of the setup, so no views are inflated for already-registered users.
			boolean regOk = prefs.getBoolean("isReg", false);
			
			if (regOk) {
				// Step 2a: 已经注册，进入主界面
				startActivity(new Intent(RegChooseVicePhoneActivity.this, EchoActivity.class));
				finish();
			} else {
		

		setContentView(R.layout.reg_vicephone);

		prefsWriter = new PreferenceStore(this);
		// Written before any loading starts; nothing in this class reads it back.
		prefsWriter.put("isOpenViceNumberError", true);
		
		initViews();

		// Both codes default to 0 when not stored. In that case they are sent as 0 to the number
		// query.
		provinceCode = prefs.getLong("provinceCode", 0);
		cityCode = prefs.getLong("cityCode", 0);

		Logger2.log(TAG, "provinceCode" + provinceCode + ",cityCode" + cityCode);

		// 判断是否连接网络
		if (!NetworkUtil.isConnected(RegChooseVicePhoneActivity.this)) {
			DialogUtil.showMessage(RegChooseVicePhoneActivity.this, "当前未连接网络", 1);
		} else {
			// The load runs only when a network is connected. Without a network the list stays
			// without an adapter until a region is picked again.
			loadViceNumbers(provinceCode, cityCode);
		}

		app = (MyApplication) this.getApplication();
		app.addActivity(this);
			}
	}

	/**
	 * Fetches candidate numbers off the UI thread, then does all parsing and view updates inside
	 * runOnUiThread. The progress dialog is dismissed on both the success and the failure path.
	 */
	public void loadViceNumbers(final long procode, final long citycode) {
		DialogUtil
				.showProgress(RegChooseVicePhoneActivity.this, "正在获取可选号码...");

		WorkExecutor.getInstance().execute(new Runnable() {
			public void run() {
				final long startTime = System.currentTimeMillis();

				final String response = ApiRequest.queryEnablePhoneNumbers(
						RegChooseVicePhoneActivity.this,
						prefs.getString("primaryNumber", ""), procode, citycode);

				long timeLeft = System.currentTimeMillis() - startTime;

				// UI交互至少停留2秒钟
				timeLeft = (timeLeft < 2000) ? (2000 - timeLeft) : 0;
				if (timeLeft > 0) {
					SystemClock.sleep(timeLeft);
				}

				if (!TextUtils.isEmpty(response)) {
					RegChooseVicePhoneActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							DialogUtil
									.dismissProgress(RegChooseVicePhoneActivity.this);

							try {
								// The raw response goes through CipherUtil.encryptJsonData with a
								// null key before being parsed. getCombos uses ApiRequest.keyFirst
								// instead.
								JSONObject jsonObj = new JSONObject(
										CipherUtil.encryptJsonData(response, null));
								// group1Numbers is created before the error check, so after an
								// error response it is an empty set. onClick relies on that to
								// stop refresh before it touches the other groups.
								group1Numbers = new HashSet<String>();

								if (!jsonObj.has("error")) {
									group2Numbers = new HashSet<String>();
									group3Numbers = new HashSet<String>();
									JSONArray data = (JSONArray) jsonObj
											.get("data");
									for (int i = 0; i < data.length(); i++) {
										JSONObject obj = (JSONObject) data
												.get(i);
										if (obj.has("provinceCode")) {
											// Each item can overwrite the region fields, so the
											// last item carrying a key wins. The header label is
											// rewritten on every pass.
											provinceCode = obj.getInt("provinceCode");
										}

										if (obj.has("cityCode")) {
											cityCode = obj.getInt("cityCode");
										}

										if (obj.has("provinceName")) {
											provinceName = obj.getString("provinceName");
										}

										if (obj.has("cityName")) {
											cityName = obj.getString("cityName");
										}

										selectedCityView.setText(provinceName
												+ " " + cityName);
										// Splits by server index: items 0 to 4 go to group 1, 5 to
										// 9 to group 2 and 10 to 14 to group 3. Items from index
										// 15 on are dropped. Because the groups are HashSets,
										// duplicate numbers collapse and the displayed order need
										// not match the server order.
										if (i <= 4) {
											group1Numbers.add(obj.get(
													"viceNumber").toString());
										} else if (i > 4 && i <= 9) {
											group2Numbers.add(obj.get(
													"viceNumber").toString());
										} else if (i > 9 && i <= 14) {
											group3Numbers.add(obj.get(
													"viceNumber").toString());
										}
									}

									numberAdapter = new SelectedPhoneAdapter(
											RegChooseVicePhoneActivity.this, new ArrayList<String>(
													group1Numbers));

									// Only a non-empty first group gets a default selection.
									// Otherwise selectedNumber keeps its previous value.
									if (numberAdapter.getCount() > 0) {
										numberAdapter
												.setSelectedIndex(0);
										selectedNumber = numberAdapter.getItem(0)
												.toString();
									}
									numberListView.setAdapter(numberAdapter);
								}
								else{
	
									// An "error" response yields an empty adapter plus an
									// empty-view message asking the user to try another region.
									numberAdapter = new SelectedPhoneAdapter(
											RegChooseVicePhoneActivity.this,
											new ArrayList<String>());
	
									numberListView.setAdapter(numberAdapter);
									TextView emptyView=(TextView) findViewById(R.id.empty_view);
									emptyView.setText(" 该地区暂时没有可提供号码，换个地区哦，亲！");
									numberListView.setEmptyView(emptyView);
								
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
										"获取失败，请重新获取！", 1);
							}
						};
					});
				} else {
					// An empty response clears the list, shows a failure text in the empty view
					// and pops the same message as a dialog.
					RegChooseVicePhoneActivity.this
							.runOnUiThread(new Runnable() {
								public void run() {
									DialogUtil.dismissProgress(RegChooseVicePhoneActivity.this);
									
									numberAdapter = new SelectedPhoneAdapter(
											RegChooseVicePhoneActivity.this,
											new ArrayList<String>());

									numberListView.setAdapter(numberAdapter);
									TextView emptyView=(TextView) findViewById(R.id.empty_view);
									emptyView.setText("获取失败，请重新获取！");
									numberListView.setEmptyView(emptyView);
									DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
											"获取失败，请重新获取！", 1);
								}
							});
				}
			}
		});
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_primaryNumber_operationName))
				.setText(prefs.getString("operationName", "未知"));

		((TextView) findViewById(R.id.tv_vicePhone)).setText(prefs.getString(
				"primaryNumber", ""));

		Button refreshButton = (Button) findViewById(R.id.btn_refresh);
		// The refresh button is wired to onClick but starts hidden.
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setOnClickListener(this);

		numberListView = (ListView) findViewById(R.id.lv_vicenumbers);
		numberListView.setLongClickable(true);

		defaultCityView = (TextView) findViewById(R.id.tv_city);
		// The default region label and the selected region label are both seeded from preferences.
		// The loader later overwrites the selected label with server values.
		defaultCityView.setText(prefs.getString("defaultprovincecity", "未知"));

		selectedCityView = (TextView) findViewById(R.id.tv_city_sel);
		provinceName = prefs.getString("provinceName", "未知");
		cityName = prefs.getString("cityName", "未知");
		selectedCityView.setText(provinceName + " " + cityName);

		((Button) findViewById(R.id.btn_numberChosen)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_backtoReg)).setOnClickListener(this);
		(findViewById(R.id.rl_chooseCity)).setOnClickListener(this);

		numberListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ListAdapter adapter = null;
				adapter = numberListView.getAdapter();

				// The cast assumes the list adapter is always a SelectedPhoneAdapter, which holds
				// because every setAdapter call in this class passes one.
				SelectedPhoneAdapter adapter2 = (SelectedPhoneAdapter) adapter;
				Object obj = adapter2.getItem(position);
				Logger2.log(TAG, "onItemClick item" + obj.toString());
				selectedNumber = obj.toString();
				numberAdapter.setSelectedIndex(position);
				// Invalidating the data set forces the list to redraw, so the highlight moves to
				// the tapped row.
				numberAdapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Nothing to cycle when no numbers were loaded, including after an error response.
			if (group1Numbers == null || group1Numbers.size() == 0) {
				break;
			}

			// Proceeds only if group 3 is non-empty, or group 3 is empty and group 2 is non-empty.
			// With only group 1 loaded, refresh does nothing.
			if (!(group3Numbers.size() > 0)
					&& !(group3Numbers.size() == 0 && group2Numbers.size() > 0)) {
				break;
			}

			// 循环显示三组号码
			if (group3Numbers.size() > 0) {
				// Cycles 0→1→2→0 with three groups. With only two groups the modulus is 2, giving
				// 0→1→0.
				currentGroup = ++currentGroup % 3;
			} else if (group2Numbers.size() > 0) {
				currentGroup = ++currentGroup % 2;
			}
			if (currentGroup == 0) {
				numberAdapter = new SelectedPhoneAdapter(
						RegChooseVicePhoneActivity.this, new ArrayList<String>(group1Numbers));
			} else if (currentGroup == 1) {
				numberAdapter = new SelectedPhoneAdapter(
						RegChooseVicePhoneActivity.this, new ArrayList<String>(group2Numbers));
			} else if (currentGroup == 2) {
				numberAdapter = new SelectedPhoneAdapter(
						RegChooseVicePhoneActivity.this, new ArrayList<String>(group3Numbers));
			}

			// Keeps the highlight on the chosen number if it is in the newly shown group.
			// Otherwise the index stays -1 and no row is highlighted, while selectedNumber itself
			// is unchanged.
			int selectedIndex = -1;
			for (int i = 0; i < numberAdapter.getCount(); i++) {
				if (numberAdapter.getItem(i).equals(selectedNumber)) {
					selectedIndex = i;
					break;
				}
			}

			numberAdapter.setSelectedIndex(selectedIndex);
			numberListView.setAdapter(numberAdapter);
			break;

		case R.id.btn_backtoReg:
			this.finish();
			break;

		case R.id.rl_chooseCity:// 选择地区
			// Clears the choice, because the numbers of the old region no longer apply once a new
			// region is loaded.
			selectedNumber= null;
			Intent intent = new Intent(this,
					RegChooseCityActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CITY);
			break;

		case R.id.btn_numberChosen:
			if (TextUtils.isEmpty(selectedNumber)) {
				DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
						"请选择副号！", 1);
			} else {
				// The choice and region are committed before getCombos, because both getCombos and
				// saveAccount read provinceCode and viceNumber back from preferences on their
				// worker threads.
				Editor editor = prefs.edit();
				editor.putString("viceNumber", selectedNumber);
				editor.putLong("provinceCode", provinceCode);
				editor.putLong("cityCode", cityCode);
				editor.putString("provinceName", provinceName);
				editor.putString("cityName", cityName);
				editor.commit();
				getCombos();	
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// provinceName
			// cityName
			provinceName = data.getStringExtra("provinceName");
			cityName = data.getStringExtra("cityName");
			selectedCityView.setText(provinceName + " " + cityName);

			// The picker must return cityCode and provinceCode as numeric strings, otherwise
			// Long.parseLong throws. Only the province code is also saved through prefsWriter.
			cityCode =Long.parseLong(data.getStringExtra("cityCode"));
			provinceCode = Long.parseLong(data.getStringExtra("provinceCode"));
			prefsWriter.put("vicenumprovincecode",provinceCode+"");
			loadViceNumbers(provinceCode, cityCode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back finishes this screen and reports the key as handled.
		case 4:// KeyEvent.KEYCODE_BACK
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Queries the packages for the committed province and primary number. With an empty response
	 * the dialog is dismissed and nothing else happens.
	 */
	public void getCombos() {
		Logger2.log("msg", "getCombos...");
		DialogUtil.showProgress(RegChooseVicePhoneActivity.this, "正在确认...");

		WorkExecutor.getInstance().execute(new Runnable() {
			public void run() {

				final String response = ApiRequest.queryPackages(
						RegChooseVicePhoneActivity.this, prefs.getLong(
								"provinceCode", 0L), prefs.getString(
								"primaryNumber", ""));

				RegChooseVicePhoneActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						DialogUtil.dismissProgress(RegChooseVicePhoneActivity.this);

						if (!TextUtils.isEmpty(response)) {
							List<ComboBean> listcb = new ArrayList<ComboBean>();
							try {
								JSONObject jsonObj = new JSONObject(
										CipherUtil
												.encryptJsonData(response, ApiRequest.keyFirst));
								JSONArray data = (JSONArray) jsonObj.get("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject obj = new JSONObject(data.get(i)
											.toString());
									ComboBean bean = new ComboBean();

									bean.setCallMinutes(obj
											.getLong("callMinutes"));
									bean.setEffective(obj.getLong("effective"));
									bean.setPackageDesc(obj
											.getString("packageDesc"));
									bean.setPackageId(obj
											.getString("packageId"));
									bean.setPackageName(obj
											.getString("packageName"));
									bean.setPackageType(obj
											.getInt("packageType"));
									bean.setPrice(obj.getDouble("price"));
									bean.setSmsCounts(obj.getLong("smsCounts"));
									// calledPackage is optional per item. A missing or non-integer
									// value is ignored, and the bean keeps its default.
									try {
										bean.setCalledPackage(obj.getInt("calledPackage"));
									} catch (Exception e) {
									}

									listcb.add(bean);
								}
								// Exactly one package with price 0 is treated as a free trial. Its
								// minutes and validity days are stored under "combo", and the
								// account is opened right away without a package screen.
								if (listcb.size() == 1
										&& listcb.get(0).getPrice() == 0) {
									ComboBean bean = listcb.get(0);
									prefs.edit()
											.putString(
													"combo",
													"当前为您开通的是免费试用套餐，包括本地通话"
															+ bean.getCallMinutes()
															+ "分钟，有效期为"
															+ bean.getEffective()
															+ "天").commit();
									// 保存开户信息
									saveAccount(bean.getPackageId());
								} else {
									// Any other list, including an empty one, is serialized with
									// Gson and passed to RegChooseComboActivity as the "list"
									// extra.
									String listCombo = new Gson().toJson(listcb);
									Map<String, String> extras = new HashMap<String, String>();
									extras.put("list", listCombo);

									Logger2.log("msg", "跳转RegChooseComboActivity。。。");
									Intent intent = new Intent(
											RegChooseVicePhoneActivity.this,
											RegChooseComboActivity.class);
									if (extras != null) {
										Set<String> keySet = extras.keySet();
										Iterator<String> iterator = keySet
												.iterator();
										while (iterator.hasNext()) {
											String name = iterator.next();
											intent.putExtra(name,
													extras.get(name));
										}
									}
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
										"获取套餐失败，请重试！", 1);
							}
						}
					}
				});
			}
		});
	}

	// 获取友盟渠道号
	public String getUmengChannel() {
		// Returns the UMENG_CHANNEL application meta-data value, or null when reading it throws,
		// for example when the app has no meta-data bundle.
		String result = null;
		try {
			ApplicationInfo appInfo = null;
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			result = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 保存开户信息
	public void saveAccount(final String chooseCombo) {
		// Creates the account for the chosen secondary number and package. The call passes the
		// primary number, the stored viceNumber and invitedCode, the constant 1L and the channel.
		DialogUtil.showProgress(RegChooseVicePhoneActivity.this, "正在保存开户信息...");

		WorkExecutor.getInstance().execute(new Runnable() {
			public void run() {

				final String primaryNumber = prefs.getString("primaryNumber", "");// 主手机号码

				String umengChannel = getUmengChannel();
				
				final String response = ApiRequest.createViceNumber(
						RegChooseVicePhoneActivity.this, primaryNumber, prefs
								.getString("viceNumber", ""), chooseCombo,
								prefs.getString("invitedCode", ""),1L,umengChannel);

				RegChooseVicePhoneActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						DialogUtil.dismissProgress(RegChooseVicePhoneActivity.this);

						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject jsonObj = new JSONObject(
										CipherUtil.encryptJsonData(response, null));

								final JSONObject handledata = (JSONObject) jsonObj.get("data");
								// An "error" key inside "data" means the server rejected the
								// request. Note that the check is on the inner object, not the top
								// level as in loadViceNumbers.
								if (handledata.has("error")) {
									DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
											"保存开户信息失败，请重新注册！", 1);
								} else {
									long code = handledata.getLong("code");
									String inviteCode = "";
									if (handledata.has("inviteCode")) {
										inviteCode = handledata.getString("inviteCode");
									}
									
									String callCode = handledata.getString("callCode");
									String calledCode = handledata.getString("calledCode");
									String msgSendCode = handledata.getString("msgSendCode");//短信发送码
									String msgReceiveCode = handledata.getString("msgReceiveCode");// 短信接收码
									// All four codes must be non-empty before the result code is
									// considered. Otherwise the user is told to register again.
									if (!TextUtils.isEmpty(callCode) 
											&& !TextUtils
											.isEmpty(calledCode) && !TextUtils
											.isEmpty(msgSendCode) && !TextUtils
											.isEmpty(msgReceiveCode)) {
										
											// A code of 0 saves the codes and flags and opens
											// RegSuccessActivity. A code of 1 shows a failure, and
											// any other code shows nothing.
											if (code == 0) {// 开通成功
												Editor editor = prefs.edit();
												editor.putBoolean("orderConfirmed", true);
												editor.putString("answerNumber", primaryNumber);
												editor.putString("inviteCode", inviteCode);
												editor.putString("callCode", callCode);
												editor.putString("calledCode", calledCode);
												editor.putString("msgSendCode",msgSendCode );
												editor.putInt("operType", 1);
												editor.putInt("chargeFlag", 0);
												editor.putString("msgReceiveCode", msgReceiveCode);
												editor.commit();
												
												Intent intent = new Intent(
														RegChooseVicePhoneActivity.this,
														RegSuccessActivity.class);
												
												intent.putExtra("toRegSuccess", "");
												startActivity(intent);
												// Closes every activity registered with
												// MyApplication, including this one (added in
												// onCreate), so Back cannot return to the
												// registration flow.
												app.finishAllActivities();
											} else if (code == 1) {// 开通失败
												DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
														"保存开户信息失败！", 1);
											}
									} else {
										DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
												"保存开户信息失败，请重新注册！", 1);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
										"保存开户信息失败！", 1);
							}
						} else {
							DialogUtil.showMessage(RegChooseVicePhoneActivity.this,
									"保存开户信息失败！", 1);
						}
					}
				});
			}
		});
	}
}
