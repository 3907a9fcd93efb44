/*
 * Lets the user pick any number of contact groups and returns them to the calling activity.
 * onCreate loads the groups behind a fixed "未分组" entry, binds them to a GroupSelectAdapter and
 * sizes the ListView to its rows. onResume then preselects the rows whose ids arrive in the
 * comma-separated "groupId" extra. The adapter keeps selection by row position, so
 * findGroupPosition maps ids to positions and the save button maps positions back to GroupBean
 * objects. New groups can be inserted from a dialog, after which the list is reloaded and resized.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.view.adapter.GroupSelectAdapter;
import com.zalvafen.echo.view.display.ScreenMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//选择分组
public class ChoosefenzuActivity extends Activity {
	private static final String logTag = ChoosefenzuActivity.class.getName();
	private ListView listView;
	/**
	 * Group list loaded in onCreate; findGroupPosition searches this list, so its indexes match
	 * the adapter's rows only while the adapter still holds this same data.
	 */
	private ArrayList<GroupBean> groups;
	private GroupSelectAdapter groupAdapter;
	private ImageButton saveButton;
	/**
	 * Only showAddGroupPopup assigns this; a popup that is still showing is dismissed before a new
	 * one is made, so two popups never stack.
	 */
	private PopupWindow popupWindow;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_choose_fenzu);

		titleView = (TextView) findViewById(R.id.topbar_title_choosefenzu);
		
		saveButton = (ImageButton) findViewById(R.id.btn_save);
		listView = (ListView) findViewById(R.id.listView);
		groups = loadGroups();
		groupAdapter = new GroupSelectAdapter(getApplicationContext(), groups);
		listView.setAdapter(groupAdapter);
		// fixListViewHeight returns early when the list has no adapter, so it has to run after
		// setAdapter.
		fixListViewHeight(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long arg3) {
				// toggleSelection takes a list of positions, so the single tapped position is
				// wrapped in a one-element list.
				List<Integer> datalist = new ArrayList<Integer>();
				datalist.add(position);
				groupAdapter.toggleSelection(datalist);
				groupAdapter.notifyDataSetChanged();
			}

		});
		findViewById(R.id.btn_add2newgroup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAddGroupDialog();
			}
		});
		
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back_choosefenzu);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ChoosefenzuActivity.this.finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				List<Integer> selectIds = groupAdapter.getSelectedIds();
				List<GroupBean> selectedItems = new ArrayList<GroupBean>();
				// getSelectedIds holds row positions; sorting them returns the groups in list
				// order, e.g. rows picked as 3 then 0 come back as positions 0, 3.
				Integer[] ids = selectIds
						.toArray(new Integer[selectIds.size()]);
				Arrays.sort(ids);
				for (int i = 0; i < selectIds.size(); i++) {
					int pos = ids[i];
					selectedItems.add((GroupBean) groupAdapter.getItem(pos));
				}
				// The cast selects the Serializable overload of putExtra, since ArrayList is
				// Serializable and List is not.
				intent.putExtra("groupBean", (ArrayList<GroupBean>) selectedItems);
				// groupRequestCode is passed as the result code, so the caller has to compare the
				// result code with that constant rather than RESULT_OK.
				ChoosefenzuActivity.this.setResult(
						ContactNewAddContactActivity.groupRequestCode, intent);
				ChoosefenzuActivity.this.finish();
			}
		});
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
	}

	// 根据分组id找分组的位置
	public int findGroupPosition(String groupId) {
		// Compares each group's id, turned into text, with the given id ignoring case; the
		// placeholder id -1 matches "-1" at position 0. The -2 returned when nothing matches is a
		// value no row position can take.
		for (int i = 0; i < groups.size(); i++) {
			if ((groups.get(i).getGroupId() + "").equalsIgnoreCase(groupId)) {
				return i;
			}
		}
		return -2;

	}


	@Override
	protected void onResume() {
		super.onResume();
		String groupId = "";
		if (getIntent() != null) {
			groupId = getIntent().getStringExtra("groupId");
		}
		if (!TextUtils.isEmpty(groupId)) {
			// Each comma-separated id becomes a row position and ids with no matching group are
			// dropped, e.g. "-1,7" gives position 0 plus the row of group 7.
			String[] groupIdArray = groupId.split(",");
			List<Integer> list = new ArrayList<Integer>();
			if (groupIdArray != null && groupIdArray.length > 0) {
				for (int i = 0; i < groupIdArray.length; i++) {
					int pos = findGroupPosition(groupIdArray[i]);
					if (pos != -2) {
						list.add(Integer.valueOf(pos));
					}
				}
			}
			for (int i = 0; i < list.size(); i++) {
				Logger2.debug(logTag, "----------:" + list.get(i));
			}
			// The extra is removed once applied, so later resumes do not toggle the rows again.
			groupAdapter.toggleSelection(list);
			getIntent().removeExtra("groupId");
		}
	}

	// 添加到新分组弹框
	public void showAddGroupPopup() {
		// Popup form of the add-group input. On a successful insert it builds a fresh adapter from
		// reloaded groups, so rows selected before are not carried over.
		final View view = View.inflate(this, R.layout.addgroup, null);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// 添加群组弹框
		popupWindow = new PopupWindow(view, ScreenMetrics.screenWidth * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background drawable is needed for setOutsideTouchable to let outside touches
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(titleView, Gravity.CENTER, 0, 0);
		TextView textView = (TextView) view.findViewById(R.id.tv_groupcontrol);
		textView.setText("添加到新分组");

		view.findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击确定时
						EditText et_groupname = (EditText) view
								.findViewById(R.id.et_groupname);
						// Input that is empty or only whitespace is rejected and the popup stays
						// open so the name can be corrected.
						if (TextUtils.isEmpty(et_groupname.getText())
								|| "".equals(et_groupname.getText().toString().trim())) {
							DialogUtil.showToast(ChoosefenzuActivity.this, "名称不能为空", 1);
						} else {
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							ContentValues cValues = new ContentValues();
							cValues.put("title", et_groupname.getText()
									.toString().trim());
							// Only the title column is inserted; a null Uri means no row was
							// created, and then nothing else happens here.
							Uri groupUri = getContentResolver().insert(
									EchoDatabaseContract.GroupColumns.contentUri, cValues);
							if (groupUri != null) {
								DialogUtil.showToast(ChoosefenzuActivity.this, "群组创建成功!", 1);
								Logger2.debug(logTag, "新建成功");
								groupAdapter = new GroupSelectAdapter(
										getApplicationContext(), loadGroups());
								listView.setAdapter(groupAdapter);
								fixListViewHeight(listView);
							}
						}
					}
				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
	}
	public void showAddGroupDialog(){
		// The dialog is shown before its window is configured, then the window content is replaced
		// with the addgroup layout. The fields are looked up on the window, so the listeners
		// attach to the views actually displayed.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(LayoutInflater.from(this).inflate(R.layout.addgroup, null));
		dialog.show();
		Window window = dialog.getWindow();
		// Width is four fifths of the screen, e.g. 864 px on a 1080 px wide screen.
		window.setLayout(ScreenMetrics.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.addgroup);
		final EditText nameText = (EditText) window.findViewById(R.id.et_groupname);
		Button addButton = (Button) window.findViewById(R.id.btn_sure);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(nameText.getText()) || "".equals(nameText.getText().toString().trim())){
					DialogUtil.showToast(ChoosefenzuActivity.this, "名称不能为空", 1);
				}else{
					ContentValues cValues = new ContentValues();
					cValues.put("title",
							nameText.getText()
									.toString().trim());
					Uri groupUri = getContentResolver().insert(
							EchoDatabaseContract.GroupColumns.contentUri, cValues);
					if (groupUri != null) {
						DialogUtil.showToast(ChoosefenzuActivity.this, "群组创建成功!", 1);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Logger2.debug(logTag, "新建成功");
						ArrayList<GroupBean> list = loadGroups();
						ArrayList<Integer> ids = new ArrayList<Integer>();
						// Rows come back sorted by pinyin, so the new group can sit at any
						// position. Its row is found by comparing ids with the Uri's last path
						// segment, e.g. ".../12" gives "12". The last row is only a fallback when
						// no id matches.
						int newPos = list.size() - 1;
						String newId = groupUri.getLastPathSegment();
						for (int i = 0; i < list.size(); i++) {
							if ((list.get(i).getGroupId() + "").equals(newId)) {
								newPos = i;
								break;
							}
						}
						ids.add(newPos);
						// The reloaded list and the new group's position go to the existing
						// adapter together, then the height is recomputed for the new row count.
						groupAdapter.updateData(list, ids);
						fixListViewHeight(listView);
					}else{
						DialogUtil.showToast(ChoosefenzuActivity.this, "群组创建失败!", 1);
						
					}
				}
			}
		});
		Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Position 0 is always the placeholder group with id -1, and provider rows follow in ascending
	 * pinyin order. Rows with a null or empty title are skipped, and each call returns a new list.
	 */
	public ArrayList<GroupBean> loadGroups() {
		ArrayList<GroupBean> list = new ArrayList<GroupBean>();
		GroupBean group = new GroupBean();
		group.setGroupId(-1);
		group.setName("未分组");
		list.add(group);
		Cursor cursor = null;
		String[] strings = new String[] { "_id", "title" };
		cursor = getContentResolver().query(EchoDatabaseContract.GroupColumns.contentUri, strings,
				null, null, "pinyin asc");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (null != cursor.getString(cursor.getColumnIndex("title"))
					&& !"".equals(cursor.getString(cursor.getColumnIndex("title")))) {
				group = new GroupBean();
				group.setGroupId(cursor.getInt(cursor.getColumnIndex("_id")));
				group.setName(cursor.getString(cursor.getColumnIndex("title")));
				list.add(group);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Sets the list's layout height from its measured rows instead of letting the list size
	 * itself.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			// listAdapter.getCount()返回数据项的数目

			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项View 的宽高

			listViewItem.measure(0, 0);
			// 统计子项的总高度，不超过屏幕高度的5/8后不再累加
			if(totalHeight < ScreenMetrics.screenHeight*5/8){
				totalHeight += listViewItem.getMeasuredHeight();
			}

		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// A divider is added for every gap between rows, including rows left out of the sum above:
		// 12 rows with 2 px dividers add 22 px, giving 1102 in the example above.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符占用的高度

		listView.setLayoutParams(params);

	}
}
