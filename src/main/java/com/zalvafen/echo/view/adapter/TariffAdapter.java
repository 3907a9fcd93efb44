/*
 * Shows tariff plans as rows with a split price, a summary of minutes, messages and validity, an
 * optional verification button, a promotion icon and a single selection mark. The constructor
 * reads the verification state and the real-name flag from PreferenceStore once, so later
 * preference changes only show in a new adapter. One chosen position is kept in selectedPosition.
 * toggleSelection sets or clears it, and setSelectionLocked hides the mark and clears the choice.
 * Neither method notifies the list, so callers must refresh it.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.account.utils.TCTypeInfo;
import com.zalvafen.echo.ui.renzheng.RenzhengActivity;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.PreferenceStore;

import java.util.ArrayList;

public class TariffAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TCTypeInfo> tariffs;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;
	private boolean selectionLocked = false; 
	public ArrayList<String> selectedKeys;
	private Handler handler;
	private TCTypeInfo currentTariff;
	private int renzhengState;
	private ImageView selectIcon;
	private int realNameFlag;

	public TariffAdapter(Context context, ArrayList<TCTypeInfo> tariffs) {
		this.context = context;
		this.tariffs = tariffs;
		PreferenceStore preferenceStore = new PreferenceStore(context);
		// Missing keys fall back to state 4 and flag 0. Together these make showRenzhengButton
		// return false.
		renzhengState = preferenceStore.getInt("renzheng_state", new Integer[] { 4 });
		realNameFlag =preferenceStore.getInt("needRealNameFlag", new Integer[] { 0 });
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

		TariffViewHolder holder;
		if (convertView == null) {
			holder = new TariffViewHolder();
			convertView = View.inflate(context, R.layout.tc_cuxiao_item, null);
			convertView.setTag(holder);
		} else {
			holder = (TariffViewHolder) convertView.getTag();
		}

		// Child views are looked up on every bind, not only on inflate, so the holder fields
		// always point into this row's views.
		holder.priceYuan = (TextView) convertView
				.findViewById(R.id.tv_price_yuan);
		holder.price = (TextView) convertView.findViewById(R.id.tv_price);
		holder.tariffInfo = (TextView) convertView
				.findViewById(R.id.tv_tc_info);
		holder.renzhengButton = (Button)convertView.findViewById(R.id.btn_renzheng);
		holder.cuxiaoIcon =(ImageView)convertView.findViewById(R.id.img_cuxiao);
		
		// The listener is set only when the button is shown. A click starts RenzhengActivity from
		// the adapter's context.
		if (showRenzhengButton()) {
			holder.renzhengButton.setVisibility(View.VISIBLE);
			holder.renzhengButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent renzhengIntent = new Intent(context,RenzhengActivity.class);
					context.startActivity(renzhengIntent);
				}});
		}else {
			holder.renzhengButton.setVisibility(View.GONE);
		}
		
		if (showCuxiaoIcon() ) {
			holder.cuxiaoIcon.setVisibility(View.VISIBLE);
		}else {
			holder.cuxiaoIcon.setVisibility(View.GONE);
		}
		if (tariffs.get(position) != null) {
			StringBuilder tariffContent = new StringBuilder();

			appendTariffInfo(tariffContent, tariffs, position);

			// The price is split into two strings: the first fills tv_price_yuan, and the second
			// is shown followed by 元.
			String[] priceStr = DebugLog
					.splitPrice(tariffs.get(position).getPrice());

			holder.priceYuan.setText(priceStr[0]);
			holder.price.setText(priceStr[1] + "元");

			holder.tariffInfo.setText(tariffContent.toString());
		}
		holder.selectIcon = (ImageView)convertView.findViewById(R.id.img_select);
		// The mark shows only for the chosen row, and only while selection is unlocked.
		if (position==selectedPosition && !selectionLocked) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else {
			holder.selectIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Builds "通话N分钟,短信M条,有效期D天"; for example 30, 50 and 7 give "通话30分钟,短信50条,有效期7天". Because it is
	 * protected, a subclass can change the wording.
	 */
	protected void appendTariffInfo(StringBuilder content,
			ArrayList<TCTypeInfo> tariffs, int position) {
		content.append("通话").append(tariffs.get(position).getCallMinutes())
				.append("分钟").append(",短信").append(tariffs.get(position).getSmsCounts())
				.append("条").append(",有效期").append(tariffs.get(position).getEffective())
				.append("天");
	}

	public static class TariffViewHolder {
		public ImageView selectIcon;
		TextView priceYuan;
		TextView price;
		TextView tariffInfo;
		ImageView cuxiaoIcon;
		Button renzhengButton;
	}
	// 需要实名且尚未认证（状态非 1、2）时显示认证按钮
	protected boolean showRenzhengButton() {
		return (realNameFlag !=0)&&(renzhengState!=2) && (renzhengState!=1);
	}
	/**
	 * Always true here, so every row shows the promotion icon unless a subclass overrides this.
	 */
	protected boolean showCuxiaoIcon () {
		return true;
	}
	/**
	 * Tapping the selected row again resets it to -1, and any other position replaces the old one,
	 * so at most one row is marked.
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
     * Locking also clears the choice, so unlocking later does not bring the previous row back.
     */
    public void setSelectionLocked(boolean locked){
    	if (locked) {
			selectedPosition = -1;
		}
    	selectionLocked = locked;
    }
}
