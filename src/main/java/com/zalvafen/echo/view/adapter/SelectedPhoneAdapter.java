/*
 * Lists phone numbers for choosing one. The row at selectedIndex gets a check image, bold text and
 * a highlight color, and the others are drawn plain. The caller sets the index and refreshes the
 * list; every bind restyles the row, so recycled rows show the right state.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;

import java.util.ArrayList;

public class SelectedPhoneAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> phones;
	/**
	 * Starts at 0, so the first number is marked before any choice is made.
	 */
	private int selectedIndex = 0;

	public SelectedPhoneAdapter(Context context,ArrayList<String> phones) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		if(null==convertView){
			myView = View.inflate(context, R.layout.phonenumbers_item, null);
		}
		
		TextView select_phone = (TextView) myView.findViewById(R.id.tv_select_phone_item);
		select_phone.setText(phones.get(position).toString());
		
		View image = myView.findViewById(R.id.img_ischeckde);
		// The paint belongs to this TextView, so fake bold must be turned off again in the else
		// branch when a row is reused.
		TextPaint paint = select_phone.getPaint(); 

		if(selectedIndex == position){
			image.setVisibility(View.VISIBLE);//设置对钩显示
			paint.setFakeBoldText(true);//设置加粗
			select_phone.setTextColor(Color.parseColor("#ffcc66"));
		}else{
			paint.setFakeBoldText(false);
			image.setVisibility(View.INVISIBLE);//设置对钩隐藏
			select_phone.setTextColor(Color.parseColor("#ffffff"));
		}
		
		return myView;
	}

	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
}
