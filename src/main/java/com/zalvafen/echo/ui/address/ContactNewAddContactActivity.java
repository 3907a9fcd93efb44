/*
 * Provides a screen for creating or editing one contact: a name, a main number, up to six extra
 * numbers, group membership and a face image. When the intent carries a "contactbean" extra, the
 * fields are filled from that contact and the delete button is shown. Otherwise the screen starts
 * empty, optionally prefilled from a "newnumber" extra, with one of three built-in icons picked at
 * random. Gallery, camera and group-picker results all return through onActivityResult, which sets
 * photoPath and groupIds. Save then reads those fields into one ContentValues row and inserts or
 * updates it through the contact content URI.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.util.ContactIdGenerator;
import com.zalvafen.echo.util.BitmapUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.LegacyPinyin;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PinyinHelper;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.view.adapter.PhoneNumberAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ContactNewAddContactActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = ContactNewAddContactActivity.class
			.getName();
	private ImageView faceImage;
	private TextView groupText, nameText, phoneText;
	/**
	 * Holds the contact being edited, or stays a fresh empty bean for a new one; save checks for
	 * contact id 0 with an empty name to choose insert over update.
	 */
	private ContactBean conbean = new ContactBean();
	/**
	 * Comma-separated group ids, or "-1" for none; comes from the bean or the group picker and is
	 * saved as the groupid column.
	 */
	private String groupIds;
	/**
	 * Request code for the group picker; onActivityResult matches it to read the selected groups.
	 */
	public static int groupRequestCode = 111;;
	private ImageButton saveButton;

	/**
	 * Distinct request codes that let onActivityResult tell camera results from gallery results.
	 */
	private static final int CAMERA_REQUEST_CODE = 0x441;
	private static final int PICK_IMAGE_REQUEST_CODE = 0x442;
	private View deleteButton;
	/**
	 * File path of the picked or captured image. When it is non-empty at save it becomes imgpath,
	 * and it survives activity recreation under the "absPath" key.
	 */
	private String photoPath;
	private BufferedOutputStream photoOutputStream = null;
	private String photoDir = Environment.getExternalStorageDirectory()
			.toString() + "/DCIM/Camera/echo";
	/**
	 * Holds 1, 2 or 3 for a new contact and is saved as imgpath when no photo was chosen;
	 * initViews maps these same digits back to the built-in drawables.
	 */
	private int randomIconIndex;
	public ListView morePhonesList;
	/**
	 * Its phones list mirrors the extra-number rows, and position i is saved to column data(i+1).
	 */
	private PhoneNumberAdapter phoneAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_addnew_page);
		initViews();
		// Pans the window when the keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		((MyApplication) getApplication()).addActivity(this);
		// Result code 1008 is set at creation and again in onStop, so the caller receives it
		// however the screen closes.
		setResult(1008, null);
	}

	private void initViews() {
		faceImage = (ImageView) findViewById(R.id.img_face);
		faceImage.setOnClickListener(this);
		groupText = (TextView) findViewById(R.id.tv_contact_group);
		nameText = (TextView) findViewById(R.id.tv_name);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		deleteButton = findViewById(R.id.btn_del);
		morePhonesList = (ListView) findViewById(R.id.lv_morephones);
		findViewById(R.id.rl_choosefenzu).setOnClickListener(this);
		findViewById(R.id.btn_addanonter).setOnClickListener(this);
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		saveButton = (ImageButton) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		ArrayList<String> numbersList = null;
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().get("contactbean") != null) {
			conbean = (ContactBean) getIntent().getExtras().get("contactbean");
			String phoneIconPath = conbean.getPhotoPath();
			if (!TextUtils.isEmpty(phoneIconPath)) {
				// The stored imgpath values "1", "2" and "3" name the built-in icons. Any other
				// value is treated as a file path, decoded at 100 by 100 and shaped by
				// toFaceBitmap; if decoding returns null, the layout's default image stays.
				if("1".equals(phoneIconPath)){
					faceImage.setImageResource(R.drawable.img_tx1);
				}
				else if("2".equals(phoneIconPath)){
					faceImage.setImageResource(R.drawable.img_tx2);
				}else if("3".equals(phoneIconPath)){
					faceImage.setImageResource(R.drawable.img_tx3);
				}
				else{
					Bitmap faceIcon = BitmapUtil.decodeBitmap(phoneIconPath,
							100, 100);
					if (faceIcon != null) {
						faceImage.setImageBitmap(BitmapUtil
								.toFaceBitmap(faceIcon));
					}
				}
			}

			// String.valueOf means groupIds is never null on this branch.
			groupIds = new StringBuilder(String.valueOf(conbean.getGroupId()))
					.toString();
			nameText.setText(conbean.getDisplayName());
			// trim() requires the bean to carry a non-null phone number.
			phoneText.setText(conbean.getPhoneNum().trim());
			if (TextUtils.isEmpty(groupIds) && !"-1".equals(groupIds)) {
				deleteButton.setVisibility(View.INVISIBLE);
			} else {
				String groupName = loadGroupNames(groupIds);
				groupText.setText(groupName);
				deleteButton.setVisibility(View.VISIBLE);
			}
			// Extra numbers are copied element by element into a new list, so the adapter receives
			// this list rather than the bean's own.
			numbersList = new ArrayList<String>();
			if(conbean.getMorenumbers() != null){
				for (int i = 0; i < conbean.getMorenumbers().size(); i++) {
					numbersList.add(conbean.getMorenumbers().get(i));
				}
			}
			if (numbersList == null)
				numbersList = new ArrayList<String>();
		} else {
			String newContactsPhone = getIntent().getStringExtra("newnumber");
			if (!TextUtils.isEmpty(newContactsPhone)) {
				conbean.setPhoneNum(newContactsPhone);
				phoneText.setText(newContactsPhone);
			}
			Random random = new Random();
			// nextInt(3) + 1 yields 1, 2 or 3, so one of the three cases below always applies.
			randomIconIndex = random.nextInt(3) + 1;
			Logger2.debug(TAG, "random=" + randomIconIndex);
			numbersList = new ArrayList<String>();
			switch (randomIconIndex) {
			case 1:
				faceImage.setImageResource(R.drawable.img_tx1);
				break;
			case 2:
				faceImage.setImageResource(R.drawable.img_tx2);
				break;
			case 3:
				faceImage.setImageResource(R.drawable.img_tx3);
				break;
			default:
				break;
			}
			
		}
		phoneAdapter = new PhoneNumberAdapter(ContactNewAddContactActivity.this,numbersList);
		morePhonesList.setAdapter(phoneAdapter);
		DebugLog.fixListViewHeight(morePhonesList);
	}
	

	/**
	 * 加载分组
	 */
	public String loadGroupNames(String dbid) {
		// Returns this default label unchanged for null, empty or "-1" input, or when no id
		// matches a row with a title. Each id from the split is queried on its own, and titles are
		// joined with commas. For example, "3,5," splits into "3" and "5", because String.split
		// drops the trailing empty string, giving labels such as "Family,Work".
		String name = "未分组";
		if (dbid != null && !"".equalsIgnoreCase(dbid)
				&& !"-1".equalsIgnoreCase(dbid)) {
			String[] ids = dbid.split(",");
			if (ids != null && ids.length > 0) {
				String groupname = "";
				String projection[] = { "_id", "title" };
				for (int i = 0; i < ids.length; i++) {
					Cursor groupCursor = getContentResolver().query(
							EchoDatabaseContract.GroupColumns.contentUri,
							projection, "_id" + " = " + ids[i], null, null);
					// On an empty cursor moveToFirst leaves it after the last row, so the loop
					// body is skipped.
					groupCursor.moveToFirst();
					while (!groupCursor.isAfterLast()) {
						if (groupCursor
								.getString(groupCursor
										.getColumnIndex("title")) != null
								&& !"".equals(groupCursor
										.getString(groupCursor
												.getColumnIndex("title")))) {
							// A row with an empty title is skipped.
							groupname = groupCursor
									.getString(groupCursor
											.getColumnIndex("title"));

							// The first title replaces the default label; each later title is
							// appended after a comma.
							if (name.equals("未分组")) {
								name = groupname;
							} else {
								name = name + "," + groupname;
							}
						}
						groupCursor.moveToNext();
					}
					groupCursor.close();
				}
			}
		}
		return name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_save:
			// Saving requires both a name and a main number; otherwise only the toast below is
			// shown.
			if (!(TextUtils.isEmpty(nameText.getText())||TextUtils.isEmpty(phoneText.getText()))) {
				// Disabled to block repeated saves; the background task below re-enables it about
				// one second later, whatever the outcome.
				saveButton.setEnabled(false);
				ContentValues values = new ContentValues();
				String name = nameText.getText().toString();
				PreferenceStore mPreferenceStore = new PreferenceStore(this);

				String viceNumber = mPreferenceStore.getString("viceNumber", new String[] { "" });
				values.put("vicenumber", viceNumber);
				values.put("name", name);

				String simpleSpell[] = null;
				// The name column already holds the original text, so this replacement affects
				// only the spell columns computed below.
				name = name.replace("翟", "宅");
				if (name != null) {
					// The SDK level selects the spelling helper. Indexes 0 to 4 of the returned
					// array fill the five spell columns, and index 0 also supplies firstletter
					// (its first character, lowercased) and later firstalpha (uppercased), so it
					// must be non-empty.
					if (DebugLog.sdkVersion >= 14) {
						simpleSpell = PinyinHelper.getSpellArray(name);
					} else {
						simpleSpell = LegacyPinyin.getSpellArray(name);
					}
					values.put("fullspell", simpleSpell[0].toLowerCase());
					values.put("firstspell", simpleSpell[1].toLowerCase());
					values.put("tempfullSpell", simpleSpell[2].toLowerCase());
					values.put("fullspellnumber", simpleSpell[3]);
					values.put("firstnumber", simpleSpell[4]);
					values.put("firstletter", simpleSpell[0].toLowerCase()
							.substring(0, 1));
				}

				// A new id string is generated on every save but kept only on insert; the update
				// branch removes it.
				String contactIds = ContactIdGenerator.generate();
				values.put("cotactids", contactIds);
				String phoneNumber = phoneText.getText().toString().trim();
				values.put("data", phoneNumber);

				// Extra numbers are read from the row views, and trimmed text is written back into
				// phones. Row i goes to column data(i+1), and the columns after the last row up to
				// data6 are cleared: with two rows, data1 and data2 are filled and data3 to data6
				// are set to "".
				int cnt=phoneAdapter.getCount();
				for(int i=0;i<cnt;i++){
					TextView itemT=(TextView) morePhonesList.getChildAt(i).findViewById(R.id.tv_phonenumber);
					// Blank rows store an empty string, so a cleared extra number does not
					// remain in the stored row.
					if(!TextUtils.isEmpty(itemT.getText())&& !TextUtils.isEmpty(itemT.getText().toString().trim())){
						phoneAdapter.phones.set(i, itemT.getText().toString().trim());
						values.put("data"+(i+1), itemT.getText().toString().trim());
					} else {
						values.put("data"+(i+1), "");
					}
				}
				for(int i=cnt+1;i<=6;i++){
					values.put("data"+i, "");
				}
				values.put("firstalpha", simpleSpell[0].toUpperCase());

				// An empty group selection is stored as "-1".
				if (!TextUtils.isEmpty(groupIds)) {
					values.put("groupid", groupIds);
				} else {
					values.put("groupid", "-1");
				}
				int id = conbean.getContactId();
				String oldPhone = conbean.getPhoneNum();
				String oldName = conbean.getDisplayName();
				// Insert is chosen only when the bean has id 0 and no name, meaning the screen
				// opened without a contact. imgpath is then the chosen photo path or the random
				// icon digit.
				if (id == 0 && TextUtils.isEmpty(oldName)) {
					// 再次进入 id名字一定不为空
					if(!TextUtils.isEmpty(photoPath)){
						values.put("imgpath",photoPath);
					}else{
						values.put("imgpath",String.valueOf(randomIconIndex));
					}
					
					Uri uri = getContentResolver().insert(
							EchoDatabaseContract.ContactColumns.contentUri,
							values);
					// A null URI leaves the screen open with no message.
					if (uri != null) {
						DialogUtil
								.showToast(getApplicationContext(), "联系人新建成功!",
										1);
						finish();
					}
				} else {
					values.remove("cotactids"); // an edited contact keeps its ids
					if(!TextUtils.isEmpty(photoPath)){
						values.put("imgpath",photoPath);
					}else{
						values.put("imgpath",conbean.getPhotoPath());
					}
					int temp = 0;
					// Without an old name the row is matched by _id. Otherwise every row is
					// updated whose name equals the old name and whose data through data6 columns
					// hold the old phone, so more than one row can change.
					if (TextUtils.isEmpty(oldName)) {
						temp = getContentResolver()
								.update(EchoDatabaseContract.ContactColumns.contentUri,
										values, "_id = " + id, null);
					} else {
						temp = getContentResolver()
								.update(EchoDatabaseContract.ContactColumns.contentUri,
										values,
										"name = ? and (data = ?  or data1 = ?  or data2 = ?  or data3 = ?  or data4 = ?  or data5 = ?  or data6 = ?  )",
										new String[] { oldName, oldPhone,
												oldPhone, oldPhone, oldPhone,
												oldPhone, oldPhone, oldPhone });

					}
					// A count of zero keeps the screen open with no message.
					if (temp > 0) {
						DialogUtil
								.showToast(getApplicationContext(), "联系人修改成功!",
										1);
						finish();
					}
				}
				// Sleeps on a worker thread, then posts back to the UI thread, since views may be
				// touched only there; this also runs after finish().
				WorkExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(1000);
						ContactNewAddContactActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								saveButton.setEnabled(true);
							}
						});

					}
				});
			}else{
				DialogUtil
				.showToast(getApplicationContext(), "姓名和号码不能为空!",
						1);
			}
			break;
		case R.id.img_face:
			showPhotoSourceDialog();
			break;
		case R.id.btn_addanonter:
			// Up to six extra rows are allowed. Before the list is refreshed, each existing row's
			// typed text is copied into phones so that notifyDataSetChanged does not lose it. The
			// new row holds a single space, which save treats as blank after trimming.
			int curCount=phoneAdapter.getCount();
			if(curCount<6){
				phoneAdapter.phones.add(curCount," ");
				for(int i=0;i<phoneAdapter.phones.size()-1;i++){
					EditText tx=(EditText) morePhonesList.getChildAt(i).findViewById(R.id.tv_phonenumber);
					String num=tx.getText().toString();
					phoneAdapter.phones.set(i, num);
				}
				phoneAdapter.notifyDataSetChanged();
				DebugLog.fixListViewHeight(morePhonesList);
			}
			else
				DialogUtil
				.showToast(getApplicationContext(), "最多添加7条记录。",
						1);
			break;
		case R.id.rl_choosefenzu:
			Intent intent = new Intent(getApplicationContext(),
					ChoosefenzuActivity.class);
			// The current selection is passed to the picker as "groupId".
			intent.putExtra("groupId", groupIds);
			startActivityForResult(intent, groupRequestCode);
			break;

		case R.id.btn_del:
			confirmDelete(conbean);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture clears photoPath, so neither the preview nor save uses the file name
		// prepared in startCamera.
		if (requestCode == CAMERA_REQUEST_CODE) {
			if (resultCode != RESULT_OK) {
				photoPath = null;
			}
			// Shows the decoded preview. On a new thread, the same decoded bitmap is then
			// compressed as JPEG at quality 80 over the file at photoPath. If the bitmap is null,
			// compress throws and the catch prints the error.
			if (!TextUtils.isEmpty(photoPath)) {
				Bitmap bitmap = BitmapUtil.decodeBitmap(photoPath,
						100, 100);
				if (bitmap != null) {
					faceImage.setImageBitmap(BitmapUtil.toFaceBitmap(bitmap));
				}
				try {
					File folderFile = new File(photoDir);
					if (!folderFile.exists()) {
						folderFile.mkdirs();
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								photoOutputStream = new BufferedOutputStream(
										new FileOutputStream(photoPath));
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
										photoOutputStream);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (photoOutputStream != null) {
										photoOutputStream.flush();
										photoOutputStream.close();
									}
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}

						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (data != null && requestCode == PICK_IMAGE_REQUEST_CODE) {
			// Resolves the picked content URI to a file path through the MediaStore DATA column;
			// that path becomes photoPath for the preview and for save.
			Uri selectedImageUri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImageUri,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			photoPath = cursor.getString(columnIndex);
			cursor.close();
			if (photoPath != null && !"".equalsIgnoreCase(photoPath)) {
				Bitmap bitmap = BitmapUtil.decodeBitmap(photoPath,
						100, 100);
				if (bitmap != null) {
					faceImage.setImageBitmap(BitmapUtil.toFaceBitmap(bitmap));
				}
			}
		}

		else if (requestCode == groupRequestCode) {
			// Null data leaves the groups unchanged. Otherwise ids and names are joined with
			// commas in selection order: picking 3 "Family" and 5 "Work" gives groupId "3,5," and
			// the label "Family,Work". An empty selection sets "-1" with an empty label.
			if (data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<GroupBean> mlstSelectedGroup = (ArrayList<GroupBean>) data
						.getSerializableExtra("groupBean");
				String groupname = "";
				String groupId = "";
				if (mlstSelectedGroup != null && mlstSelectedGroup.size() > 0) {
					for (GroupBean bean : mlstSelectedGroup) {
						String id = new StringBuilder(String.valueOf(bean
								.getGroupId())).toString();
						String temp = bean.getName();
						if (!"".equalsIgnoreCase(groupId)) {
							id = groupId + "," + id;
						}
						if (!"".equalsIgnoreCase(groupname)) {
							temp = groupname + "," + temp;
						}
						groupId = id;
						groupname = temp;
					}
					if (!"-1".equalsIgnoreCase(groupId)
							&& !"".equalsIgnoreCase(groupId)
							&& !groupId.endsWith(",")) {
						// A trailing comma is added to every non-empty id list except exactly
						// "-1".
						groupId = groupId + ",";
					}
					// An empty id string keeps the previous groupIds, though the label below is
					// still replaced.
					if (groupId != null && !"".equalsIgnoreCase(groupId)) {
						groupIds = groupId;
					}
				} else {
					groupIds = "-1";
				}
				groupText.setText(groupname);
			}
		}
	}

	@Override
	protected void onStop() {
		// Re-applies the same result code when the screen stops.
		setResult(1008, null);
		super.onStop();
	}

	/**
	 * 确认对话框
	 */
	private void confirmDelete(final ContactBean bean) {

		// Deletes by _id once the user confirms. On success, the bean is removed from the
		// application's contact list and its contactids from the stored "contactids" list, and the
		// screen finishes. If zero rows are deleted, a toast is shown and the screen stays open.
		new AlertDialog.Builder(ContactNewAddContactActivity.this)
				.setIcon(android.R.drawable.ic_delete)
				.setTitle("是否删除此联系人")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除数据库
								int id = getContentResolver()
										.delete(EchoDatabaseContract.ContactColumns.contentUri,
												"_id" + " = "
														+ bean.getContactId(),
												null);
								if (id == 0) {
									DialogUtil
											.showToast(
													getApplicationContext(),
													"删除失败 ",
													1);
									return;
								} else {
									DialogUtil
											.showToast(
													getApplicationContext(),
													"该联系人已经被删除. ",
													1);
									MyApplication.getInstance()
											.getContacts().remove(bean);
									ArrayList<String> temps = PrefsStore
											.getInstance()
											.loadList(
													ContactNewAddContactActivity.this,
													"contactids");
									if (temps.contains(bean.getContactids())) {
										temps.remove(bean.getContactids());
										PrefsStore
												.getInstance()
												.saveList(
														ContactNewAddContactActivity.this,
														"contactids", temps);
									}
									finish();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	public void startCamera() {
		// Creates the output folder if needed and names the file from the current time in the
		// pattern yyyyMMdd_hhmmss. photoPath is set before launch because the camera writes to
		// that path, and onActivityResult reads it afterwards; onSaveInstanceState keeps it if the
		// activity is recreated meanwhile.
		File folderFile = new File(photoDir);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String photoName = DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".jpg";
		photoPath = folderFile + "/" + photoName;
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the path saved under "absPath" and redraws the face preview from that file.
		photoPath = savedInstanceState.getString("absPath");
		if (!TextUtils.isEmpty(photoPath)) {
			Bitmap bitmap = BitmapUtil.decodeBitmap(photoPath,
					100, 100);
			faceImage.setImageBitmap(BitmapUtil.toFaceBitmap(bitmap));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The path is stored only when non-empty, so restore reads null otherwise.
		if (!TextUtils.isEmpty(photoPath)) {
			outState.putString("absPath", photoPath);
		}
		super.onSaveInstanceState(outState);
	}

	private void showPhotoSourceDialog() {
		// Item 0 opens the gallery picker for images on external storage, and item 1 starts the
		// camera.
		final CharSequence[] items = { "相册", "相机" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choose_icon));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					Intent i = new Intent(Intent.ACTION_PICK, null);
					i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(i, PICK_IMAGE_REQUEST_CODE);
					break;
				case 1:

					startCamera();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
