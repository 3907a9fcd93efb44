/*
 * Builds the swipeable call-log row for SwipeToDeleteListView, wiring call, SMS and delete buttons
 * and filling the type icon, title and number. Each handler first closes the swiped row, then
 * reads its entry from the adapter's callLogs list using the position captured when the row was
 * built. A confirmed delete removes matching rows through the content resolver, drops the entry
 * from callLogs and refreshes the list, and also calls loadCallLogs when the host is a
 * TalkActivity.
 */
package com.zalvafen.echo.view.swipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.CallLogBean;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.ui.talk.TalkActivity;
import com.zalvafen.echo.view.swipe.widget.SwipeToDeleteListView;

import java.util.ArrayList;

/**
 * 附带左右滑动特性的通话记录列表项
 *
 */
public class CallLogSwipeFactory implements SwipeToDeleteListView.SwipeItemFactory{
	
	private SwipeToDeleteListView listView;
	
	private Context context;
	
	/**
	 * Passed unchanged to CallHelper.placeCall for every call started from a row.
	 */
	private Handler handler;
	
	/**
	 * getItemView casts listView's adapter to CallLogAdapter, so that adapter must be set before
	 * any row is built.
	 */
	public CallLogSwipeFactory(Context context,SwipeToDeleteListView listView,Handler handler){
		this.context = context;
		this.listView = listView ;
		this.handler = handler;
	}
	
	@Override
	public View getItemView(final int position, View contentView, ViewGroup parent) {
		// A recycled contentView is used as it is; all listeners are set again on every call, so a
		// reused row acts on its new position.
		if(contentView==null){
			contentView = View.inflate(listView.getContext(), R.layout.swpingview_callitem, null);
		}
		contentView.findViewById(R.id.btn_call_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.closeItem(position);
				// The entry is read when the button is tapped, so it reflects callLogs as it
				// stands at that moment.
				CallLogBean data = ((CallLogAdapter)listView.getAdapter()).callLogs.get(position);
				//调用打电话的方法
				CallHelper.placeCall(context, data.getNumber(), handler);
			}
		});
		contentView.findViewById(R.id.btn_sms_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.closeItem(position);
			    CallLogBean data = ((CallLogAdapter)listView.getAdapter()).callLogs.get(position);
			    String number = data.getNumber();
			    String name = data.getName();
		        // The recipient is wrapped as a one-item ContactBean list for the "list" extra; an
		        // entry without a name uses its number as the display name.
		        ContactBean contact = new ContactBean();
		        contact.setPhoneNum(number);
		        contact.setDisplayName(TextUtils.isEmpty(name)?number:name);
		        ArrayList<ContactBean> list = new ArrayList<ContactBean>();
		        list.add(contact);
		        
		        // context must be an Activity for this cast.
		        Intent intent = new Intent((Activity)context,NewSMSActivity.class);
		        intent.putExtra("list", list);
		        context.startActivity(intent);
			}
		});
		contentView.findViewById(R.id.btn_del_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.closeItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("您确定要删除该通话记录吗？");	
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // Number and type are read when OK is pressed. The selection matches every
					    // stored row with both values, while only the one entry at position leaves
					    // callLogs.
					    String number = ((CallLogAdapter)listView.getAdapter()).callLogs.get(position).getNumber();
					    String type = ((CallLogAdapter)listView.getAdapter()).callLogs.get(position).getType();
						context.getContentResolver().delete(
								EchoDatabaseContract.CallColumns.contentUri,
								"number=? and type=?",
									new String[] { number, type });
						((CallLogAdapter)listView.getAdapter()).callLogs.remove(position);
						// refreshList redraws from the shortened callLogs.
						listView.refreshList();
						if(context instanceof TalkActivity){
							((TalkActivity)context).loadCallLogs();
						}
					}
				});
				// Cancel does nothing beyond the dialog closing itself.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
		});
	    ImageView callType = (ImageView)contentView.findViewById(R.id.img_calltype_swipe);
	    // Incoming is the default icon, so a type other than "1", "2" or "3" keeps the incoming
	    // icon rather than showing none.
	    callType.setBackgroundResource(R.drawable.call_in);
	    if (((CallLogAdapter)listView.getAdapter()).callLogs.get(position).getType().equals("1")) {
			callType.setBackgroundResource(R.drawable.call_in);
		} else if (((CallLogAdapter)listView.getAdapter()).callLogs.get(position).getType().equals("2")) {
			callType.setBackgroundResource(R.drawable.call_out);
		} else if (((CallLogAdapter)listView.getAdapter()).callLogs.get(position).getType().equals("3")){
			callType.setBackgroundResource(R.drawable.call_unlisten);
		} 
	    
	    // With a name, the name is the title and the number goes on the second line; without one,
	    // the number is the title and the second line is left empty.
	    String number = ((CallLogAdapter)listView.getAdapter()).callLogs.get(position).getNumber();
	    String name = ((CallLogAdapter)listView.getAdapter()).callLogs.get(position).getName();
	    ((TextView)contentView.findViewById(R.id.tv_talker_swipe)).setText(TextUtils.isEmpty(name)?number:name);
	    ((TextView)contentView.findViewById(R.id.tv_call_city_swipe)).setText(TextUtils.isEmpty(name)?"":number);
	    
		return contentView;
	}

}
