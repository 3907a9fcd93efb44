/*
 * Builds the swipeable contact row with call, SMS and delete buttons plus photo and name. When a
 * contact has extra numbers, call and SMS first offer a chooser listing the main number followed
 * by the extras; otherwise they act on the main number directly. Calls go through only when
 * ActivityNavigator.checkCallMinutes allows. A confirmed delete removes the contact by id through
 * the content resolver and, on success, from the application's contact list before AddressActivity
 * reloads. Each handler reads its contact from the adapter's contacts list when tapped, using the
 * position captured when the row was built.
 */
package com.zalvafen.echo.view.swipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.address.AddressActivity;
import com.zalvafen.echo.ui.sms.ImageLoader;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.util.ActivityNavigator;
import com.zalvafen.echo.view.swipe.widget.SwipeToDeleteListView;

import java.util.ArrayList;
import java.util.List;

public class ContactSwipeFactory implements SwipeToDeleteListView.SwipeItemFactory{
	
	private SwipeToDeleteListView listView;
	
	/**
	 * SMS casts this to Activity and a successful delete casts it to AddressActivity, so the host
	 * must be one for those paths.
	 */
	private Context context;
	
	private Handler handler;
	
	public ContactSwipeFactory(Context context,SwipeToDeleteListView listView,Handler handler){
		this.context = context;
		this.listView = listView ;
		this.handler = handler;
	}
	
	@Override
	public View getItemView(final int position, View contentView, ViewGroup parent) {
		// A recycled row is used as given; listeners are replaced on every call, so the row acts
		// on its new position.
		if(contentView==null){
			contentView = View.inflate(listView.getContext(), R.layout.swpingview_contactitem, null);
		}
		
		contentView.findViewById(R.id.btn_call_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.closeItem(position);
				final ContactBean bean = ((ContactAdapter)listView.getAdapter()).contacts.get(position);
				// Example: main "100" with extras ["200"] shows a two-item chooser, and picking
				// item 1 dials "200".
				if(bean.getMorenumbers()!=null && bean.getMorenumbers().size()>0){
				final String[] numbers = getPhoneNumbers(bean);
					new AlertDialog.Builder(context).setTitle("拨号") 
						.setItems(numbers, new DialogInterface.OnClickListener() { 
							//选择对应的电话号拨打电话
							public void onClick(android.content.DialogInterface dialog, int item) {	
								// The minutes check runs after the choice, so the chooser still
								// appears when the check fails.
								if(ActivityNavigator.checkCallMinutes(context)){
								   CallHelper.placeCall(context, numbers[item], handler);
								}
							}
						}).show();
				}else{
					if(ActivityNavigator.checkCallMinutes(context)){
					   CallHelper.placeCall(context, bean.getPhoneNum(), handler);
					}
				}
				
			}
		});
		contentView.findViewById(R.id.btn_sms_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				listView.closeItem(position);
				final ContactBean data = ((ContactAdapter)listView.getAdapter()).contacts.get(position);
				
				final ArrayList<ContactBean> list = new ArrayList<ContactBean>();
				// With a single number the unchanged contact is sent; the chooser path instead
				// builds a new ContactBean carrying only the display name and the picked number.
				list.add(data);
				//判断电话号后面有无附加号码，有的话一一列出
				if(data.getMorenumbers()!=null && data.getMorenumbers().size()>0){
					//获取所有电话号
				    final String[] numbers = getPhoneNumbers(data);
		
					new AlertDialog.Builder(context).setTitle("信息") 
							.setItems(numbers, new DialogInterface.OnClickListener() { 
								public void onClick(android.content.DialogInterface dialog, int item) {	           
									ArrayList<ContactBean> list = new ArrayList<ContactBean>();
									if(data != null){
								        ContactBean contact = new ContactBean();
									    contact.setDisplayName(data.getDisplayName());
								        contact.setPhoneNum(numbers[item]);
									    list.add(contact);
								        
								        Intent intent2 =new Intent(context,NewSMSActivity.class);
								        intent2.putExtra("list", list);
								        context.startActivity(intent2);
								    }
								
									}
							}).show();
				}else{
					  // context must be an Activity for this cast.
					  Intent intent = new Intent((Activity)context, NewSMSActivity.class);
				        intent.putExtra("list", list);
				        context.startActivity(intent);
				}
			}
		});         
		contentView.findViewById(R.id.btn_del_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.closeItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("您确定要删除该联系人吗？");	
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ContactBean bean = ((ContactAdapter)listView.getAdapter()).contacts.get(position);
						
						// The contact is deleted by its id, and result is the number of rows
						// removed, so 0 means nothing matched.
						int result = context.getContentResolver().delete(
								EchoDatabaseContract.ContactColumns.contentUri, "_id = "+bean.getContactId(), null);
						// Set whether or not the delete removed anything.
						MyApplication.getInstance().syncing = true;
						if (result == 0)
							Toast.makeText(context, "删除失败 ", Toast.LENGTH_SHORT)
									.show();
						else{
							// List.remove uses equals, so this drops the matching bean from the
							// application's contacts.
							MyApplication.getInstance().getContacts().remove(bean);
							Toast.makeText((AddressActivity) context, "该联系人已经被删除. ",
									Toast.LENGTH_SHORT).show();
							((AddressActivity) context).reloadContacts();
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
		});
		
		// Uses the bitmap ImageLoader.getBitmap returns for the path; a missing path or a null
		// bitmap falls back to img_tx1.
		ImageView contactIcon = (ImageView)contentView.findViewById(R.id.img_contactface_swipe);
		String photoPath = ((ContactAdapter)listView.getAdapter()).contacts.get(position).getPhotoPath();
	    if(!TextUtils.isEmpty(photoPath)){
		    Bitmap b = ImageLoader.getInstance(context).getBitmap(photoPath);
		    if(b!=null){
		    	contactIcon.setImageBitmap(b);
		    }else{
		    	contactIcon.setImageResource(R.drawable.img_tx1);
		    }
		}else{
			contactIcon.setImageResource(R.drawable.img_tx1);
		}
		
	    ((TextView)contentView.findViewById(R.id.tv_contactname_swipe)).setText(((ContactAdapter)listView.getAdapter()).contacts.get(position).getDisplayName());
	    
		return contentView;
	}
	
	/**
	 * Main number first, then the extras in their order, so chooser index i maps to numbers[i];
	 * duplicates are kept.
	 */
	private String[] getPhoneNumbers(ContactBean data){
		List<String> numbers = new ArrayList<String>();
		numbers.add(data.getPhoneNum());
		numbers.addAll(data.getMorenumbers());	
		return numbers.toArray(new String[0]);
	}

}
