/*
 * Simplified call-log row that always uses the name and count as the title and fills the second
 * line with a fixed label instead of the number.
 */
package com.zalvafen.echo.view.swipe;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.CallLogBean;

public class SimpleCallLogItemView extends RelativeLayout{

	private TextView talkerView;
	private TextView cityView;
	private TextView dateView;
	private ImageView typeIcon;
	
	public SimpleCallLogItemView(Context context) {
		super(context);
		View.inflate(context, R.layout.talkrecords_item, this);
		talkerView = (TextView)findViewById(R.id.tv_talker);
		cityView = (TextView)findViewById(R.id.tv_call_city);
		dateView = (TextView)findViewById(R.id.tv_call_date);
		typeIcon = (ImageView)findViewById(R.id.img_calltype);
	}

	//需要调用bind()才能加载数据
	public void bind(CallLogBean item){
			// Unlike CallLogItemView, an empty name is not replaced by the number, so the title
			// then holds only what the name yields plus the count.
			talkerView.setText(item.getName()+"("+item.getCount()+")");
			cityView.setText("归属地");
		dateView.setText(item.getDate());
		// A type other than "1", "2" or "3" clears the icon.
		if (item.getType().equals("1")) {
			typeIcon.setBackgroundResource(R.drawable.call_in);
		} else if (item.getType().equals("2")) {
			typeIcon.setBackgroundResource(R.drawable.call_out);
		} else if (item.getType().equals("3")){
			typeIcon.setBackgroundResource(R.drawable.call_unlisten);
		} else {
			// Resource 0 also removes an icon a reused row kept from an earlier entry.
			typeIcon.setBackgroundResource(0);
		}				
	}
}
