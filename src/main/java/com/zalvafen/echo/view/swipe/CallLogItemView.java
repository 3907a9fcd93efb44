/*
 * Row view for one call-log entry that inflates talkrecords_item into itself and keeps its four
 * child views, so bind() can refill them when the row is reused.
 */
package com.zalvafen.echo.view.swipe;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.CallLogBean;

public class CallLogItemView extends RelativeLayout{

	private TextView talkerView;
	private TextView cityView;
	private TextView dateView;
	private ImageView typeIcon;
	
	public CallLogItemView(Context context) {
		super(context);
		View.inflate(context, R.layout.talkrecords_item, this);
		talkerView = (TextView)findViewById(R.id.tv_talker);
		cityView = (TextView)findViewById(R.id.tv_call_city);
		dateView = (TextView)findViewById(R.id.tv_call_date);
		typeIcon = (ImageView)findViewById(R.id.img_calltype);
	}

	public void bind(CallLogBean item){
		// With no name, the number becomes the title and the second line is blanked so a reused
		// row drops an older number; with a name, the number moves to the second line. Both add
		// the count, e.g. number 5550100 with count 3 gives "5550100(3)".
		if(TextUtils.isEmpty(item.getName())) {
			talkerView.setText(item.getNumber()+"("+item.getCount()+")");
			cityView.setText("");			
		}else{
			talkerView.setText(item.getName()+"("+item.getCount()+")");
			cityView.setText(item.getNumber());
		}
		dateView.setText(item.getDate());
		// A type other than "1", "2" or "3" shows no icon.
		if (item.getType().equals("1")) {
			typeIcon.setBackgroundResource(R.drawable.call_in);
		} else if (item.getType().equals("2")) {
			typeIcon.setBackgroundResource(R.drawable.call_out);
		} else if (item.getType().equals("3")){
			typeIcon.setBackgroundResource(R.drawable.call_unlisten);
		} else {
			// Setting resource 0 removes an icon left on a reused row by an earlier entry.
			typeIcon.setBackgroundResource(0);
		}				
	}
}
