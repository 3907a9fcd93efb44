/*
 * Feeds a list of ID card type codes to a list view, one row per code, and turns each code into a
 * label. Code 0 shows the shenfenzheng string and code 1 the junrenzheng string. Rows are reused
 * through convertView when one is passed in.
 */
package com.zalvafen.echo.ui.renzheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.echo.R;

import java.util.List;

public class IdCardTypeAdapter extends BaseAdapter{
    private LayoutInflater inflater;
	private List<Integer> items;

    public IdCardTypeAdapter(Context context,List<Integer> items){
    	inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
    }
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, not the code stored at it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.id_card_type_item, null);
		}
		TextView type = (TextView) convertView.findViewById(R.id.tv_type_item);
		Integer i = items.get(position);
		// Only codes 0 and 1 set the label; any other code leaves whatever text the inflated or
		// reused row already holds.
		if(i == 0){
			type.setText(R.string.shenfenzheng);
		}else if(i == 1){
		    type.setText(R.string.junrenzheng);
        }
		return convertView;
	}

}
