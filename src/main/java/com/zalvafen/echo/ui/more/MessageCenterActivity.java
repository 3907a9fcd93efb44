/*
 * Shows stored messages newer than a saved id as a list of inflated rows, with a loading panel
 * covering the states in between. onCreate builds the views, starts a message sync whose handler
 * reports back by message code, and also queries the message table at once through an
 * AsyncQueryHandler. Results arrive in onQueryComplete on the main thread, where rows become
 * MsgInfo objects and then views in scrollLayout, and the latest received id is saved under
 * "unreadId" for the next query. The firstLoad flag decides whether an empty result shows a
 * no-messages tip or just hides the panel.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract.MsgRecordColumns;
import com.zalvafen.echo.ui.account.utils.MsgInfo;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import java.util.ArrayList;

/**
 * 消息中心
 */
public class MessageCenterActivity extends Activity implements View.OnClickListener {

	private static final String TAG = MessageCenterActivity.class.getName();

	/**
	 * Lower bound for the query when no "unreadId" is stored and on a first load.
	 */
	private static final String DEFAULT_ID = "0";

	private MessageQueryHandler queryHandler;
	private boolean firstLoad = true;

	private LinearLayout scrollLayout;
	private Context context;
	private ContentResolver resolver;
	private ArrayList<MsgInfo> messages;

	private PreferenceStore prefs;

	private MoreActivity moreActivity;
	
	private ImageButton backButton;

	/**
	 * The resolver, query handler and message list are created here, so initViews must run after
	 * setContentView and before any query.
	 */
	private void initViews() {
		context = this;

		backButton = (ImageButton) findViewById(R.id.center_back);
		backButton.setOnClickListener(this);
		
		// ------Loading-------------
		initLoadingViews();

		resolver = context.getContentResolver();
		queryHandler = new MessageQueryHandler(resolver);
		scrollLayout = (LinearLayout) findViewById(R.id.scrollview_ll);
		firstLoad = true;
		messages = new ArrayList<MsgInfo>();
	}


	/**
	 * Receives sync results: code 1088 hides the panel and then queries the table again, 1028 and
	 * 1030 only hide the panel, and any other code is ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1088:
				loadingLayout.setVisibility(View.GONE);
				// 从数据库加载数据
				queryUnreadMessages();
				break;
			case 1028:
			case 1030:
				loadingLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	private LinearLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingTip;

	private void initLoadingViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.msg_loading);
		loadingProgress = (ProgressBar) findViewById(R.id.msg_loading_pb);
		loadingTip = (TextView) findViewById(R.id.msg_loading_tip);
	}

	void queryUnreadMessages() {

		loadingLayout.setVisibility(View.VISIBLE);

		String lastId = prefs.get("unreadId", DEFAULT_ID);
		Logger2.debug("msg", "查询unreadId:" + lastId);
		// 第一次加载默认为 DEFAULT_ID
		String unreadId = firstLoad ? DEFAULT_ID : lastId;

		// Selects rows whose lastreceiveid is greater than unreadId; token 0, no cookie, no
		// projection and no sort order are passed, so every column comes back in provider order.
		final String select = "lastreceiveid > ? ";
		final String selectArgs[] = { unreadId };
		queryHandler.startQuery(0, null, MsgRecordColumns.contentUri, null,
				select, selectArgs, null);
	}

	private class MessageQueryHandler extends AsyncQueryHandler {
		public MessageQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// A null cursor is treated like an empty result, but returns before the id is saved.
			if (cursor == null) {
				if (firstLoad) {
					loadingLayout.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
					loadingTip.setText("当前副号无消息!");
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
				Logger2.debug(TAG,
						"MessageCenterFragment-QueryHandler,cursor为空，没查到任何数据!");
				return;
			}

			// A first load rebuilds the list from scratch, dropping both the old row views and the
			// cached MsgInfo objects.
			if (firstLoad) {
				scrollLayout.removeAllViews();
				// 重新加载全部消息，避免重复显示
				messages.clear();
			}
			int count = cursor.getCount();
			Logger2.debug(TAG, "count:::::::::::::::::" + count);
			if (count == 0) {
				if (firstLoad) {
					loadingLayout.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
					loadingTip.setText("当前副号无消息!");
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
			} else {
				// Leaves the cursor before the first row, so the first moveToNext lands on row 0
				// and the loop reads every row.
				cursor.move(-1);
				while (cursor.moveToNext() != false) {
					MsgInfo msg = new MsgInfo();
					// Columns are looked up by name on each row and map content, title and time
					// onto the MsgInfo setters.
					msg.setMsgContent(cursor.getString(cursor
							.getColumnIndex("content")));
					msg.setMsgTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					msg.setSendTime(cursor.getString(cursor
							.getColumnIndex("time")));
					messages.add(msg);
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			// The loop covers the whole messages list, building one new row view per entry.
			if (count > 0) {
				for (MsgInfo msg : messages) {
					// 创建新view
					LinearLayout layout = (LinearLayout) LinearLayout.inflate(
							context, R.layout.msg_item, null);

					TextView msgTitle = (TextView) layout
							.findViewById(R.id.msg_title);
					msgTitle.setText(msg.getMsgTitle());

					TextView msgContent = (TextView) layout
							.findViewById(R.id.msg_content);
					msgContent.setText(msg.getMsgContent());
					// LinkMovementMethod makes links inside the message content clickable.
					msgContent.setMovementMethod(LinkMovementMethod
							.getInstance());

					TextView msgTime = (TextView) layout
							.findViewById(R.id.msg_sendtime);
					msgTime.setText(msg.getSendTime());

					// 设置消息view的布局参数
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// setMargins takes pixels, so each row gets a 5 px gap above it.
					params.setMargins(0, 5, 0, 0);

					// Inserting at index 0 puts each row above the previous one, so rows read as
					// A, B, C appear top to bottom as C, B, A.
					scrollLayout.addView(layout, 0, params);
				}
			}

			// 加载完成，隐藏布局
			if (count > 0 || !firstLoad) {
				// The panel stays up only after an empty first load, where it carries the
				// no-messages tip.
				loadingLayout.setVisibility(View.GONE);
			}
			scrollLayout.invalidate();
			// The saved id comes from PrefsStore, not from the rows just read, and becomes the
			// lower bound of the next non-first query.
			PrefsStore store = PrefsStore.getInstance();
			String lastReceiveId = store.getLastReceiveId(context);
			Logger2.debug("msg", "保存unreadId：" + lastReceiveId);
			prefs.put("unreadId", lastReceiveId);
		}
	}

	public void setMoreActivity(MoreActivity moreActivity) {
		this.moreActivity = moreActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);

		prefs = new PreferenceStore(this);
		initViews();
		
		// The panel is shown before the sync and the query start; whichever finishes later decides
		// its final state.
		loadingLayout.setVisibility(View.VISIBLE);
		MyApplication.getInstance().getSyncManager()
				.syncMessages(handler, false);
		queryUnreadMessages();
		// Clears the "isnewmsg" flag once the message center has been opened.
		prefs.put("isnewmsg", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.center_back:
			finish();
			break;
		default:
			break;
		}
	}
}
