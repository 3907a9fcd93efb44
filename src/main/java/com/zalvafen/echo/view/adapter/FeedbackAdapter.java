/*
 * Shows each feedback entry as the user's message with its time and, below it, a reply block with
 * the reply time and text. Both texts pass through URLDecoder before display. The reply block is
 * hidden only when the reply text and the reply time are both empty strings.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.FeedBackBean;

import java.net.URLDecoder;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

	public static class FeedbackViewHolder {

		public LinearLayout userLayout;

		public RelativeLayout hostLayout;

		public ImageView statusIcon;

		/**
		 * 反馈内容的提交时间
		 */
		public TextView userTimeText;

		/**
		 * 反馈的意见
		 */
		public TextView userContentText;
		
		public ImageView arrowIcon;

		/**
		 * 回复反馈意见的时间
		 */
		public TextView hostTimeText;

		/**
		 * 回复反馈意见的内容
		 */
		public TextView hostContentText;

	}

	/**
	 * The caller's list is kept, not copied, so its changes show after notifyDataSetChanged.
	 */
	List<FeedBackBean> feedbacks;

	LayoutInflater inflater;

	Context context;
	
	private int highlightedPosition = -1;

	int[] indexes;
	
	int highlightIndex;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param feedbacks
	 *            反馈内容集合
	 */
	public FeedbackAdapter(Context context, List<FeedBackBean> feedbacks) {

		this.context = context;

		this.feedbacks = feedbacks;

		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {

		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		FeedbackViewHolder holder = null;

		if (null == view) {
			
			view = inflater.inflate(R.layout.feedback_list_item, null);
			
			holder = new FeedbackViewHolder();
			
			holder.userTimeText = (TextView) view.findViewById(R.id.feed_user_time);
			
			holder.userContentText = (TextView) view.findViewById(R.id.feed_user_content);
			
			holder.hostTimeText = (TextView) view.findViewById(R.id.feed_host_time);
			
			holder.hostContentText = (TextView) view.findViewById(R.id.feed_host_content);
			holder.hostLayout = (RelativeLayout) view.findViewById(R.id.feed_host_lay);
			
			view.setTag(holder);
		} else {
			holder = (FeedbackViewHolder) view.getTag();
		}

		holder.userTimeText.setText(feedbacks.get(index).getSuggestTime());

		// The one-argument decode uses the platform default charset and turns "+" into a space:
		// "a+b%21" shows as "a b!". A "%" not followed by two hex digits makes it throw
		// IllegalArgumentException.
		holder.userContentText.setText(URLDecoder.decode(feedbacks.get(index)
				.getSuggestContent()));
		holder.hostTimeText.setText(feedbacks.get(index).getResponseTime());

		// responseTime holds the reply text from getResponse. Together with getResponseTime it
		// decides the block's visibility below, and "".equals treats a null as non-empty, which
		// keeps the block shown.
		String responseTime = feedbacks.get(index).getResponse();

		holder.hostContentText.setText(URLDecoder.decode(feedbacks.get(index)
				.getResponse()));
		

		//给回复赋值的时候，要判断其长度，如果没有回复，就不显示回复视图。
		if("".equals(responseTime)&&"".equals(feedbacks.get(index).getResponseTime())){
			holder.hostLayout.setVisibility(View.GONE);
		}else{
			// Set in both branches because a recycled row may still be GONE from an entry without
			// a reply.
			holder.hostLayout.setVisibility(View.VISIBLE);
		}

		return view;
	}
	
	public void setHighlightedPosition(int position){
		highlightedPosition = position;
	}

}
