/*
 * Shows extra phone numbers as editable rows, each with a delete button. Users can edit the
 * fields, so deleting first copies the current text of the on-screen rows back into the list, with
 * rows after the deleted one shifted up by one. It then drops the last entry and refreshes the
 * list. The context must be the add-contact activity, because the delete handler reads its
 * morePhonesList.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.address.ContactNewAddContactActivity;
import com.zalvafen.echo.util.DebugLog;

import java.util.ArrayList;

/**
 * 删除按钮点击所在行消失及整体根据删除位置递减电话号码
 *
 */
public class PhoneNumberAdapter extends BaseAdapter {
	
	private Context context ;
	/**
	 * The delete handler changes this list in place.
	 */
	public ArrayList<String> phones;
	
	public PhoneNumberAdapter(Context context,ArrayList<String> phones){
		this.phones = phones;
		this.context = context;
		
	}

	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// A new row is inflated on every call and convertView is ignored, so typed text lives only
		// in the current views until a delete copies it back.
		View view = View.inflate(context, R.layout.morephones_item, null);
		TextView tv_phonex=(TextView) view.findViewById(R.id.tv_phonex);
		EditText tv_phonenumber=(EditText) view.findViewById(R.id.tv_phonenumber);
		
		if(phones.get(position) !=null){
			tv_phonenumber.setText(phones.get(position));
		}

		// Labels start at 2: position 0 gets suffix 2 and position 1 gets 3.
		tv_phonex.setText("电话"+(position+2));
		
		Button btn_del=(Button) view.findViewById(R.id.btn_del);
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getCount() > 1){
					// With three numbers and position 1 deleted, slot 0 takes row 0's text and
					// slot 1 takes row 2's. Removing the last entry then leaves rows 0 and 2.
					for(int i=0;i< getCount()-1;i++){
						if(i < position){
							phones.set(i, ((TextView)((ContactNewAddContactActivity) context).morePhonesList.getChildAt(i).findViewById(R.id.tv_phonenumber)).getText().toString());
						}else{
							// If that child view is absent, the slot keeps its old value.
							if(((ContactNewAddContactActivity) context).morePhonesList.getChildAt(i+1)!=null){
								phones.set(i, ((TextView)((ContactNewAddContactActivity) context).morePhonesList.getChildAt(i+1).findViewById(R.id.tv_phonenumber)).getText().toString());
							}
						}
					}
				}
				// With a single row, the copy loop is skipped and that one entry is removed.
				phones.remove(getCount()-1);
				notifyDataSetChanged();
				
				DebugLog.print(((ContactNewAddContactActivity) context).morePhonesList);

			}
		});
	
		
		return view;
	}

}
