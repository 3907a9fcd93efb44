/*
 * Binds ComboBean entries to combos_item rows: the price in whole yuan, a text with SMS count,
 * call minutes and validity days, and a check icon on at most one row, the one at selectedIndex.
 * setSelectedPosition only stores the index, so the caller must call notifyDataSetChanged for the
 * check to move.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.ComboBean;

import java.util.List;

public class ComboAdapter extends BaseAdapter {
	
	private List<ComboBean> combos;
	private Context context;
	/**
	 * Starts at 0, so the first row shows checked before any selection is made.
	 */
	private int selectedIndex = 0;
	
	public ComboAdapter(Context context, List<ComboBean> combos) {
		this.combos = combos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return combos.size();
	}

	@Override
	public Object getItem(int index) {
		return combos.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	static class ComboViewHolder{
		TextView priceText;
		TextView infoText;
		ImageView checkIcon; 
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		
		ComboViewHolder holder = null;
		
		if( null == view ) {
			
			view = View.inflate(context, R.layout.combos_item, null);
			holder = new ComboViewHolder();
			holder.priceText = (TextView) view.findViewById(R.id.tv_combos_price);
			holder.infoText = (TextView) view.findViewById(R.id.tv_combos_info);
			holder.checkIcon = (ImageView) view.findViewById(R.id.img_ischeckde);
			view.setTag(holder);
		}else {
			holder = (ComboViewHolder) view.getTag();
		}
		
		ComboBean item = combos.get(index);
		// The cast to long drops any fraction: a price of 30.9 shows as "30元".
		holder.priceText.setText(new StringBuilder().append((long)item.getPrice()).append("元").toString());
		holder.infoText.setText("短信"+item.getSmsCounts()+"条,通话"+item.getCallMinutes()+"分钟,有效期"+item.getEffective()+"天");
		// Both branches are needed because a recycled row may still show the previous row's check.
		if( selectedIndex == index){
			holder.checkIcon.setVisibility(View.VISIBLE);
		}else {
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	public void setSelectedPosition(int index){
		selectedIndex = index;
	}

}
