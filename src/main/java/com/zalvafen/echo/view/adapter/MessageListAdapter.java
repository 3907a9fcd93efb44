/*
 * Shows SMS messages as chat bubbles. Messages of type "1" sit on the left with one bubble
 * background, and all others sit on the right with another. Each bind attaches listeners to the
 * row layout: touches darken the text while it is pressed, and a long press opens a forward, copy
 * or delete menu. Forward opens the new-message screen with the text filled in, and copy puts the
 * text on the clipboard. Delete asks for confirmation and then calls the database helper with the
 * message's number and id.
 */
package com.zalvafen.echo.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.MessageBean;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.ui.sms.SmsDatabaseHelper;
import com.zalvafen.echo.util.ActivityNavigator;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.Logger2;

import java.util.HashMap;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private static final String TAG = MessageListAdapter.class.getName();
	/**
	 * Order matters: the switch in showMenu maps index 0 to forward, 1 to copy and 2 to delete.
	 */
	private String[] menuItems = new String[] { "转发", "复制", "删除" };

	class ViewHolder {
		TextView contentText, dateText;
		RelativeLayout layout;
	}

	private Context context;
	private LayoutInflater inflater;
	private List<MessageBean> messages;

	public MessageListAdapter(Context context, List<MessageBean> messages) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Declared final so the listener closures created in bindListeners can use this row's
		// message.
		final MessageBean message = messages.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LinearLayout) inflater.inflate(R.layout.list_say_me_item, null);
			// The holder is tagged before its views are looked up; it is the same object, so the
			// fields filled in below are reachable through the tag.
			convertView.setTag(holder);
			convertView.setBackgroundColor(Color.TRANSPARENT);

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout_bj);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.messagedetail_row_text);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.messagedetail_row_date);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ("1".equals(message.getType())) {// 类型为1的靠左显示
			holder.layout.setGravity(Gravity.LEFT);
			// 50 pixels of padding on the side away from the bubble keep it off the far edge; the
			// right-hand case mirrors this.
			holder.layout.setPadding(0, 0, 50, 0);
			holder.contentText.setBackgroundResource(R.drawable.sms_he_bg);
			holder.contentText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		} else {// 其余靠右显示
			DebugLog.print("" + holder.layout);
			holder.layout.setGravity(Gravity.RIGHT);
			holder.layout.setPadding(50, 0, 0, 0);
			holder.contentText.setBackgroundResource(R.drawable.sms_me_bg);
			holder.contentText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}

		holder.contentText.setText(message.getText());
		holder.dateText.setText(message.getDate());

		// Listeners are replaced on every bind, so a recycled row always acts on the message it
		// now shows.
		bindListeners(holder.contentText, holder.dateText, holder.layout,
				message);

		return convertView;
	}

	public void bindListeners(final TextView contentText,
			final TextView dateText, RelativeLayout layout,
			final MessageBean message) {
		// Setting even an empty click listener makes the layout clickable.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showMenu(menuItems, message);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// DOWN and MOVE turn the text black; UP, CANCEL and any other action restore
				// white.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					contentText.setTextColor(Color.BLACK);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					contentText.setTextColor(Color.BLACK);
					break;
				}
				// 此为点击事件,将view返回白色原状态
				case MotionEvent.ACTION_UP: {
					contentText.setTextColor(Color.WHITE);
					break;
				}
				default: {
					contentText.setTextColor(Color.WHITE);
					break;
				}
				}

				// Returning false leaves the event to the layout's own handling, so clicks and
				// long presses still fire.
				return false;
			}
		});
	}

	// 短信提示框
	private void showMenu(String[] menuItems2, final MessageBean message) {
		new AlertDialog.Builder(context).setTitle("信息选项")
				.setItems(menuItems2, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							// The text reaches the new-message screen under the key "smscontent".
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("smscontent",
									message.getText());

							// Casts the context to Activity, so forwarding fails with a
							// ClassCastException if the adapter was built with any other context.
							ActivityNavigator.startActivityClearTop(
									(Activity) context, NewSMSActivity.class,
									map);
							
							break;
						}
						case 1:
							// 复制
							ClipboardManager c = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							// Uses the older android.text.ClipboardManager, whose setText stores
							// plain text.
							c.setText(message.getText());
							break;
						case 2:

							AlertDialog.Builder dialog1 = new AlertDialog.Builder(
									context);
							dialog1.setTitle("您确定要删除该条短信吗？");
							dialog1.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 删除短信
											String number = message
													.getNumber();
											// number and delBody are only logged; the deletion
											// itself goes by number and message id.
											String delBody = message.getText();

											Logger2.log(
													TAG,
													"要删除的对方号码="
															+ number
															+ ";"
															+ "对应的内容="
															+ delBody);

											SmsDatabaseHelper.deleteMessage(
													context, number, message.getId());

										}
									});
							// Cancel does nothing beyond closing the dialog.
							dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
							dialog1.show();

							break;
						}
					}

				}).show();
	}
}
