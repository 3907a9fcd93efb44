/*
 * Lets the user choose the province and city for a number during registration. loadCityData
 * fetches the region rows on a WorkExecutor thread, then on the UI thread groups them into
 * provinceNames and cityNames, storing each entry as "name,code". The selected province decides
 * which row of cityNames the city list shows. Tapping a city splits the chosen entries back into
 * names and codes, returns them with result code REQUEST_CODE_CITY and finishes. The refresh
 * button reruns the load, and the back button opens RegChooseVicePhoneActivity.
 */
package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.view.MyListView;
import com.zalvafen.echo.view.adapter.ColorListAdapter;
import com.zalvafen.echo.view.adapter.SubListAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 注册页：选择号码所在地
 */

public class RegChooseCityActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Parallel arrays: provinceNames[k] is "provinceName,provinceCode" and cityNames[k] holds that
	 * province's "cityName,cityCode" strings; both stay empty until a response is parsed.
	 */
	String[][] cityNames = new String[0][0];
	String[] provinceNames = new String[0];

	private ColorListAdapter provinceAdapter;
	private SubListAdapter cityAdapter;
	private MyListView provinceList;
	private MyListView cityList;

	/**
	 * It also looks up both list views, so onCreate must call it before attaching the province
	 * click listener. With no network it only shows a toast and leaves the arrays unchanged.
	 */
	private void loadCityData() {
		provinceList = (MyListView) findViewById(R.id.listView);
		cityList = (MyListView) findViewById(R.id.subListView);

		if (!NetworkUtil.isNetworkAvailable(this)) {
			DialogUtil.showToast(getApplicationContext(), "当前未连接网络",
					Toast.LENGTH_LONG);
		} else {
			WorkExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The request runs off the UI thread, and its response is handed to
					// runOnUiThread because adapters and views may only be changed on the main
					// thread.
					final String response = ApiRequest
							.queryProvinces(RegChooseCityActivity.this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(response)) {
								try {
									// The response goes through CipherUtil.encryptJsonData with a
									// null second argument before parsing. A JSONException at any
									// step falls back to an empty province list with the empty
									// view.
									JSONObject respJson = new JSONObject(
											CipherUtil.encryptJsonData(response,
													null));
									JSONArray data = (JSONArray) respJson
											.get("data");
									// Groups rows by province. For example, rows (P,10,A,1001) and
									// (P,10,B,1002) give key "P,10" mapped to {"A,1001","B,1002"},
									// and a repeated city row collapses because the values are
									// sets.
									Map<String, Set<String>> map = new HashMap<String, Set<String>>();
									for (int i = 0; i < data.length(); i++) {
										JSONObject tmpObj = new JSONObject(data
												.get(i).toString());
										String mapKey = tmpObj.get(
												"provinceName").toString()
												+ ","
												+ tmpObj.get("provinceCode")
														.toString();
										Set<String> setVal;
										if (map.get(mapKey) == null) {
											setVal = new HashSet<String>();
										} else {
											setVal = map.get(mapKey);
										}
										setVal.add(tmpObj.getString("cityName")
												.toString()
												+ ","
												+ tmpObj.get("cityCode")
														.toString());
										map.put(mapKey, setVal);
									}
									// Order follows HashMap and HashSet iteration, not the order
									// of the server rows, and k keeps provinceNames and cityNames
									// aligned.
									provinceNames = new String[map.size()];
									// Each row is replaced below by an array the size of that
									// province's set, so the 15 does not limit how many cities are
									// kept.
									cityNames = new String[map.size()][15];
									int k = 0;
									Iterator iter = map.entrySet().iterator();
									while (iter.hasNext()) {
										Map.Entry entry = (Map.Entry) iter
												.next();
										provinceNames[k] = (String) entry
												.getKey();
										HashSet ss = (HashSet) entry.getValue();
										cityNames[k] = (String[]) ss
												.toArray(new String[0]);
										k++;
									}

									provinceAdapter = new ColorListAdapter(
											getApplicationContext(),
											provinceNames);
									provinceList.setAdapter(provinceAdapter);
									// Selects the first province and shows its cities by default.
									showDefaultCities();
								} catch (JSONException e) {
									e.printStackTrace();
									provinceAdapter = new ColorListAdapter(
											getApplicationContext(),
											new String[0]);
									provinceList.setAdapter(provinceAdapter);
									TextView emptyView = (TextView) findViewById(R.id.empty_view);
									provinceList.setEmptyView(emptyView);
								}
							} else {
								provinceAdapter = new ColorListAdapter(
										getApplicationContext(), new String[0]);
								provinceList.setAdapter(provinceAdapter);
								TextView emptyView = (TextView) findViewById(R.id.empty_view);
								emptyView.setText("获取失败，请重新获取!");
								provinceList.setEmptyView(emptyView);
								DialogUtil.showToast(
										(Context) RegChooseCityActivity.this, "获取失败，请重新获取！",
										Toast.LENGTH_LONG);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Highlights province 0 and binds its cities. The click handler here reads row 0 directly,
	 * which matches the adapter built for position 0.
	 */
	private void showDefaultCities() {
		provinceAdapter.setSelectedIndex(0);
		provinceAdapter.notifyDataSetInvalidated();
		cityAdapter = new SubListAdapter(getApplicationContext(), cityNames, 0);
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent data = new Intent();
				data.putExtra("provinceCode",
						provinceNames[0].split(",")[1].toString());
				data.putExtra("cityCode",
						cityNames[0][pos].split(",")[1].toString());
				data.putExtra("provinceName", provinceNames[0].split(",")[0]);
				data.putExtra("cityName", cityNames[0][pos].split(",")[0]);
				RegChooseCityActivity.this
						.setResult(RegChooseVicePhoneActivity.REQUEST_CODE_CITY,
								data);
				RegChooseCityActivity.this.finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_choose_city);
		bindButtons();
		((MyApplication) getApplication()).addActivity(this);
		loadCityData();

		// Choosing a province rebuilds the city adapter for that row and replaces the city click
		// handler. The final position it captures indexes both arrays.
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				provinceAdapter.setSelectedIndex(position);
				provinceAdapter.notifyDataSetInvalidated();

				cityAdapter = new SubListAdapter(getApplicationContext(),
						cityNames, position);
				cityList.setAdapter(cityAdapter);
				cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						Intent data = new Intent();
						data.putExtra("provinceCode",
								provinceNames[position].split(",")[1]);
						data.putExtra("cityCode",
								cityNames[position][pos].split(",")[1]);
						data.putExtra("provinceName",
								provinceNames[position].split(",")[0]);
						data.putExtra("cityName",
								cityNames[position][pos].split(",")[0]);
						RegChooseCityActivity.this.setResult(
								RegChooseVicePhoneActivity.REQUEST_CODE_CITY,
								data);
						RegChooseCityActivity.this.finish();
					}
				});
			}
		});
	}

	/**
	 * 绑定事件
	 */
	private void bindButtons() {
		((ImageButton) findViewById(R.id.btn_backtoChooseNumber)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_getCity)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Back starts RegChooseVicePhoneActivity as a new activity and then finishes this one.
		case R.id.btn_backtoChooseNumber: // 返回选号
			intent = new Intent(RegChooseCityActivity.this,
					RegChooseVicePhoneActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_getCity:
			// Retry reruns the whole request and rebuilds the arrays and adapters from scratch.
			loadCityData();
			break;
		// Opens RegActivity by explicit package and class name with ACTION_VIEW, keeping this page
		// open underneath.
		case R.id.btn_sure:
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.zalvafen.echo",
					"com.zalvafen.echo.ui.RegActivity");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
