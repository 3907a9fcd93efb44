/*
 * Registration screen that lets the user pick a service package from a JSON list passed in the
 * launching intent, then passes the chosen package id on to RegConfirmOderActivity. onCreate
 * parses the list and sorts each entry into a promotion, voice-only, SMS-only or called-package
 * group, with one ListView and adapter per group. The click listeners keep a promotion or called
 * package exclusive of voice and SMS choices by locking the other adapters and clearing their
 * selection lists. The confirm button reads those lists, builds the id string and total price,
 * stores the price and a summary text in the "cfg" preferences, and opens the next screen. A
 * "topay" preference hides the back button and turns the back key into an exit prompt.
 */
package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.entity.ComboBean;
import com.zalvafen.echo.ui.account.utils.TCTypeInfo;
import com.zalvafen.echo.view.adapter.ValidityInfoAdapter;
import com.zalvafen.echo.view.adapter.ComboAdapter;
import com.zalvafen.echo.view.adapter.TypeSelectAdapter;
import com.zalvafen.echo.view.adapter.TariffAdapter;
import com.zalvafen.echo.view.adapter.TariffSelectAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegChooseComboActivity extends Activity implements
		android.view.View.OnClickListener {

	private ListView comboListView;
	private ListView voiceListView;
	private ListView smsListView;

	/**
	 * Filled in onCreate with entries whose calledPackage is 0 and whose SMS count and call
	 * minutes are both something other than "0"; shown in comboListView through packageAdapter.
	 */
	private ArrayList<TCTypeInfo> dataCombos = new ArrayList<TCTypeInfo>(); // 存放通话+短信均有的套餐
	private ArrayList<TCTypeInfo> callOnlyCombos = new ArrayList<TCTypeInfo>(); // 存放只有通话
	private ArrayList<TCTypeInfo> smsOnlyCombos = new ArrayList<TCTypeInfo>(); // 存放只有短信
	private ArrayList<TCTypeInfo> beijiaoCombos = new ArrayList<TCTypeInfo>(); // 存放被叫套餐
	/**
	 * Holds at most one entry, because every listener that adds to it clears it first. A called
	 * package shares this list with promotions, so onClick treats both the same way and ignores
	 * voice and SMS whenever this list is non-empty.
	 */
	private ArrayList<TCTypeInfo> selectedComboList = new ArrayList<TCTypeInfo>();// 选中的促销或被叫套餐
	private ArrayList<TCTypeInfo> selectedVoiceList = new ArrayList<TCTypeInfo>();// 选中的语音套餐
	private ArrayList<TCTypeInfo> selectedSmsList = new ArrayList<TCTypeInfo>();// 选中的短信套餐

	/**
	 * selectedId is rebuilt on each confirm tap and holds either one package id or a voice id and
	 * an SMS id joined by "|". totalPrice is the summed price written as a decimal string.
	 */
	private String selectedId, smsSelectedId, totalPrice, unusedText,
			unusedLabel;
	/**
	 * Reset to 0 on each confirm tap, so a group with nothing selected adds nothing to the total.
	 */
	private double comboPrice, voicePrice, smsPrice;
	private TariffAdapter packageAdapter;
	private TariffSelectAdapter voiceAdapter;
	private TypeSelectAdapter smsAdapter;

	private ValidityInfoAdapter beijiaoAdapter;
	private TextView moreView;
	private LinearLayout voiceSmsTitleLayout, voiceSmsContentLayout;
	private TextView comboTitle;
	private TextView voiceTitle;
	private TextView smsTitle;
	private RadioGroup callRadioGroup;
	private RadioGroup smsRadioGroup;
	/**
	 * Starts false, so the first tap on the "more" view makes the voice/SMS layouts visible and
	 * the second tap hides them.
	 */
	private boolean expanded;
	private ListView listView;
	private ListView beijiaoListView;
	private TextView beijiaoTitle;
	private ScrollView scrollView;
	private static final String logTag = RegChooseComboActivity.class
			.getName();
	private ComboAdapter comboSelector;
	private ComboBean selectedCombo;
	private Button backButton;
	/**
	 * Both are read once in onCreate. Every list listener except the called-package one checks
	 * them on each tap.
	 */
	private int needRealNameFlag, realNameState;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initViews reads "topay", and before onClick, onKeyDown and onResume
		// use it.
		prefs = getSharedPreferences("cfg", 0);
		boolean hasReg = prefs.getBoolean("isReg", false);
		// A user who is already registered goes straight to EchoActivity, and this screen never
		// inflates its layout.
		if (hasReg) {
			startActivity(new Intent(this, EchoActivity.class));
			finish();
		} else {
			setContentView(R.layout.reg_choose_combo);
			PreferenceStore ps = new PreferenceStore(this);
			// 实名认证状态为2表示已认证；needRealNameFlag为0表示无需实名
			realNameState = ps.getIntValue("renzheng_state",
					new Integer[] { 4 });
			// When the key is missing, the default 0 leaves the promotion, voice and SMS lists
			// open to every tap.
			needRealNameFlag = ps.getIntValue("needRealNameFlag",
					new Integer[] { 0 });
			// Must follow setContentView, because initViews looks its views up in that layout.
			initViews();
			((MyApplication) getApplication()).addActivity(this);
			// Without a "list" extra, or when the extra parses to null or an empty list, the
			// layout stays up with no adapters or item listeners attached.
			if (getIntent().getStringExtra("list") != null) {
				String str = getIntent().getStringExtra("list");
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic List<ComboBean> type, so Gson
				// builds ComboBean elements rather than generic maps.
				Type type = new TypeToken<List<ComboBean>>() {
				}.getType();
				List<TCTypeInfo> beans = new ArrayList<TCTypeInfo>();
				List<ComboBean> parseList = gson.fromJson(str, type);
				if (parseList != null && parseList.size() > 0) {
					// Numeric fields are turned into strings with + "", which is why the sorting
					// below compares the SMS and minute counts to the text "0".
					for (int i = 0, size = parseList.size(); i < size; i++) {
						TCTypeInfo bean = new TCTypeInfo();
						bean.setPackageName(parseList.get(i).getPackageName());
						bean.setCallMinutes(parseList.get(i).getCallMinutes() + "");
						bean.setEffective(parseList.get(i).getEffective() + "");
						bean.setPackageDesc(parseList.get(i).getPackageDesc());
						bean.setPackageId(parseList.get(i).getPackageId());
						bean.setPrice(parseList.get(i).getPrice() + "");
						bean.setSmsCounts(parseList.get(i).getSmsCounts() + "");
						bean.setPackageType(parseList.get(i).getPackageType() + "");
						bean.setCalledPackage(parseList.get(i).getCalledPackage());
						beans.add(bean);
					}

					// Emptied first so the four groups hold only entries from this parse.
					dataCombos.clear();
					callOnlyCombos.clear();
					smsOnlyCombos.clear();
					beijiaoCombos.clear();
					int listSize = beans.size();
					for (int i = 0; i < listSize; i++) {
						int calledPackage = beans.get(i).getCalledPackage();
						Logger2.log("msg", "calledPackage:" + calledPackage);
						// Example: calledPackage 1 goes to beijiaoCombos whatever its counts. With
						// calledPackage 0, SMS "0" and minutes "100" give callOnlyCombos, SMS "50"
						// and minutes "0" give smsOnlyCombos, and both "0" give callOnlyCombos
						// because the SMS test runs first.
						if (calledPackage == 0) {
							String sms = beans.get(i).getSmsCounts();
							String callMin = beans.get(i).getCallMinutes();
							if ("0".equalsIgnoreCase(sms)
									|| "0".equalsIgnoreCase(callMin)) {
								if ("0".equalsIgnoreCase(sms)) {
									callOnlyCombos.add(beans.get(i));
								} else if ("0".equalsIgnoreCase(callMin)) {
									smsOnlyCombos.add(beans.get(i));
								}
							} else {
								dataCombos.add(beans.get(i));
							}
						} else {
							beijiaoCombos.add(beans.get(i));
						}
					}
					// The promotion title is removed from the layout when its group is empty,
					// while the voice and SMS titles become INVISIBLE and so keep their space.
					if (dataCombos != null && dataCombos.size() >= 1) {
						comboTitle.setVisibility(View.VISIBLE);
					} else {
						comboTitle.setVisibility(View.GONE);
					}
					if (callOnlyCombos != null && callOnlyCombos.size() >= 1) {
						voiceTitle.setVisibility(View.VISIBLE);
					} else {
						voiceTitle.setVisibility(View.INVISIBLE);
					}
					if (smsOnlyCombos != null && smsOnlyCombos.size() >= 1) {
						smsTitle.setVisibility(View.VISIBLE);
					} else {
						smsTitle.setVisibility(View.INVISIBLE);
					}
					// Called packages are shown only when real-name checking is required, not yet
					// done, and at least one exists. In every other case the "more" toggle is
					// removed and the voice/SMS sections are shown directly.
					if (needRealNameFlag != 0 && realNameState != 2
							&& beijiaoCombos != null && beijiaoCombos.size() > 0) {
						beijiaoTitle.setVisibility(View.VISIBLE);
					} else {
						beijiaoTitle.setVisibility(View.GONE);
						moreView.setVisibility(View.GONE);
						voiceSmsTitleLayout.setVisibility(View.VISIBLE);
						voiceSmsContentLayout.setVisibility(View.VISIBLE);
					}
					packageAdapter = new TariffAdapter(this, dataCombos);
					comboListView.setAdapter(packageAdapter);
					DebugLog.fixListViewHeight(comboListView);
					comboListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// A tap counts only when the state is 2 or no check is
									// required. Otherwise a toast appears and nothing is selected.
									int state = realNameState;
									if (state == 2
											|| needRealNameFlag == 0) {
										// Unlocks this adapter before toggling, since voice and
										// SMS taps lock it.
										packageAdapter
												.setSelectionLocked(false);
										packageAdapter.toggleSelection(position);
										packageAdapter.notifyDataSetChanged();
										int selectIndex = packageAdapter
												.getSelectedPosition();
										// A result of -1 from getSelectedPosition empties the
										// list. Any other value stores the tapped item as the only
										// entry.
										if (selectIndex != -1) {
											selectedComboList.clear();
											selectedComboList.add((TCTypeInfo) packageAdapter
													.getItem(position));
										} else {
											selectedComboList.clear();
										}

										// A promotion excludes voice and SMS, so both adapters are
										// locked and their lists cleared, and onClick cannot
										// combine them. voiceAdapter and smsAdapter are assigned
										// further down in onCreate, but taps only arrive after
										// onCreate has returned.
										voiceAdapter.setSelectionLocked(true);
										voiceAdapter.notifyDataSetChanged();
										selectedVoiceList.clear();

										smsAdapter.setLocked(true);
										smsAdapter.notifyDataSetChanged();
										selectedSmsList.clear();

										Logger2.log(
												logTag,
												"促销套餐->选中的selectIndex=" + selectIndex
														+ ",保销选中的个数为:"
														+ selectedComboList.size()
														+ "语音选中的个数为:"
														+ selectedVoiceList.size()
														+ ",短信选中的个数为:"
														+ selectedSmsList.size());

									} else {
										Toast.makeText(
												RegChooseComboActivity.this,
												R.string.unrenzhenged_can_not_buy,
												Toast.LENGTH_SHORT).show();
									}

								}
							});
					voiceAdapter = new TariffSelectAdapter(this, callOnlyCombos);
					voiceListView.setAdapter(voiceAdapter);
					DebugLog.fixListViewHeight(voiceListView);
					voiceListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									int state = realNameState;
									if (state == 2
											|| needRealNameFlag == 0) {
										// Uses the same gate as the promotion list. A successful
										// tap locks only the promotion adapter and clears
										// selectedComboList, leaving any SMS selection alone, so
										// one voice and one SMS package can be chosen together.
										voiceAdapter.setSelectionLocked(false);
										voiceAdapter.toggleSelection(position);
										voiceAdapter.notifyDataSetChanged();
										int selectIndex = voiceAdapter
												.getSelectedPosition();
										if (selectIndex != -1) {
											selectedVoiceList.clear();
											selectedVoiceList
													.add((TCTypeInfo) voiceAdapter
															.getItem(position));
										} else {
											selectedVoiceList.clear();
										}

										packageAdapter.setSelectionLocked(true);
										packageAdapter.notifyDataSetChanged();
										selectedComboList.clear();

										Logger2.log(
												logTag,
												"语音套餐->选中的selectIndex="
														+ selectIndex
														+ ",保销选中的个数为:"
														+ selectedComboList
																.size()
														+ "语音选中的个数为:"
														+ selectedVoiceList
																.size()
														+ ",短信选中的个数为:"
														+ selectedSmsList
																.size());

									} else {
										Toast.makeText(
												RegChooseComboActivity.this,
												R.string.unrenzhenged_can_not_buy,
												Toast.LENGTH_SHORT).show();
									}

								}
							});
					smsAdapter = new TypeSelectAdapter(this, smsOnlyCombos);
					smsListView.setAdapter(smsAdapter);
					DebugLog.fixListViewHeight(smsListView);
					smsListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									int state = realNameState;
									if (state == 2
											|| needRealNameFlag == 0) {
										// Mirrors the voice listener: locks only promotions, so an
										// existing voice choice is kept next to the SMS choice.
										smsAdapter.setLocked(false);
										smsAdapter.toggleSelection(position);
										smsAdapter.notifyDataSetChanged();
										int selectIndex = smsAdapter
												.getSelectedPosition();
										if (selectIndex != -1) {
											selectedSmsList.clear();
											selectedSmsList
													.add((TCTypeInfo) smsAdapter
															.getItem(position));
										} else {
											selectedSmsList.clear();
										}

										packageAdapter.setSelectionLocked(true);
										packageAdapter.notifyDataSetChanged();
										selectedComboList.clear();

										Logger2.log(
												logTag,
												"短信套餐->选中的selectIndex="
														+ selectIndex
														+ ",保销选中的个数为:"
														+ selectedComboList
																.size()
														+ "语音选中的个数为:"
														+ selectedVoiceList
																.size()
														+ ",短信选中的个数为:"
														+ selectedSmsList
																.size());

									} else {
										Toast.makeText(
												RegChooseComboActivity.this,
												R.string.unrenzhenged_can_not_buy,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					// 未实名认证且需要实名时，只能选择被叫套餐
					if (realNameState != 2 && needRealNameFlag != 0) {
						// Built only while real-name checking is pending, which is the one case
						// where its title is shown. Its listener has no real-name gate, and it
						// stores its choice in selectedComboList, locking voice and SMS exactly as
						// a promotion tap does.
						beijiaoAdapter = new ValidityInfoAdapter(this,
								beijiaoCombos);
						beijiaoListView.setAdapter(beijiaoAdapter);
						beijiaoListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										beijiaoAdapter
												.setSelectionLocked(false);
										beijiaoAdapter
												.toggleSelection(position);
										beijiaoAdapter.notifyDataSetChanged();
										int selectIndex = beijiaoAdapter
												.getSelectedPosition();
										if (selectIndex != -1) {
											selectedComboList.clear();
											selectedComboList
													.add((TCTypeInfo) beijiaoAdapter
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
					} else {
						return;
					}
				} else {
					return;
				}
			} else {
				return;
			}
		}

	}

	/**
	 * Looks up views in reg_choose_combo and registers this activity as the click listener for the
	 * confirm button, the back button and the "more" view; smoothScrollTo(0, 0) starts the scroll
	 * view at the top.
	 */
	private void initViews() {
		comboTitle = (TextView) findViewById(R.id.tc_cx_title);
		voiceTitle = (TextView) findViewById(R.id.tv_yuying_title);
		smsTitle = (TextView) findViewById(R.id.tv_sms_title);
		comboListView = (ListView) findViewById(R.id.listview);
		voiceListView = (ListView) findViewById(R.id.listview_yuyin);
		smsListView = (ListView) findViewById(R.id.listview_duanxin);
		Button chosenButton = (Button) findViewById(R.id.btn_comboChosen);
		chosenButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_backtoChoosePhone);
		backButton.setOnClickListener(this);
		// The same check is repeated in onResume.
		if (prefs.getBoolean("topay", false)) {
			backButton.setVisibility(View.INVISIBLE);
		}
		moreView = (TextView) findViewById(R.id.tv_more);
		moreView.setOnClickListener(this);
		voiceSmsTitleLayout = (LinearLayout) findViewById(R.id.ll_yuyin_and_sms_title);
		voiceSmsContentLayout = (LinearLayout) findViewById(R.id.ll_yuyin_and_sms_content);
		beijiaoListView = (ListView) findViewById(R.id.listview_beijiao);
		beijiaoTitle = (TextView) findViewById(R.id.beijiao_title);
		scrollView = (ScrollView) findViewById(R.id.sv_all);
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Dispatches on view id between the back button, the "more" toggle and the confirm button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_backtoChoosePhone:
			this.finish();
			break;
		case R.id.tv_more:
			if (expanded) {
				voiceSmsTitleLayout.setVisibility(View.GONE);
				voiceSmsContentLayout.setVisibility(View.GONE);
			} else {
				voiceSmsTitleLayout.setVisibility(View.VISIBLE);
				voiceSmsContentLayout.setVisibility(View.VISIBLE);
			}
			expanded = !expanded;
			break;
		case R.id.btn_comboChosen:

			// Cleared on every tap, so leftovers from an earlier confirm are never reused.
			selectedId = "";
			comboPrice = 0;
			voicePrice = 0;
			smsPrice = 0;
			/** 如果用户有选择促销或被叫套餐，则只用取其id，价格，而不需要再取通话或者短信了 */
			if (selectedComboList != null && selectedComboList.size() > 0) {
				selectedId = selectedComboList.get(0).getPackageId();
				// Double.parseDouble throws NumberFormatException if the stored price text is not
				// a number.
				comboPrice = Double.parseDouble(selectedComboList.get(0).getPrice()); // 仅有一个

			} else {
				if (selectedVoiceList != null && selectedVoiceList.size() > 0) {
					selectedId = selectedVoiceList.get(0).getPackageId();
					voicePrice = Double.parseDouble(selectedVoiceList.get(0)
							.getPrice()); // 仅有一个
				}
				if (selectedSmsList != null && selectedSmsList.size() > 0) {
					smsSelectedId = selectedSmsList.get(0).getPackageId();
					smsPrice = Double
							.parseDouble(selectedSmsList.get(0).getPrice());
					// Example: voice id "A" and SMS id "B" give "A|B"; with no voice choice the
					// SMS id "B" stands alone.
					if (selectedId != null && !"".equals(selectedId)) {
						selectedId += "|" + smsSelectedId;
					} else {
						selectedId = smsSelectedId;
					}
				}
			}
			double combosum = DebugLog.sum(comboPrice, smsPrice);
			double sum = DebugLog.sum(combosum, voicePrice);
			// String concatenation uses Java's double text, so 15 becomes "15.0", which
			// Float.parseFloat reads back below.
			totalPrice = sum + "";
			Logger2.log(logTag, "支付套餐selectedId=" + selectedId + ",总价格selectedPrice="
					+ totalPrice);
			// With nothing selected, only a toast appears; no preference is written and no screen
			// opens.
			if (selectedId == null || "".equalsIgnoreCase(selectedId)) {
				Toast.makeText(this, "请选择套餐 ", Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(this, RegConfirmOderActivity.class);
				i.putExtra("packageId", selectedId);
				// commit writes synchronously, so the price is stored before the next screen
				// starts.
				prefs.edit()
						.putFloat("comboPrice", Float.parseFloat(totalPrice))
						.commit();
				// A positive total gets a description built from the selections; a zero total
				// stores a fixed free-trial text instead. Example: a promotion priced "0" gives
				// "0.0" and the free-trial text.
				if (Float.parseFloat(totalPrice) > 0) {
					StringBuilder builder = new StringBuilder();
					// At most one side holds data here: a promotion or called package, or else
					// voice and/or SMS, because each list's taps clear the other side.
					if (selectedComboList != null && selectedComboList.size() > 0) {
						builder.append(
								"您选择的促销"
										+ selectedComboList.get(0).getPrice()
										+ "元套餐:\n包括本地通话")
								.append(selectedComboList.get(0)
										.getCallMinutes()).append("分钟\n短信")
								.append(selectedComboList.get(0)
										.getSmsCounts()).append("条\n有效期为")
								.append(selectedComboList.get(0)
										.getEffective()).append("天");
					}
					if (selectedVoiceList != null && selectedVoiceList.size() > 0) {
						builder.append(
								"您选择的语音"
										+ selectedVoiceList.get(0).getPrice()
										+ "元套餐:\n包括本地通话")
								.append(selectedVoiceList.get(0).getCallMinutes())
								.append("分钟\n").append("有效期为")
								.append(selectedVoiceList.get(0).getEffective())
								.append("天");
					}
					if (selectedSmsList != null && selectedSmsList.size() > 0) {
						// builder is never null here. The empty check only decides whether a blank
						// line separates the SMS text from a voice text written before it.
						if (builder == null
								|| "".equalsIgnoreCase(builder.toString())) {
							builder.append(
									"您选择的短信"
											+ selectedSmsList.get(0)
													.getPrice()
											+ "元套餐:\n包括短信")
									.append(selectedSmsList.get(0)
											.getSmsCounts()).append("条\n")
									.append("有效期为")
									.append(selectedSmsList.get(0)
											.getEffective()).append("天");

						} else {
							builder.append("\n\n")
									.append("您选择的短信"
											+ selectedSmsList.get(0)
													.getPrice()
											+ "元套餐:\n包括短信")
									.append(selectedSmsList.get(0)
											.getSmsCounts()).append("条\n")
									.append("有效期为")
									.append(selectedSmsList.get(0)
											.getEffective()).append("天");
						}
					}
					Logger2.log(logTag, "套餐列表：" + builder.toString());
					prefs.edit()
							.putString("combo", builder.toString()).commit();
				} else {
					prefs.edit()
							.putString("combo", "当前为您开通的是免费试用套餐")
							.commit();
				}
				// This activity is not finished, so the back button on the next screen returns
				// here.
				startActivity(i);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * With "topay" set, the back key opens a confirmation dialog and returns true so the default
	 * back handling does not run; every other case goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && prefs.getBoolean("topay", false)) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									// Confirming sends the user to the home screen, finishes every
									// activity tracked by MyApplication, then ends the process
									// with System.exit(0).
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									((MyApplication) getApplication())
											.finishAllActivities();
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancelling only closes the dialog; the screen stays as it
									// was.
									dialog.cancel();
								}
							}).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		// Checked again on each resume so that a "topay" flag written while another screen was on
		// top hides the back button when this one returns.
		if (prefs.getBoolean("topay", false)) {
			backButton.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	/**
	 * Adds one RadioButton per entry to callRadioGroup at index i, with id i, so a checked id
	 * equals the list index. The text is HTML: the price on one line, then minutes and validity
	 * days.
	 */
	public void addCallRadioButtons(ArrayList<TCTypeInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			RadioButton radio_button = (RadioButton) RadioButton.inflate(this,
					R.layout.radiobutton_item, null);
			callRadioGroup.addView(radio_button, i);
			String price = list.get(i).getPrice() + "元";
			StringBuilder builder = new StringBuilder();
			builder.append("通话").append(list.get(i).getCallMinutes())
					.append("分钟").append("<br/>有效期")
					.append(list.get(i).getEffective()).append("天");
			radio_button.setText(Html
					.fromHtml("<font color='#ffcc66' size='18'>" + price
							+ "</font><br><font color='#ffffff'>"
							+ builder.toString() + "</font>"));
			radio_button.setId(i);// 为Radio按钮添加Id，便于查找
			Drawable drawable = getResources().getDrawable(
					R.drawable.zh_select_selector);
			radio_button.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
			// measure(0, 0) uses unspecified size specs, giving the button's natural height; the
			// row is made that height plus 20 pixels, with a 5-pixel bottom margin.
			radio_button.measure(0, 0);
			// 获取定义单选按钮的布局参数
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT,
					radio_button.getMeasuredHeight() + 20);
			params.setMargins(0, 0, 0, 5);
			radio_button.setLayoutParams(params);
		}
		callRadioGroup.invalidate();
	}

	/**
	 * Same layout steps as addCallRadioButtons but fills smsRadioGroup, showing SMS count and
	 * validity, and its price font has no size attribute.
	 */
	public void addSmsRadioButtons(ArrayList<TCTypeInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			RadioButton radio_button = (RadioButton) RadioButton.inflate(this,
					R.layout.radiobutton_item, null);
			smsRadioGroup.addView(radio_button, i);
			String price = list.get(i).getPrice() + "元";
			StringBuilder builder = new StringBuilder();
			builder.append("短信").append(list.get(i).getSmsCounts())
					.append("条").append("<br/>有效期")
					.append(list.get(i).getEffective()).append("天");
			radio_button.setText(Html
					.fromHtml("<font color='#ffcc66'>" + price
							+ "</font><br><font color='#ffffff'>"
							+ builder.toString() + "</font>"));
			radio_button.setId(i);// 为Radio按钮添加Id，便于查找
			Drawable drawable = getResources().getDrawable(
					R.drawable.zh_select_selector);
			radio_button.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
			radio_button.measure(0, 0);
			// 获取定义单选按钮的布局参数
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT,
					radio_button.getMeasuredHeight() + 20);
			params.setMargins(0, 0, 0, 5);
			radio_button.setLayoutParams(params);
		}
		smsRadioGroup.invalidate();
	}

}
