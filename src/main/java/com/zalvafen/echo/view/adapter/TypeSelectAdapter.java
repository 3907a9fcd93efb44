/*
 * Lists TCTypeInfo offers, each with a price that DebugLog.splitPrice splits into two texts, an
 * info text with SMS count and validity days, and a check icon on at most one row.
 * selectedPosition is -1 for none. toggleSelection moves it, and setLocked(true) clears it and
 * keeps every check hidden while locked. Callers must call notifyDataSetChanged after these
 * changes, since neither method redraws.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.account.utils.TCTypeInfo;
import com.zalvafen.echo.util.DebugLog;

import java.util.ArrayList;

public class TypeSelectAdapter extends BaseAdapter{
	
	private Context context;
	public ArrayList<String> labels;
	private TCTypeInfo selectedType;
	/**
	 * 当前选择的条目位置
	 */
	private int selectedPosition = -1;
	
	/**
	 * While true, no row shows the check even if selectedPosition is set.
	 */
	private boolean locked = false;
	
	private Handler handler;
	
	public static class TypeViewHolder{
		TextView priceUnitText;
		TextView priceText;
		TextView infoText;
		Button verifyButton;
		ImageView promoIcon;
		public ImageView checkIcon; 
	}

	private ImageView checkIcon;
	private ArrayList<TCTypeInfo> types;
	/**
	 * 构造器
	 * @param context
	 * @param types
	 */
	public TypeSelectAdapter(Context context, ArrayList<TCTypeInfo> types) {
		this.context = context;
		this.types = types;
	}
	
	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		TypeViewHolder holder;
		
		if( null == view ) {
			holder = new TypeViewHolder();
			
			view = View.inflate(context , R.layout.tc_cuxiao_item, null);
			
			// The holder starts empty; its views are looked up again on every bind below, so
			// reused rows also get them.
			view.setTag(holder);
		}else {
			holder = (TypeViewHolder) view.getTag();
		}

		holder.priceUnitText = (TextView)view.findViewById(R.id.tv_price_yuan);
		
		holder.priceText = (TextView)view.findViewById(R.id.tv_price);

		holder.infoText = (TextView)view.findViewById(R.id.tv_tc_info);
		
		holder.promoIcon = (ImageView)view.findViewById(R.id.img_cuxiao);
		
		holder.verifyButton = (Button) view.findViewById(R.id.btn_renzheng);
		
		holder.verifyButton.setVisibility(View.GONE);
		
		holder.promoIcon.setVisibility(View.GONE);
		
		// A null entry skips the text fill, so a recycled row keeps the previous entry's price and
		// info.
		if( null != types.get(position) ) {
			
			StringBuilder stringBuilder = new StringBuilder();
			
			stringBuilder.append("短信").append(types.get(position).getSmsCounts()).append("条")
					.append("\n有效期").append(types.get(position).getEffective()).append("天");
			
			// splitPrice must return at least two parts: the first goes to priceUnitText, and the
			// second gets "元" appended.
			String[] priceArray = DebugLog.splitPrice(types.get(position).getPrice());
			
			holder.priceUnitText.setText(priceArray[0]);
			
			holder.priceText.setText(new StringBuilder().append(priceArray[1]).append("元").toString());
			
			holder.infoText.setText(stringBuilder.toString());
		}
		
		holder.checkIcon = (ImageView) view.findViewById(R.id.img_select);
		
		if( position == selectedPosition && !locked) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		}else {
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * 设置选中状态
	 * @param position
	 */
	public void toggleSelection(int position){
		// Choosing the same position again clears it: select 2 then 2 gives -1, while select 2
		// then 3 gives 3. It also runs while locked, storing a position that stays hidden until
		// setLocked(false).
		if( selectedPosition == position ){
			selectedPosition = -1;
		}else {
			selectedPosition = position;
		}
	}

	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	/**
	 * 设置加锁状态
	 * @param lock 
	 */
	public void setLocked(boolean lock) {
		if(lock){
			selectedPosition = -1;
		}
		locked = lock;
	}
}
