/*
 * Shows tariff plans for picking one, with a split price, minutes and validity on two lines, and a
 * mark on the chosen row. It inflates the same row layout as the main tariff list but hides the
 * verification button and promotion icon on every row. selectedPosition holds the single choice,
 * or -1 for none. toggleSelection and setSelectionLocked change it, and the caller must refresh
 * the list before getView shows the change.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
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
import java.util.HashMap;
import java.util.HashSet;

public class TariffSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TCTypeInfo> tariffs;
	/**
	 * -1 means nothing is chosen; getSelectedPosition returns this value as it is.
	 */
	private int selectedPosition = -1;
	private  boolean selectionLocked = false;
	HashSet<Integer> checkedPositions = new HashSet<Integer>();
	public ArrayList<String> selectedKeys;
	private Handler handler;
	private TCTypeInfo currentTariff;
	HashMap<String, View> viewCache = new HashMap<String, View>();
	private LayoutInflater inflater;

	public TariffSelectAdapter(Context context, ArrayList<TCTypeInfo> tariffs) {
		this.context = context;
		this.tariffs = tariffs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tariffs.size();
	}

	@Override
	public Object getItem(int position) {
		return tariffs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TariffSelectViewHolder holder;
		if (convertView == null) {
			holder = new TariffSelectViewHolder();
			
			convertView = inflater.inflate(R.layout.tc_cuxiao_item, null);
			convertView.setTag(holder);
		} else {
			holder = (TariffSelectViewHolder) convertView.getTag();
		}

		// Lookups run on every bind, so each holder field points into the current row's view.
		holder.priceYuan = (TextView) convertView
				.findViewById(R.id.tv_price_yuan);
		holder.price = (TextView) convertView.findViewById(R.id.tv_price);
		holder.tariffInfo = (TextView) convertView
				.findViewById(R.id.tv_tc_info);
		holder.cuxiaoIcon =(ImageView)convertView.findViewById(R.id.img_cuxiao);
		holder.renzhengButton = (Button)convertView.findViewById(R.id.btn_renzheng);
		// Both controls are hidden on every row, whatever the tariff data says.
		holder.renzhengButton.setVisibility(View.GONE);
		holder.cuxiaoIcon.setVisibility(View.GONE);
		if (tariffs.get(position) != null) {
			StringBuilder tariffContent = new StringBuilder();

			// For 30 minutes and 30 days the text is "通话30分钟", then a new line with "有效期30天".
			// Message counts are not shown.
			tariffContent.append("通话").append(tariffs.get(position).getCallMinutes())
					.append("分钟").append("\n有效期")
					.append(tariffs.get(position).getEffective()).append("天");

			String[] priceStr = DebugLog
					.splitPrice(tariffs.get(position).getPrice());

			holder.priceYuan.setText(priceStr[0]);
			holder.price.setText(priceStr[1] + "元");

			holder.tariffInfo.setText(tariffContent.toString());
		}
				
		holder.selectIcon = (ImageView)convertView.findViewById(R.id.img_select);
		if (position==selectedPosition && !selectionLocked) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the mark's space in the layout, so rows stay aligned whether or not
			// they are chosen.
			holder.selectIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Choosing the selected row again clears it to -1, and any other position replaces it.
	 */
	public void toggleSelection(int position) {
    	if (selectedPosition == position) {
			selectedPosition = -1;
		} else {
			selectedPosition = position;
		}
    }
    
    public int getSelectedPosition() {
    	return selectedPosition;
    }
    
    /**
     * Enabling the lock also resets the choice to -1, so a later unlock starts with nothing
     * selected.
     */
    public void setSelectionLocked(boolean enable){
    	if (enable) {
			selectedPosition = -1;
		}
    	selectionLocked = enable;
    }
	public static class TariffSelectViewHolder {
		public ImageView selectIcon;
		TextView priceYuan;
		TextView price;
		TextView tariffInfo;
		ImageView cuxiaoIcon;
		Button renzhengButton;
	}

}
