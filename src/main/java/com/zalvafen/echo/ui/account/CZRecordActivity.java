/*
 * Shows the locally stored recharge history grouped under month headers, and asks the shared
 * EchoRequestManager to sync it with the server. Records are read from the provider on a
 * WorkExecutor thread and passed to the main-thread handler as message 2000, which rebuilds the
 * list views; the sync success message 1066 runs that read again. initViews must run first,
 * because it sets the context, the inflater and the service's result handler that loadRecords and
 * the sync depend on.
 */
package com.zalvafen.echo.ui.account;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract.CzRecordColumns;
import com.zalvafen.echo.ui.account.utils.DateUtils;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值记录类
 * 
 */
public class CZRecordActivity extends Activity implements View.OnClickListener {
	// 充值时间的Key值
	private static final String CONTENT_TIME_KEY = "content_time";
	private ImageButton backButton;
	/**
	 * Last list received by the handler; each map holds content, date (month header text), money
	 * and content_time.
	 */
	private ArrayList<HashMap<String, String>> records;
	private LinearLayout recordsContainer;
	private LayoutInflater inflater;
	private EchoRequestManager service;
	private MyApplication app;
	private Context context;
	private PreferenceStore settings;
	/**
	 * Local message code, posted only by loadRecords, so it is kept apart from the service's
	 * codes.
	 */
	protected static final int REFRESH_RECORDS_WHAT = 2000;
	private final String pageName = "ChongZhiRecordsPage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czrecord_view);
		initViews();
		// Local rows are shown before the server sync finishes.
		loadRecords();
		// 加载同步
		service.syncCzRecords();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1005:
				// Messages 1005 and 1008 show toasts only when a viceNumber is stored.
				if (!TextUtils.isEmpty(settings.getString("viceNumber", new String[] { "" }))) {
					DialogUtil.showToast(context, msg.obj.toString(), Toast.LENGTH_SHORT);
				}
				break;
			case 1008:
				if (!TextUtils.isEmpty(settings.getString("viceNumber", new String[] { "" }))) {
					DialogUtil.showToast(context, "正在刷新充值记录...", Toast.LENGTH_SHORT);
				}
				break;
			case 1066:
				DialogUtil.showToast(context, "充值记录更新成功！", Toast.LENGTH_SHORT);
				loadRecords();
				break;
			case 1075:
				DialogUtil.showToast(context, "充值记录碰到异常！", Toast.LENGTH_SHORT);
				break;
			case REFRESH_RECORDS_WHAT:
				// The cast holds because only loadRecords posts this code, and it always sends an
				// ArrayList of maps.
				records = (ArrayList<HashMap<String, String>>) msg.obj;
				recordsContainer = (LinearLayout) findViewById(R.id.scroll_ll);
				// Cleared before rebuilding so that repeated refreshes do not stack duplicate
				// rows.
				recordsContainer.removeAllViews();
				if (records != null && records.size() > 0) {
					String tmpDate = "";
					for (int i = 0; i < records.size(); i++) {
						// A header is added whenever the month differs from the previous row, and
						// the query gives no sort order, so only adjacent rows share a header.
						// Example: months A, A, B, A produce headers A, B, A.
						if (i == 0 || !tmpDate.equals(records.get(i).get("date"))) {
							tmpDate = records.get(i).get("date");
							TextView dateView = createDateHeader(records.get(i).get("date"));
							recordsContainer.addView(dateView);
						}
						LinearLayout recordLl = createRecordRow(records.get(i).get("content"),
								records.get(i).get(CONTENT_TIME_KEY));
						recordsContainer.addView(recordLl);
					}
					recordsContainer.invalidate();
				}
				break;
			}
		}
	};

	public void initViews() {
		app = (MyApplication) this.getApplication();
		app.addActivity(this);
		service = app.getSyncManager();
		service.setResultHandler(handler);
		settings = new PreferenceStore(this);
		context = this;
		inflater = LayoutInflater.from(context);
		backButton = (ImageButton) findViewById(R.id.cz_arrow);
		backButton.setOnClickListener(this);
	}

	public void loadRecords() {
		// 查询数据库
		WorkExecutor.getInstance().execute(new Runnable() {
			public void run() {
				// The list is built on the worker thread and handed to the main thread with
				// REFRESH_RECORDS_WHAT. An empty result posts nothing, so the views already shown
				// stay.
				ArrayList<HashMap<String, String>> result = queryRecords();
				if (result != null && result.size() > 0) {
					handler.obtainMessage(REFRESH_RECORDS_WHAT, result).sendToTarget();
				}
			}
		});
	}

	/**
	 * 查询数据库
	 */
	private ArrayList<HashMap<String, String>> queryRecords() {
		ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String, String>>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(CzRecordColumns.contentUri, null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", c.getString(c.getColumnIndex("content")));
					// The same date column feeds both the month header and the short time shown on
					// each row.
					map.put("date", DateUtils.formatYearMonth(c.getString(c.getColumnIndex("date"))));
					map.put("money", c.getString(c.getColumnIndex("money")));
					map.put(CONTENT_TIME_KEY,
							DateUtils.formatShortRecharge(c.getString(c.getColumnIndex("date"))));
					tmpList.add(map);
				}
			}
		} finally {
			if (c != null) {
				// Closed in finally so that an exception while reading does not leave the cursor
				// open.
				c.close();
			}
		}
		return tmpList;
	}

	/**
	 * 生成每个充值记录
	 */
	private LinearLayout createRecordRow(String content, String time) {
		// 从xml中获取
		LinearLayout recordLl = (LinearLayout) inflater.inflate(R.layout.zc_item, null);
		TextView contentView = (TextView) recordLl.findViewById(R.id.cz_money);
		// Entries starting with 优惠 or 奖励 are drawn in a different, opaque text color.
		if (content.startsWith("优惠") || content.startsWith("奖励")) {
			contentView.setTextColor(0xFFFFCC66);
		}
		TextView timeView = (TextView) recordLl.findViewById(R.id.cz_date);
		// The two leading spaces indent the text within the row.
		contentView.setText("  " + content);
		// time, 短时间格式
		timeView.setText("  " + time);
		recordLl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		return recordLl;
	}

	/**
	 * 生成日期区域
	 */
	private TextView createDateHeader(String date) {
		TextView dateView = new TextView(context);
		dateView.setText(date);
		dateView.setBackgroundResource(R.drawable.cz_data);
		dateView.setTextColor(0xFFFFFFFF);
		dateView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		return dateView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cz_arrow:
			this.finish();
			break;
		}
	}

}
